// Stand-in for the synthetic view accessors that kotlin-android-extensions made for layout activity_video_trimmer.
package kotlinx.android.synthetic.main.activity_video_trimmer

import android.app.Activity
import com.deep.videotrimmer.VideoTrimmer
import com.evronor.rxdocumenter.R

val Activity.video_trimmer: VideoTrimmer get() = findViewById(R.id.video_trimmer)
