// Stand-in for the image cropper's view (not served): shows a picture with a crop window that
// starts as the whole picture and that the user sets by dragging across the view; croppedImage
// returns the pixels inside that window.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView

class CropImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    private var bitmap: Bitmap? = null
    /** The crop window in the picture's pixels. */
    private var window = Rect()
    private var dragStart: Point? = null
    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.YELLOW
    }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setImageUriAsync(uri: Uri) {
        Thread {
            val loaded = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            post {
                bitmap = loaded
                window = if (loaded == null) Rect() else Rect(0, 0, loaded.width, loaded.height)
                setImageBitmap(loaded)
            }
        }.start()
    }

    val croppedImage: Bitmap?
        get() = bitmap?.let { Bitmap.createBitmap(it, window.left, window.top, window.width(), window.height()) }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val picture = bitmap ?: return false
        // From view coordinates to the picture's pixels.
        val point = floatArrayOf(event.x - paddingLeft, event.y - paddingTop)
        Matrix().also { imageMatrix.invert(it) }.mapPoints(point)
        val x = point[0].toInt().coerceIn(0, picture.width)
        val y = point[1].toInt().coerceIn(0, picture.height)
        val start = dragStart
        if (event.action == MotionEvent.ACTION_DOWN || start == null) {
            dragStart = Point(x, y)
        } else {
            val dragged = Rect(minOf(start.x, x), minOf(start.y, y), maxOf(start.x, x), maxOf(start.y, y))
            if (!dragged.isEmpty) window = dragged
            if (event.action == MotionEvent.ACTION_UP) dragStart = null
            invalidate()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap == null) return
        val frame = RectF(window)
        imageMatrix.mapRect(frame)
        frame.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        canvas.drawRect(frame, framePaint)
    }
}
