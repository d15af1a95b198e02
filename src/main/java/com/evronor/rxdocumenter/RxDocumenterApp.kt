package com.evronor.rxdocumenter

import android.app.Application
import com.evronor.rxdocumenter.utils.SharedPrefUtils

/**
 * Gives SharedPrefUtils its context before any screen reads the settings.
 */
class RxDocumenterApp : Application() {

    override fun onCreate() {
        super.onCreate()
        SharedPrefUtils.init(this)
    }
}
