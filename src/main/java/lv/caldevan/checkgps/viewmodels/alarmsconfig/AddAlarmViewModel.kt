/*
 * Holds the add-alarm form for one registration number and alarm type, and saves it as a new alarm
 * config. The UI pushes its choices into the BehaviorSubjects. create() reads the latest value of
 * each, builds form values with times in seconds, and sends them to the repository, while
 * isExecuting tracks progress.
 */
package lv.caldevan.checkgps.viewmodels.alarmsconfig

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.subjects.BehaviorSubject

import lv.caldevan.checkgps.viewmodels.SelectedTime
import lv.caldevan.extensions.monitorExecutionOn
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.repositories.alarmsconfig.AlarmConfigFormValues
import lv.caldevan.repositories.alarmsconfig.AlarmsConfigRepository

class AddAlarmViewModel(application: Application, val type: AlarmType, val regNo: String) : AndroidViewModel(application) {

    private val repo: AlarmsConfigRepository by lazy {
        RepositoryManager.getInstance(application).alarmsConfigRepository
    }

    private val disposables = CompositeDisposable()

    val selectedFenceMode: BehaviorSubject<String> = BehaviorSubject.create()
    val selectedTimeStart = BehaviorSubject.createDefault<SelectedTime>(SelectedTime(0, 0))
    /**
     * Defaults to 24:00, so together with the 0:00 start the default window covers the whole day.
     */
    val selectedTimeEnd = BehaviorSubject.createDefault<SelectedTime>(SelectedTime(24, 0))
    val isCall = BehaviorSubject.createDefault<Boolean>(false)
    val isExecuting: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    fun create(): Completable {
        return getNewAlarmConfig()
            .flatMapCompletable { repo.create(regNo, it) }
            .monitorExecutionOn(subject = isExecuting)
    }

    private fun getNewAlarmConfig(): Single<AlarmConfigFormValues> {
        // take(1).singleOrError() reads each subject's current value; all three subjects have
        // defaults, so each emits at once.
        return Singles.zip(
            selectedTimeStart.take(1).singleOrError(),
            selectedTimeEnd.take(1).singleOrError(),
            isCall.take(1).singleOrError()
        ) { start, end, call ->
            AlarmConfigFormValues(
                type.serialized(),
                start.toSecondsInt(),
                end.toSecondsInt(),
                call
            )
        }
    }

}
