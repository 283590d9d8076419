/*
 * Declares Retrofit calls for car positions, history, paths and routes, plus LocalDate extensions
 * that render dates as query strings.
 */
package lv.caldevan.networking.services

import io.reactivex.Single

import lv.caldevan.core.network.Json
import lv.caldevan.core.network.Xml
import lv.caldevan.networking.dto.HistoryDTO
import lv.caldevan.networking.dto.PathsDTO
import lv.caldevan.networking.dto.PositionsDTO
import lv.caldevan.networking.dto.RouteHistoryDTO

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

import retrofit2.http.GET
import retrofit2.http.Query

interface CarsService {

    @Xml
    @GET("index.php?silent=1&tool=easyMap&subtool=google&action=getposition&allcars=true&format=extended")
    fun getPositions() : Single<PositionsDTO>

    /**
     * Same gethistory action as getPath, but with XML output and extra flags; start and end are
     * passed as preformatted strings.
     */
    @Xml
    @GET("index.php?tool=easyMap&silent=1&action=gethistory&multicolour=1&include_stoppoints=1&do_correct_time=0&show_cellLocate=true&show_unwired=true&show_google=true")
    fun getHistory(@Query("carname") regNo: String,
                   @Query("startdate") start: String,
                   @Query("enddate") end: String): Single<HistoryDTO>

    /**
     * Differs from getHistory by output_type=json and the JSON-parsed PathsDTO result.
     */
    @Json
    @GET("index.php?tool=easyMap&silent=1&action=gethistory&multicolour=1&include_stoppoints=1&output_type=json")
    fun getPath(@Query("carname") regId: String,
                @Query("startdate") start: String,
                @Query("enddate") end: String): Single<PathsDTO>

    @Xml
    @GET("index.php?tool=easyMap&subtool=map_routes&viewtype=skyxml&prefer_period=1&silent=1&time=0&time2=86400&min_stoptime_web_selected=3")
    fun getRoute(@Query("car") regId: String,
                 @Query("date_formatted") startDate: String,
                 @Query("date2_formatted") endDate: String): Single<RouteHistoryDTO>
}

/**
 * The digits in the pattern are literal text, so only year, month and day vary; month 3 and day 5
 * come out as 03 and 05, followed by ,00,00,00.
 */
fun LocalDate.toHistoryQueryStringFrom(): String =
        DateTimeFormatter.ofPattern("yyyy,MM,dd,00,00,00").format(this)

/**
 * The 24 is literal text too, so the string always ends in hour 24 rather than moving to the next
 * date.
 */
fun LocalDate.toHistoryQueryStringTo(): String =
        DateTimeFormatter.ofPattern("yyyy,MM,dd,24,00,00").format(this)

fun LocalDate.toRouteQueryFormat(): String =
        DateTimeFormatter.ofPattern("dd.MM.yyyy").format(this)
