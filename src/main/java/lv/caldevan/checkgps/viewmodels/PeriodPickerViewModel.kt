/*
 * Holds a start and end date as subjects and derives a validity state from both, re-evaluated
 * whenever either changes; selected reads the current pair.
 */
package lv.caldevan.checkgps.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import lv.caldevan.extensions.getPromisedValue
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit

class PeriodPickerViewModel(application: Application, start: LocalDate, end: LocalDate) : AndroidViewModel(application) {
  val selectedStart = BehaviorSubject.createDefault(start)
  val selectedEnd = BehaviorSubject.createDefault(end)

  /**
   * The rules are checked in order and the first match wins: a start two days ahead with an end
   * one day ahead gives ERROR_FUTURE, not ERROR_START_LARGER.
   */
  val validityState =
          Observable.combineLatest(selectedStart, selectedEnd,
                  BiFunction { startDate: LocalDate, endDate: LocalDate ->
                    when {
                      startDate > LocalDate.now() -> PeriodValidityState.ERROR_FUTURE // in future
                      startDate > endDate -> PeriodValidityState.ERROR_START_LARGER // start > end
                      // Counts whole days between the dates, so the 1st to the 8th is 7 and
                      // passes, while the 9th gives 8 and fails.
                      ChronoUnit.DAYS.between(startDate, endDate) > 7 -> PeriodValidityState.ERROR_TOO_LONG // max period exceeded
                      else -> PeriodValidityState.OK
            }
          })

  val selected: Pair<LocalDate, LocalDate>
    get() = Pair(selectedStart.getPromisedValue(), selectedEnd.getPromisedValue())

  fun setStart(date: LocalDate) {
    selectedStart.onNext(date)
  }

  fun setEnd(date: LocalDate) {
    selectedEnd.onNext(date)
  }
}
