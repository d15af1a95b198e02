// Stand-in for the synthetic view accessors that kotlin-android-extensions made for layout activity_image_cropper.
package kotlinx.android.synthetic.main.activity_image_cropper

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.evronor.rxdocumenter.R
import com.theartofdev.edmodo.cropper.CropImageView

/**
 * Each read calls findViewById anew; the plugin's accessors cache views instead.
 */
val Activity.tvFileName: TextView get() = findViewById(R.id.tvFileName)
val Activity.cropImageView: CropImageView get() = findViewById(R.id.cropImageView)
val Activity.img_preview: ImageView get() = findViewById(R.id.img_preview)
val Activity.btn_crop: Button get() = findViewById(R.id.btn_crop)
val Activity.btn_finish: Button get() = findViewById(R.id.btn_finish)
val Activity.btn_add_img: Button get() = findViewById(R.id.btn_add_img)
