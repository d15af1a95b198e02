/*
 * Starts the app from the package manager's launch intent rather than by naming an activity, on a
 * 360 by 720 dp screen, and checks that the intent resolves to MainActivity.
 */
package com.evronor.rxdocumenter

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * The README's start command: launches the launcher activity that the manifest names, as a phone
 * would, prints the texts on its screen and saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
class StartAppTest {

    @Test
    fun startsTheLauncherActivity() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class is loaded by the name in the intent's component; asSubclass throws unless that
        // class is an Activity.
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className)
            .asSubclass(android.app.Activity::class.java), launch).setup().get()
        assertEquals("com.evronor.rxdocumenter.ui.MainActivity", activity.javaClass.name)

        val root = activity.window.decorView
        // Walks the tree depth-first. A TextView, which includes buttons and edit fields, gives
        // one line and its children are not visited, while a group adds its children's lines in
        // child order.
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString().ifEmpty { "[${view.hint ?: ""}]" })
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        texts(root).forEach { println("screen: $it") }
        val screenshot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(screenshot))
        File("target/screenshot.png").outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
