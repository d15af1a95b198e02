// Stand-in for the runtime-permission library (not served): asks through Android's own permission
// check and request, and hands the answer to the callbacks.
package com.github.florent37.runtimepermission

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import com.github.florent37.runtimepermission.callbacks.AcceptedCallback
import com.github.florent37.runtimepermission.callbacks.DeniedCallback
import com.github.florent37.runtimepermission.callbacks.ForeverDeniedCallback
import com.github.florent37.runtimepermission.callbacks.ResponseCallback

class RuntimePermission private constructor(
    private val activity: FragmentActivity,
    private val permissions: List<String>
) {
    private val acceptedCallbacks = mutableListOf<AcceptedCallback>()
    private val deniedCallbacks = mutableListOf<DeniedCallback>()
    private val foreverDeniedCallbacks = mutableListOf<ForeverDeniedCallback>()
    private val responseCallbacks = mutableListOf<ResponseCallback>()

    companion object {
        fun askPermission(activity: FragmentActivity, vararg permissions: String) =
            RuntimePermission(activity, permissions.toList())
    }

    fun onAccepted(callback: AcceptedCallback) = apply { acceptedCallbacks += callback }

    fun onDenied(callback: DeniedCallback) = apply { deniedCallbacks += callback }

    fun onForeverDenied(callback: ForeverDeniedCallback) = apply { foreverDeniedCallbacks += callback }

    fun ask(callback: ResponseCallback) {
        responseCallbacks += callback
        ask()
    }

    /**
     * Answers at once when everything is granted; else requests the missing permissions through
     * a headless fragment that receives the answer.
     */
    fun ask() {
        val missing = notGranted()
        if (missing.isEmpty()) return answer(emptyList(), emptyList())
        val fragment = RequestFragment()
        fragment.onAnswer = {
            // Read from what is granted now: a cancelled request answers with empty arrays.
            val refused = notGranted()
            // A refused permission that Android no longer explains was denied for good.
            val forever = refused.filter { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            activity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            answer(refused - forever, forever)
        }
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNowAllowingStateLoss()
        fragment.requestPermissions(missing.toTypedArray(), 1)
    }

    private fun notGranted() = permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }

    private fun answer(denied: List<String>, foreverDenied: List<String>) {
        val result = PermissionResult(this, denied.isEmpty() && foreverDenied.isEmpty())
        responseCallbacks.forEach { it.onResponse(result) }
        when {
            result.isAccepted -> acceptedCallbacks.forEach { it.onAccepted(result) }
            foreverDenied.isNotEmpty() -> foreverDeniedCallbacks.forEach { it.onForeverDenied(result) }
            else -> deniedCallbacks.forEach { it.onDenied(result) }
        }
    }

    internal fun goToSettings() {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null)))
    }

    class RequestFragment : Fragment() {
        internal var onAnswer: (() -> Unit)? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            onAnswer?.invoke()
        }
    }
}

/**
 * This stub keeps only whether every permission was accepted. The runtime-permission library's
 * result also gives the lists of denied and forever-denied permissions, which this stub does not
 * keep.
 */
class PermissionResult internal constructor(
    private val runtimePermission: RuntimePermission,
    val isAccepted: Boolean
) {
    fun askAgain() = runtimePermission.ask()

    fun goToSettings() = runtimePermission.goToSettings()
}
