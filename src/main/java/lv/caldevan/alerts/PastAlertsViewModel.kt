/*
 * Serves alerts sent within a chosen date range as a shared stream. selectedPeriod holds the range
 * and starts at the week up to today. Each range passed to selectPeriod switches to a new
 * repository query, dropping any pending one, and non-null results become alert items. Subclasses
 * supply the repository through loadRepo.
 */
package lv.caldevan.alerts

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.jakewharton.rx.replayingShare
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.threeten.bp.LocalDate

abstract class PastAlertsViewModel(application: Application, val vcarId: Int?) : AndroidViewModel(application) {

    private val repo: PastAlertsRepository by lazy {
        loadRepo()
    }

    val selectedPeriod: BehaviorSubject<PeriodSelection>

    val alertsData: Observable<List<Alert>>

    val isLoading: BehaviorSubject<Boolean>

    init {
        val start = LocalDate.now().minusWeeks(1)
        val end = LocalDate.now()
        selectedPeriod = BehaviorSubject.createDefault(PeriodSelection(start, end))

        val alertsObs = selectedPeriod.switchMapSingle {
            repo.getSentAlerts(it.start, it.end, vcarId)
        }
                .map {
                    it.filterNotNull().map { it.toAlertItem() }
                }
        alertsData = alertsObs
                .replayingShare()
        // Reading isExecuting here resolves the lazy repo, so loadRepo runs inside this
        // constructor, before any subclass initializers.
        isLoading = repo.isExecuting()
    }

    fun selectPeriod(period: PeriodSelection) {
        selectedPeriod.onNext(period)
    }

    abstract fun loadRepo(): PastAlertsRepository

}
