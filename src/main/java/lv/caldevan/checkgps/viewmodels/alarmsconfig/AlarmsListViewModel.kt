/*
 * Streams the alarm configurations of the car identified by regNo and maps them into list items
 * for display. The repository stream goes through replayingShare, so listItems and
 * prepareForMovementAlarmCreation share one upstream subscription and the latest list. refresh
 * asks the repository to reload. Its subscription is kept in disposables until onCleared clears
 * it.
 */
package lv.caldevan.checkgps.viewmodels.alarmsconfig

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.jakewharton.rx.replayingShare
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import lv.caldevan.extensions.monitorExecutionOn
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.repositories.alarmsconfig.AlarmConfig
import lv.caldevan.repositories.alarmsconfig.AlarmsConfigRepository

class AlarmsListViewModel(application: Application, regNo: String): AndroidViewModel(application) {

    private val repo: AlarmsConfigRepository by lazy { RepositoryManager.getInstance(application).alarmsConfigRepository }
    private val disposables = CompositeDisposable()
    private val alarms: Observable<List<AlarmConfig>> = repo.getAllForCar(regNo)
        .replayingShare()
    val listItems: Observable<List<AlarmConfigListItem>> = alarms
        .map { it.map { it.toListItem() } }
        .replayingShare()

    /**
     * Starts false and is passed to monitorExecutionOn for the movement-alarm check.
     */
    val isPreparingForCreate = BehaviorSubject.createDefault(false)

    // Emits true when the car has no movement alarm yet
    fun prepareForMovementAlarmCreation(): Single<Boolean> {
        // take(1) checks only the first or replayed list, and singleOrError fails if the stream
        // completes without one.
        val toExecute = alarms.take(1).singleOrError()
            .map { it.filter { it.getAlarmType() == AlarmType.MOVEMENT } }
            .map { it.isEmpty() }

        return toExecute.monitorExecutionOn(isPreparingForCreate)
    }

    fun refresh() {
        repo.reloadAll()
            .subscribe()
            .addTo(disposables)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
