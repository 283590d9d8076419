package lv.caldevan.core.network

/**
 * Marks a service method whose response body is XML.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Xml
