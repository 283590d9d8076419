package lv.caldevan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import java.io.File
import lv.caldevan.TestPortal.waitFor
import lv.caldevan.checkgps.views.R
import lv.caldevan.checkgps.views.init.InitActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app here (README: "Start"): the portal stand-in on a free local port, the app pointed at it,
 * InitActivity launched as Android launches it, and what the screen shows saved as target/screen.png.
 * Left out of the test run; `mvn -B test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // The portal must be started before the activity so the app is pointed at it.
        TestPortal.portal
        val activity = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.login_username) != null }
        val screen = activity.window.decorView
        // The decor view has its size only after setup; the native graphics mode makes draw give
        // real pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory the test runs in.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved the screen to target/screen.png")
    }
}
