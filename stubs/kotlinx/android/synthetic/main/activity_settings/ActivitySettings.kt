// Stand-in for the synthetic view accessors that kotlin-android-extensions made for layout activity_settings.
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.evronor.rxdocumenter.R

/**
 * Each of these reads calls findViewById afresh, whereas kotlin-android-extensions keeps found
 * views in a cache inside the activity, so repeated reads here cost a fresh lookup every time.
 */
val Activity.edt_camera_package: TextView get() = findViewById(R.id.edt_camera_package)
val Activity.edt_choose_folder: TextView get() = findViewById(R.id.edt_choose_folder)
val Activity.checkBoxNewFolder: CheckBox get() = findViewById(R.id.checkBoxNewFolder)
val Activity.edt_device_id: EditText get() = findViewById(R.id.edt_device_id)
val Activity.radio_underscore: RadioButton get() = findViewById(R.id.radio_underscore)
val Activity.radio_dash: RadioButton get() = findViewById(R.id.radio_dash)
val Activity.radio_space: RadioButton get() = findViewById(R.id.radio_space)
val Activity.radio_none: RadioButton get() = findViewById(R.id.radio_none)
val Activity.edt_image_quality: TextView get() = findViewById(R.id.edt_image_quality)
val Activity.edt_image_width: EditText get() = findViewById(R.id.edt_image_width)
val Activity.edt_image_height: EditText get() = findViewById(R.id.edt_image_height)
val Activity.edt_storage: TextView get() = findViewById(R.id.edt_storage)
val Activity.switch_sms_log: Switch get() = findViewById(R.id.switch_sms_log)
val Activity.edt_time_interval: EditText get() = findViewById(R.id.edt_time_interval)
val Activity.edt_sms_log: TextView get() = findViewById(R.id.edt_sms_log)
val Activity.switch_ftp: Switch get() = findViewById(R.id.switch_ftp)
val Activity.edt_ftp_time_inteval: EditText get() = findViewById(R.id.edt_ftp_time_inteval)
val Activity.edt_ftp_host: EditText get() = findViewById(R.id.edt_ftp_host)
val Activity.edt_ftp_port: EditText get() = findViewById(R.id.edt_ftp_port)
val Activity.edt_ftp_username: EditText get() = findViewById(R.id.edt_ftp_username)
val Activity.edt_ftp_password: EditText get() = findViewById(R.id.edt_ftp_password)
val Activity.edt_ftp_destination_folder: TextView get() = findViewById(R.id.edt_ftp_destination_folder)
val Activity.edt_file_protocol: TextView get() = findViewById(R.id.edt_file_protocol)
val Activity.edt_encryption: TextView get() = findViewById(R.id.edt_encryption)
val Activity.btn_accept: Button get() = findViewById(R.id.btn_accept)
