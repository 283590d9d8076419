/*
 * Every view model request runs the supplied lambda and casts its result, whatever class the
 * provider asked for.
 */
package lv.caldevan.extensions

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AndroidBaseViewModelFactory<T>(val creator: () -> T, application: Application) : ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = creator() as VM
}
