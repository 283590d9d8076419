/*
 * Concrete past-alerts view model that takes its repository from RepositoryManager for its
 * application; the base constructor calls loadRepo, so it must not use state set up later.
 */
package lv.caldevan.checkgps.viewmodels

import android.app.Application
import lv.caldevan.alerts.PastAlertsRepository
import lv.caldevan.alerts.PastAlertsViewModel
import lv.caldevan.repositories.RepositoryManager

class CGPSAlertsViewModel(application: Application, vcarId: Int?) : PastAlertsViewModel(application, vcarId) {

    override fun loadRepo(): PastAlertsRepository {
        return RepositoryManager.getInstance(getApplication()).pastAlertsRepository
    }
}
