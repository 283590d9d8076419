/*
 * Shows the login form and passes the typed user name and password to the view model on each click
 * of the login button. While the view model reports loading, the progress bar is shown and the
 * button is disabled. The login result either shows an error message or pops the back stack to the
 * initializer. Every subscription is added to disposables.
 */
package lv.caldevan.checkgps.views.init

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import lv.caldevan.checkgps.viewmodels.LoginResult
import lv.caldevan.checkgps.viewmodels.LoginViewModel
import lv.caldevan.checkgps.views.BaseFragment
import lv.caldevan.checkgps.views.R
import lv.caldevan.extensions.safeSubscribeLogError
import lv.caldevan.extensions.toVisibility

/**
 * The login form of the init graph. A successful login goes back to the initializer, which runs
 * init again and opens the main screen.
 */
class LoginFragment : BaseFragment() {

    /**
     * The application factory can build a view model whose constructor takes the Application. The
     * property is lazy because requireActivity throws before the fragment is attached.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(requireActivity().application))
            .get(LoginViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_login, container, false)

    /**
     * Needs the view from onCreateView, since every lookup here goes through requireView.
     */
    override fun onLayoutReady() {
        viewModel.isLoading
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribeLogError {
                requireView().findViewById<ProgressBar>(R.id.login_progress).visibility = it.toVisibility()
                // While isLoading is true the button is disabled, so a click cannot start a second
                // login then.
                requireView().findViewById<MaterialButton>(R.id.login_button).isEnabled = !it
            }
            .addTo(disposables)

        requireView().findViewById<MaterialButton>(R.id.login_button).setOnClickListener {
            val error = requireView().findViewById<TextView>(R.id.login_error)
            // Clears the previous message before each try, so an old error is not left on screen
            // while the new login runs.
            error.text = ""
            viewModel.login(
                requireView().findViewById<TextInputEditText>(R.id.login_username).text.toString(),
                requireView().findViewById<TextInputEditText>(R.id.login_password).text.toString()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribeLogError {
                    // Any other result leaves the form as it is.
                    when (it) {
                        // With inclusive false the initializer stays on the stack and becomes the
                        // visible destination again.
                        LoginResult.SUCCESS -> findNavController().popBackStack(R.id.initializerFragment, false)
                        LoginResult.FAILED_BAD_CREDS -> error.setText(R.string.login_error_bad_creds)
                        LoginResult.FAILED_EXPIRED_PASS -> error.setText(R.string.login_error_expired_pass)
                        LoginResult.FAILED_UNKNOWN -> error.setText(R.string.login_error_unknown)
                        else -> Unit
                    }
                }
                .addTo(disposables)
        }
    }
}
