package lv.caldevan.core.network

/**
 * Marks a service method whose response body is JSON.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Json
