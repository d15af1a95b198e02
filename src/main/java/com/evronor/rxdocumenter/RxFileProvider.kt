package com.evronor.rxdocumenter

import android.content.Context
import android.content.pm.ProviderInfo
import android.support.v4.content.FileProvider

/**
 * The support library's FileProvider looks its paths up under the whole authorities attribute,
 * which here names two authorities; this one looks them up under the first. The paths serve both.
 */
class RxFileProvider : FileProvider() {

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, ProviderInfo(info).apply { authority = authority.split(";")[0] })
    }
}
