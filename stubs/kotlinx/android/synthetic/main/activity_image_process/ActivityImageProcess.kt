// Stand-in for the synthetic view accessors that kotlin-android-extensions made for layout activity_image_process.
package kotlinx.android.synthetic.main.activity_image_process

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.evronor.rxdocumenter.R

val Activity.tvFileName: TextView get() = findViewById(R.id.tvFileName)
val Activity.btn_finish: Button get() = findViewById(R.id.btn_finish)
