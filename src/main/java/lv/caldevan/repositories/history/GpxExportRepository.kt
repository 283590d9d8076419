/*
 * Writes a list of PathPoints to a caller's OutputStream as a GPX 1.1 document holding one track
 * and one segment. The work runs as a Completable on the IO scheduler and is passed through
 * trackLoadingState under the "export.gpx" key. The track name comes from the first and last point
 * times, and each point becomes a trkpt whose time is formatted in the system default zone. The
 * companion extends SingletonHolder with the private constructor, which takes a Context.
 */
package lv.caldevan.repositories.history

import android.content.Context
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedWriter
import java.io.OutputStream
import java.io.OutputStreamWriter
import lv.caldevan.core.singletons.SingletonHolder
import lv.caldevan.core.trackLoadingState
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class GpxExportRepository private constructor(applicationContext: Context) {

    /**
     * XXX prints the offset as +02:00 (Z for UTC), as XML dateTime wants, so point times need a zone
     * attached before formatting.
     */
    private val pointDateFormatter = DateTimeFormatter.ofPattern(
        "yyyy-MM-dd'T'HH:mm:ssXXX"
    )

    /**
     * Day and month only, so a track from 5 to 7 March is named "Track (05.03 - 07.03)".
     */
    private val trackNameDateFormatter = DateTimeFormatter.ofPattern(
        "dd.MM"
    )

    fun exportGpx(outputStream: OutputStream, points: List<PathPoint>): Completable {
        // fromCallable defers everything, so nothing is checked or written until the Completable
        // is subscribed.
        return Completable.fromCallable {
            // A track needs at least two points; fewer closes the stream and fails the Completable
            // with NotEnoughPointsException.
            if (points.size < 2) {
                outputStream.close()
                throw NotEnoughPointsException()
            }
            // The name relies on the list order: the first element gives the start label and the
            // last gives the end label.
            val track = "Track (${trackNameDateFormatter.format(points.first().time)} - ${trackNameDateFormatter.format(points.last().time)})"
            val trackHeader = "<name>$track</name><trkseg>\n"
            var data = ""
            points.forEach { point ->
                data += "<trkpt lat=\"${point.lat}\" lon=\"${point.lng}\"><time>${pointDateFormatter.format(point.time.atZone(ZoneId.systemDefault()))}</time></trkpt>\n"
            }
            val writer = BufferedWriter(
                    OutputStreamWriter(outputStream)
            )
            // The header opens gpx and trk, trackHeader then opens trkseg, and the footer closes
            // all three in reverse order.
            writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"MapSource 6.15.5\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"  xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"><trk>\n")
            writer.append(trackHeader)

            writer.append(data)

            writer.append("</trkseg></trk></gpx>")
            writer.flush()
            // Closing the BufferedWriter also closes outputStream, so the stream ends up closed on
            // both the success path and the too-few-points path.
            writer.close()
        }.subscribeOn(Schedulers.io()).trackLoadingState("export.gpx")
    }

    companion object :
        SingletonHolder<GpxExportRepository, Context>(::GpxExportRepository)
}
