/*
 * Lists media files as rows: .jpg files are loaded by Picasso into the row's image, and every
 * other file gets a video thumbnail with a play icon. setImageFiles replaces the adapter's own
 * list and redraws every row, and onBindViewHolder hands each file to its holder's bind. A tap
 * looks up the file by the holder's position at tap time and passes it to the listener, if one is
 * set.
 */
package com.evronor.rxdocumenter.ui.explore

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.evronor.rxdocumenter.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.io.File

class ImagesAdapter(val context: Context): RecyclerView.Adapter<ImagesAdapter.ImagesViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)
    private val picasso = Picasso.get()
    private val TAG = "ImagesAdapter"
    private var imageListener: ImagesListener? = null

    private val imageFiles = arrayListOf<File>()



    interface ImagesListener {
        fun onImageClicked(imageFile: File)
    }

    override fun onCreateViewHolder(container: ViewGroup, itemType: Int): ImagesViewHolder  {
        val layoutView = layoutInflater.inflate(R.layout.item_image, container, false)

        return ImagesViewHolder(layoutView)
    }

    override fun getItemCount(): Int = imageFiles.size


    override fun onBindViewHolder(viewHolder: ImagesViewHolder, position: Int) {
        val imageFile = imageFiles[position]

        //Update the views if needed

        viewHolder.bind(imageFile)
    }

    /**
     * Clearing before adding means an empty list leaves no rows, and the caller's list is copied
     * rather than kept.
     */
    fun setImageFiles(images: ArrayList<File>) {
        this.imageFiles.clear()
        this.imageFiles.addAll(images)
        notifyDataSetChanged()
    }



    fun setImagesListener(imageListener: ImagesListener) {
        this.imageListener = imageListener
    }

    inner class ImagesViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                imageListener?.let { listener ->
                    imageFiles[adapterPosition].let {
                        listener.onImageClicked(it)
                    }
                }
            }
        }

        /**
         * The branch is chosen by suffix after lowercasing: "a.JPG" takes the photo branch, while
         * "b.mp4" or any other name takes the video branch.
         */
        fun bind(imageFile: File) {
            if ( imageFile.name.toLowerCase().endsWith(".jpg") ) {
                itemView.findViewById<ImageView>(R.id.icon_play).apply {
                    // Visibility is set in both branches because holders are reused; otherwise a
                    // row that last showed a video would keep its play icon.
                    this.visibility = View.GONE
                }
                Log.i(TAG, "The image file is ${imageFile.name}")
                picasso.apply {
                     setLoggingEnabled(true)
                    // fit() waits for the view's size and scales the photo down to it, and
                    // centerInside() keeps the whole photo within those bounds without cropping.
                    load(imageFile).
                        config(Bitmap.Config.ARGB_8888).
                        fit().
                        centerInside().
                        into(itemView.findViewById<ImageView>(R.id.img_image), object: Callback {
                            override fun onSuccess() {
                                Log.i("ImageAdapter","Image loading success")
                            }

                            override fun onError(e: Exception?) {
                                Log.e("ImageAdapter","Error loading image ${e?.message}")
                            }

                        })
                    
                }
            } else {
                //Get thumbnail of video and update image
                itemView.findViewById<ImageView>(R.id.icon_play).apply {
                    this.visibility = View.VISIBLE
                }
                // The thumbnail is decoded synchronously during bind. If it cannot be made, the
                // result is null and the row's image is cleared.
                val bmThumbnail = ThumbnailUtils.createVideoThumbnail(imageFile.path, MediaStore.Images.Thumbnails.MINI_KIND)

                itemView.findViewById<ImageView>(R.id.img_image).apply {
                    // A photo still loading for this recycled row must not replace the thumbnail.
                    picasso.cancelRequest(this)
                    this.setImageBitmap(bmThumbnail)
                }
            }

        }

    }
}
