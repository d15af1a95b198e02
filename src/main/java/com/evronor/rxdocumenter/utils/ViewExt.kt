/*
 * Two small EditText helpers: one reports the whole text after each edit, and the other reads the
 * current text as a String.
 */
package com.evronor.rxdocumenter.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Calls onChanged with the whole text after every edit.
 */
fun onTextChanged(editText: EditText, onChanged: (String) -> Unit) {
    editText.addTextChangedListener(object : TextWatcher {
        // Only this callback reports, once per change, and setText counts as a change.
        override fun afterTextChanged(s: Editable?) = onChanged(s.toString())

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun EditText.text(): String = text.toString()
