package lv.caldevan.checkgps.viewmodels

/**
 * Outcome of LoginViewModel.login; errors are mapped here instead of being thrown.
 */
enum class LoginResult {
  SUCCESS,
  FAILED_ALREADY_EXECUTING,
  FAILED_BAD_CREDS, // credentials were invalid
  FAILED_EXPIRED_PASS, // password has expired
  FAILED_UNKNOWN // login failed but due to some-other reason
}
