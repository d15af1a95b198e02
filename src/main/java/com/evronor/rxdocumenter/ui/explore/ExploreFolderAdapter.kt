/*
 * Lists folders as rows showing each folder's name and reports the folder of a tapped row to a
 * listener. setFolders replaces the adapter's own list and redraws every row. The click handler
 * reads from that same list using the holder's position at tap time, so a tap matches what is
 * shown. Until a listener is set, taps do nothing.
 */
package com.evronor.rxdocumenter.ui.explore

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evronor.rxdocumenter.R
import java.io.File

class ExploreFolderAdapter(val context: Context): RecyclerView.Adapter<ExploreFolderAdapter.ExploreFolderViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)
    private var mExploreListener: ExploreFolderListener? = null

    /**
     * The adapter keeps its own copy, so changes to the caller's list show only after another
     * setFolders call.
     */
    private val folders = arrayListOf<File>()




    interface ExploreFolderListener {
        fun onFolderClicked(folder: File)
    }

    override fun onCreateViewHolder(container: ViewGroup, itemType: Int): ExploreFolderViewHolder  {
        val layoutView = layoutInflater.inflate(R.layout.item_folders, container, false)

        return ExploreFolderViewHolder(layoutView)
    }

    override fun getItemCount(): Int = folders.size


    override fun onBindViewHolder(viewHolder: ExploreFolderViewHolder, position: Int) {
        val folder = folders[position]

        //Update the views if needed
        viewHolder.itemView.findViewById<TextView>(R.id.tv_folder_name).apply {
            text = folder.name
        }
    }

    fun setFolders(folders: ArrayList<File>) {
        this.folders.clear()
        this.folders.addAll(folders)
        notifyDataSetChanged()
    }



    fun setFoldersListener(listener: ExploreFolderListener) {
        mExploreListener = listener
    }

    inner class ExploreFolderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        init {
            // Set once per holder when it is created, not on each bind, so a recycled holder
            // reports whichever folder it now shows.
            itemView.setOnClickListener {
                mExploreListener?.let { listener ->
                    folders[adapterPosition].let {
                        listener.onFolderClicked(it)
                    }
                }
            }
        }

    }
}
