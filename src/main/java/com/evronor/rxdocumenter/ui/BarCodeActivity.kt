/*
 * Opens a full-screen ZXing scanner view and returns the first decoded barcode text to the caller
 * under EXTRAS_BAR_CODE_RESULT, then finishes. The camera runs between onResume and onPause, and
 * the result handler is registered again on each resume.
 */
package com.evronor.rxdocumenter.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.google.zxing.Result

import me.dm7.barcodescanner.zxing.ZXingScannerView

class BarCodeActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    companion object {
        const val EXTRAS_BAR_CODE_RESULT = "extras-bar-code-result"
    }

    private lateinit var mScanner: ZXingScannerView

    override fun handleResult(rawResult: Result?) {
        val resultIntent = Intent()
        // A null result still returns RESULT_OK, but with a null extra.
        resultIntent.putExtra(EXTRAS_BAR_CODE_RESULT, rawResult?.text)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mScanner = ZXingScannerView(this)
        setContentView(mScanner)
        mScanner.startCamera()
    }

    override fun onResume() {
        super.onResume()
        mScanner.setResultHandler(this)
        mScanner.startCamera()
    }

    override fun onPause() {
        super.onPause()
        mScanner.stopCamera()
    }
}
