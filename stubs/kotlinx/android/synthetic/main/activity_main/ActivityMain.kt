// Stand-in for the synthetic view accessors that kotlin-android-extensions made for layout activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.design.widget.TextInputEditText
import android.widget.Button
import android.widget.TextView
import com.evronor.rxdocumenter.R

/**
 * Every read here repeats findViewById, while the plugin's synthetic accessors keep a per-activity
 * view cache.
 */
val Activity.edt_file_name: TextInputEditText get() = findViewById(R.id.edt_file_name)
val Activity.tv_file_destination: TextView get() = findViewById(R.id.tv_file_destination)
val Activity.btn_start: Button get() = findViewById(R.id.btn_start)
val Activity.btn_voice: Button get() = findViewById(R.id.btn_voice)
val Activity.btn_ocr: Button get() = findViewById(R.id.btn_ocr)
val Activity.btn_bar_code: Button get() = findViewById(R.id.btn_bar_code)
val Activity.btn_explore: Button get() = findViewById(R.id.btn_explore)
val Activity.btn_video: Button get() = findViewById(R.id.btn_video)
val Activity.tv_link: TextView get() = findViewById(R.id.tv_link)
