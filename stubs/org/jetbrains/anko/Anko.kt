// Stand-in for the two Anko helpers that the app calls (Anko is not served).
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.widget.Toast

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, String?>): Intent =
    Intent(this, T::class.java).apply { params.forEach { putExtra(it.first, it.second) } }
