// Part of material-dialogs' files module, which is not served for core 2.0.0 (see
// files/FolderChooser.kt, the stand-in that uses it).
package com.afollestad.materialdialogs.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.AttrRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat

internal fun getDrawable(
  context: Context,
  @DrawableRes res: Int? = null,
  @AttrRes attr: Int? = null,
  fallback: Drawable? = null
): Drawable? {
  // An attr takes precedence over res. The fallback is used only when the theme attribute gives no
  // drawable, or when neither attr nor res is given.
  if (attr != null) {
    val a = context.theme.obtainStyledAttributes(intArrayOf(attr))
    try {
      var d: Drawable? = a.getDrawable(0)
      if (d == null && fallback != null) d = fallback
      return d
    } finally {
      a.recycle()
    }
  } else if (res == null) {
    return fallback
  }
  return ContextCompat.getDrawable(context, res)
}
