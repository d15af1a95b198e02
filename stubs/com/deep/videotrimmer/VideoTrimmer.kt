// Stand-in for the video trimmer library's view (not served): two seek bars pick the start and
// the end, Save trims that range (capped at the maximum duration) into the destination with the
// mp4parser library and reports the result; Cancel reports a cancel.
package com.deep.videotrimmer

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.deep.videotrimmer.interfaces.OnTrimVideoListener
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.Track
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack
import java.io.File
import java.io.FileOutputStream

class VideoTrimmer(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var listener: OnTrimVideoListener? = null
    private var source: File? = null
    private var maxDurationSeconds = Int.MAX_VALUE
    private var maxFileSize = Long.MAX_VALUE
    private var destinationPath = ""
    private val range = TextView(context)
    /** Start and end of the range, in milliseconds. */
    val startBar = SeekBar(context)
    val endBar = SeekBar(context)

    init {
        orientation = VERTICAL
        val onChange = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) = showRange()
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        }
        startBar.setOnSeekBarChangeListener(onChange)
        endBar.setOnSeekBarChangeListener(onChange)
        addView(range)
        addView(startBar)
        addView(endBar)
        addView(Button(context).apply { text = "Save"; setOnClickListener { save() } })
        addView(Button(context).apply { text = "Cancel"; setOnClickListener { listener?.cancelAction() } })
    }

    fun setOnTrimVideoListener(listener: OnTrimVideoListener) {
        this.listener = listener
    }

    fun setVideoURI(uri: Uri) {
        val file = File(uri.path ?: "")
        source = file
        val durationMs = try {
            MovieCreator.build(file.path).tracks.maxOf {
                it.sampleDurations.sum() * 1000 / it.trackMetaData.timescale
            }.toInt()
        } catch (e: Exception) {
            0
        }
        startBar.max = durationMs
        endBar.max = durationMs
        endBar.progress = durationMs
    }

    fun setMaxDuration(seconds: Int) {
        maxDurationSeconds = seconds
    }

    fun setMaxFileSize(bytes: Long) {
        maxFileSize = bytes
    }

    fun setDestinationPath(path: String) {
        destinationPath = path
    }

    fun destroy() {
        source = null
    }

    private fun showRange() {
        range.text = "%.1f s to %.1f s".format(startBar.progress / 1000.0, endBar.progress / 1000.0)
    }

    private fun save() {
        val start = startBar.progress / 1000.0
        val end = minOf(endBar.progress / 1000.0, start + maxDurationSeconds)
        val destination = File(destinationPath)
        val trimmed = try {
            trim(source!!, destination, start, end)
            destination.length() <= maxFileSize
        } catch (e: Exception) {
            false
        }
        listener?.getResult(if (trimmed) Uri.fromFile(destination) else null)
    }

    /** The start of each sample, in seconds. */
    private fun sampleTimes(track: Track): List<Double> {
        var ticks = 0L
        return track.sampleDurations.map { duration ->
            (ticks.toDouble() / track.trackMetaData.timescale).also { ticks += duration }
        }
    }

    private fun trim(source: File, destination: File, start: Double, end: Double) {
        require(end > start) { "Empty range" }
        val tracks = MovieCreator.build(source.path).tracks
        // A cut can only begin on a sync sample: begin at the one at or before the start.
        var from = start
        tracks.filter { it.syncSamples?.isNotEmpty() == true }.forEach { track ->
            val times = sampleTimes(track)
            from = minOf(from, track.syncSamples.map { times[it.toInt() - 1] }.filter { it <= start }.maxOrNull() ?: 0.0)
        }
        val movie = Movie()
        for (track in tracks) {
            val times = sampleTimes(track)
            val first = times.indexOfFirst { it >= from }.toLong()
            val last = times.indexOfLast { it < end }.toLong() + 1
            movie.addTrack(CroppedTrack(track, first, last))
        }
        FileOutputStream(destination).use { DefaultMp4Builder().build(movie).writeContainer(it.channel) }
    }
}
