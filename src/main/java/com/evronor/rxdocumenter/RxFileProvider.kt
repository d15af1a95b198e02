package com.evronor.rxdocumenter

import android.support.v4.content.FileProvider

/**
 * Serves the same paths as the support FileProvider under Explore's authority
 * (package name plus ".provider"); the manifest can't give one class two provider entries.
 */
class RxFileProvider : FileProvider()
