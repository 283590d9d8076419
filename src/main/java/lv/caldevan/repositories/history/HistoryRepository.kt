/*
 * Loads a vehicle's history for a date range from the cars service in three shapes: grouped
 * positions, path points and sorted route parts. Each method builds a Single that runs on the IO
 * scheduler and maps the response DTOs to domain types. It then reports loading state under its
 * own key, logs errors and turns any failure into an empty list. Callers therefore cannot tell an
 * error apart from a range with no data.
 */
package lv.caldevan.repositories.history

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import lv.caldevan.core.singletons.SingletonHolder
import lv.caldevan.core.trackLoadingState
import lv.caldevan.extensions.logErrors
import lv.caldevan.networking.HttpApi
import lv.caldevan.networking.dto.flatMapDataLosses
import lv.caldevan.networking.dto.flatMapDrives
import lv.caldevan.networking.dto.flatMapStoppings
import lv.caldevan.networking.dto.mapToFlatApiPoints
import lv.caldevan.networking.services.CarsService
import lv.caldevan.networking.services.toHistoryQueryStringFrom
import lv.caldevan.networking.services.toHistoryQueryStringTo
import lv.caldevan.networking.services.toRouteQueryFormat
import org.threeten.bp.LocalDate

class HistoryRepository  private constructor(
    webservice: HttpApi) {


        /**
         * The constructor is private, so instances come only through this holder, which is built
         * from an HttpApi.
         */
        companion object : SingletonHolder<HistoryRepository, HttpApi>(::HistoryRepository)

        /**
         * The service is read from the HttpApi only on the first call to one of the methods below.
         */
        private val devicesService: CarsService by lazy { webservice.carsService }

        fun getHistory(regNo: String, from: LocalDate, to: LocalDate): Single<List<HistoryPositionGroup>> {

            return devicesService
                    .getHistory(regNo, from.toHistoryQueryStringFrom(), to.toHistoryQueryStringTo())
                    .subscribeOn(Schedulers.io())
                    .map {
                        // Null lines or null positions become empty lists, and positions whose
                        // toPosition gives null are dropped.
                        it.lines?.flatMap { it.positions?.mapNotNull { it.toPosition() } ?: listOf() } ?: listOf()
                    }.map { it.toGroupedPositions() }
                    .trackLoadingState("history.get")
                    .logErrors("history repository")
                    .onErrorReturn { listOf() }
        }

        /**
         * Uses the same from/to query formats as getHistory; the API points are flattened before
         * mapping.
         */
        fun getPath(regNo: String, from: LocalDate, to: LocalDate): Single<List<PathPoint>> {

            return devicesService
                    .getPath(regNo, from.toHistoryQueryStringFrom(), to.toHistoryQueryStringTo())
                    .subscribeOn(Schedulers.io())
                    .mapToFlatApiPoints()
                    .map { it.map { it.toPathPoint() }}
                    .trackLoadingState("history.path.get")
                    .logErrors("history repository")
                    .onErrorReturn { listOf() }
        }

    fun getRoute(regNo: String, from: LocalDate, to: LocalDate): Single<List<IRoutePart>> {
            return devicesService
                    .getRoute(regNo, from.toRouteQueryFormat(), to.toRouteQueryFormat())
                    .subscribeOn(Schedulers.io())
                    .map {
                        // Drives are added first, then data losses, then stoppings; the final
                        // order comes from the sort below.
                        mutableListOf<IRoutePart>().apply {
                            with(it.flatMapDrives().map{ it.toDrivePart() }) { addAll(this) }
                            with(it.flatMapDataLosses().map{ it.toDataLossPart() }) { addAll(this) }
                            // Stoppings are numbered from 1 in the order flatMapStoppings returns
                            // them, so the third gets 3.
                            it.flatMapStoppings().forEachIndexed{ i, dto -> add(dto.toStoppingPart(i+1)) }
                        }
                    }.map {
                        // The sort is stable, so parts with equal keys keep the order in which
                        // they were added above.
                        it.sortedBy{ it.sortKey }
                    }
                    .trackLoadingState("history.parts.get")
                    .logErrors("history repository")
                    .onErrorReturn { listOf() }
        }
}
