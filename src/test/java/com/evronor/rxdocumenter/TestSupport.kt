package com.evronor.rxdocumenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.support.v4.content.FileProvider
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evronor.rxdocumenter.models.SettingsData
import com.evronor.rxdocumenter.utils.SharedPrefUtils
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

val app get() = RuntimeEnvironment.getApplication()

/** The image folder that the tests save in settings. */
val imageFolder = File(System.getProperty("java.io.tmpdir"), "rxdocumenter-test/Images")

fun grantPermissions() = shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_SMS)

fun saveSettings(folder: File = imageFolder, smsLogger: Boolean = false) {
    SharedPrefUtils.settingsData = SettingsData(cameraPackageName = CAMERA_APP, cameraName = "Test Camera",
        imageFolderPath = folder.path, isNewFolderForNewSet = true, deviceId = "d1", isSmsLoggerActive = smsLogger)
}

const val CAMERA_APP = "com.example.camera"

/** Makes a test app answer the intent's action, also when the intent names that app. */
fun installApp(action: String) = listOf(Intent(action), Intent(action).setPackage(CAMERA_APP)).forEach {
    shadowOf(app.packageManager).addResolveInfoForIntent(it, ResolveInfo().apply {
        nonLocalizedLabel = "Test Camera"
        activityInfo = ActivityInfo().apply {
            packageName = CAMERA_APP
            name = "$CAMERA_APP.Capture"
            applicationInfo = ApplicationInfo().apply { packageName = CAMERA_APP }
        }
    })
}

fun picasso() = Robolectric.setupContentProvider(PicassoProvider::class.java)

fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
    // FileProvider keeps its roots in a static cache, but each test has its own storage folders.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
    return Robolectric.buildActivity(type, intent).setup().also { controllers[it.get()] = it }.get()
}

private val controllers = HashMap<Activity, ActivityController<*>>()

/** Destroys the screen and builds it again from its saved state, as turning the device does. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> recreate(activity: T) = controllers[activity]!!.recreate().get().also {
    controllers[it] = controllers[activity]!!
} as T

/** Opens the screen that `from` started last, with the intent it sent, as Android would. */
fun <T : Activity> follow(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).peekNextStartedActivity()
    assertEquals(type.name, intent.component?.className)
    shadowOf(from).nextStartedActivity
    return launch(type, intent)
}

/** Hands the result that `child` finished with to the `parent` that started it for a result. */
fun returnResult(parent: Activity, child: Activity) =
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

/**
 * Runs the main looper, and the clock that delayed messages wait on, until the condition holds;
 * background threads do real work meanwhile.
 */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

fun <T : View> Activity.view(id: Int): T = findViewById(id)

fun View.click() = assert(performClick())

/** The latest dialog, measured and laid out so that its list rows exist. */
fun dialog(): MaterialDialog = (ShadowDialog.getLatestDialog() as MaterialDialog).apply {
    val decor = window!!.decorView
    decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
    decor.layout(0, 0, 480, decor.measuredHeight)
}

/** Clicks the row or button that shows the text. */
fun MaterialDialog.click(text: String) {
    fun find(view: View): View? = when {
        view is TextView && view.text.toString().equals(text, ignoreCase = true) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    var target = find(window!!.decorView) ?: error("no '$text' in the dialog")
    while (!target.hasOnClickListeners()) target = target.parent as View
    target.click()
    shadowOf(Looper.getMainLooper()).idle()
}
