package lv.caldevan

import portal.PortalStandIn

/**
 * The portal stand-in that the app under test talks to; started once per test JVM, before the app's
 * HttpApi reads the "checkgps.portal" setting.
 */
object TestPortal {
    val portal: PortalStandIn by lazy {
        PortalStandIn().start().also { System.setProperty("checkgps.portal", it.url) }
    }
}
