// Stand-in for the synthetic view accessors that kotlin-android-extensions made for layout activity_image_rotate.
package kotlinx.android.synthetic.main.activity_image_rotate

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.evronor.rxdocumenter.R

/**
 * Each read runs findViewById again, unlike the plugin's cached accessors.
 */
val Activity.tvFileName: TextView get() = findViewById(R.id.tvFileName)
val Activity.img_rotate: ImageView get() = findViewById(R.id.img_rotate)
val Activity.btn_rotate: Button get() = findViewById(R.id.btn_rotate)
val Activity.btn_finish: Button get() = findViewById(R.id.btn_finish)
val Activity.btn_add_image: Button get() = findViewById(R.id.btn_add_image)
