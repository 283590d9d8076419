/*
 * Fetches previously sent alerts for a date range, optionally for one vehicle id, through the API
 * service, on the IO scheduler. Request activity is tracked through a BehaviorSubject that callers
 * can observe. The companion gives one shared instance built from the service.
 */
package lv.caldevan.alerts

import android.util.Log
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import lv.caldevan.core.singletons.SingletonHolder
import lv.caldevan.extensions.monitorExecutionOn
import org.threeten.bp.LocalDate

class PastAlertsRepository(
    val webservice: PastAlertsApiService
) {
    companion object : SingletonHolder<PastAlertsRepository, PastAlertsApiService>(::PastAlertsRepository)

    private val TAG = PastAlertsRepository::class.java.simpleName

    /**
     * Starts as false, so a new subscriber gets a value at once.
     */
    private val isExecuting = BehaviorSubject.createDefault<Boolean>(false)

    fun isExecuting(): BehaviorSubject<Boolean> = isExecuting

    fun getSentAlerts(from: LocalDate, to: LocalDate, vcarId: Int? = null): Single<List<SentAlertDTO>> =
        webservice
            .getSentAlerts(
                from = from.toQueryString(),
                to = to.toQueryString(),
                vcars = vcarId?.let { listOf(it).toQueryString() }
            )
            .subscribeOn(Schedulers.io())
            .monitorExecutionOn(isExecuting)
            .doOnError {
                Log.e(TAG, "error getting previously sent alerts", it)
            }
            .onErrorReturn {
                // Errors are logged and then replaced by an empty list. Callers never see a
                // failure, and cannot tell it apart from having no alerts.
                emptyList()
            }
}
