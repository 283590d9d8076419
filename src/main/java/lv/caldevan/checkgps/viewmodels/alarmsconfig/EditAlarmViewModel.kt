/*
 * Holds the editable form state for one alarm of a car and saves or deletes it through the alarms
 * config repository. On creation it reads the stored alarm once and seeds the time and loud
 * subjects, which the UI may then overwrite. save zips the subjects' current values into form
 * values and sends an update. isExecuting merges the save and delete flags.
 */
package lv.caldevan.checkgps.viewmodels.alarmsconfig

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.jakewharton.rx.replayingShare
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import lv.caldevan.checkgps.viewmodels.SelectedTime
import lv.caldevan.checkgps.viewmodels.toSelectedTime
import lv.caldevan.extensions.monitorExecutionOn
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.repositories.alarmsconfig.AlarmConfigFormValues
import lv.caldevan.repositories.alarmsconfig.AlarmsConfigRepository

class EditAlarmViewModel(
    application: Application,
    val alarmType: AlarmType,
    val alarmId: Int,
    val regNo: String
) :
    AndroidViewModel(application) {

    private val repo: AlarmsConfigRepository by lazy { RepositoryManager.getInstance(application).alarmsConfigRepository }
    private val disposables = CompositeDisposable()
    /**
     * take(1) limits this to the first stored config, and replayingShare hands it to later
     * subscribers without a second repository read.
     */
    private val currentAlarm = repo.get(alarmId)
        .take(1)
        .replayingShare()

    val selectedFenceMode: BehaviorSubject<String> = BehaviorSubject.create()
    val selectedTimeStart: BehaviorSubject<SelectedTime> = BehaviorSubject.create()
    val selectedTimeEnd: BehaviorSubject<SelectedTime> = BehaviorSubject.create()
    val isCall: BehaviorSubject<Boolean> = BehaviorSubject.create()

    private val isSaveExecuting = BehaviorSubject.createDefault(false)
    private val isDeleteExecuting = BehaviorSubject.createDefault(false)
    /**
     * Emits true while either flag is true. combineLatest needs a value from both subjects, and
     * their false defaults supply one at once.
     */
    val isExecuting = Observable.combineLatest(isSaveExecuting, isDeleteExecuting, BiFunction { a, b -> a || b })

    init {
        currentAlarm.subscribe { config ->
            selectedTimeStart.onNext(config.activeFrom.toSelectedTime(true))
            selectedTimeEnd.onNext(config.activeTo.toSelectedTime(true))
            isCall.onNext(config.isLoud)
        }.addTo(disposables)
    }

    fun save(): Completable {
        val toExecute = getNewAlarmConfig().flatMapCompletable { repo.update(alarmId, regNo, it) }
        return toExecute.monitorExecutionOn(isSaveExecuting)
    }

    fun delete() = repo.delete(alarmId)
        .monitorExecutionOn(isDeleteExecuting)

    private fun getNewAlarmConfig(): Single<AlarmConfigFormValues> {
        // Each call waits for the subject's current or next value, so save stays pending until the
        // init seed or the UI has set all three.
        val timeStart = selectedTimeStart.take(1).singleOrError()
        val timeEnd = selectedTimeEnd.take(1).singleOrError()
        val isCallLoud = isCall.take(1).singleOrError()

        return Single.zip(timeStart, timeEnd, isCallLoud, Function3{a, b, c ->
            AlarmConfigFormValues(
                alarmType.serialized(),
                a.toSecondsInt(),
                b.toSecondsInt(),
                c
            )
        })
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
