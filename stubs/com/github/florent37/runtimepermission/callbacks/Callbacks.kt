// Stand-in for the runtime-permission library's callbacks (see RuntimePermission.kt).
package com.github.florent37.runtimepermission.callbacks

import com.github.florent37.runtimepermission.PermissionResult

fun interface AcceptedCallback {
    fun onAccepted(result: PermissionResult)
}

fun interface DeniedCallback {
    fun onDenied(result: PermissionResult)
}

fun interface ForeverDeniedCallback {
    fun onForeverDenied(result: PermissionResult)
}

fun interface ResponseCallback {
    fun onResponse(result: PermissionResult)
}
