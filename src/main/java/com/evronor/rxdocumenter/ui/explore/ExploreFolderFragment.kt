package com.evronor.rxdocumenter.ui.explore

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evronor.rxdocumenter.R
import com.evronor.rxdocumenter.utils.Utils
import java.io.File

/**
 * Lists the set folders of the image folder, then one "others" entry for the loose files of
 * RxDocumenter/Images, and hands a tapped one to the activity.
 */
class ExploreFolderFragment : Fragment(), ExploreFolderAdapter.ExploreFolderListener {

    interface ExploreFolderListener {
        fun onFolderClicked(folder: File, isOthers: Boolean)
    }

    companion object {
        fun instantiate() = ExploreFolderFragment()
    }

    private val othersEntry = File(File(Utils.getRxDocumenterFolder(), "Images"), "others")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_explore_folders, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = ExploreFolderAdapter(requireContext())
        view.findViewById<RecyclerView>(R.id.rv_folders).apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
        }
        // videoFolder is the image folder from settings, else RxDocumenter/Images.
        val setFolders = File(Utils.videoFolder).listFiles { file -> file.isDirectory }.orEmpty().sortedBy { it.name }
        adapter.setFolders(ArrayList(setFolders + othersEntry))
        adapter.setFoldersListener(this)
    }

    override fun onFolderClicked(folder: File) {
        (activity as? ExploreFolderListener)?.onFolderClicked(folder, folder == othersEntry)
    }
}
