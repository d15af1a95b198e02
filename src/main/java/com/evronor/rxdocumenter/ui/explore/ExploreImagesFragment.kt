package com.evronor.rxdocumenter.ui.explore

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evronor.rxdocumenter.R
import com.evronor.rxdocumenter.utils.Utils
import java.io.File
import java.io.FilenameFilter

/**
 * Lists the .jpg and .mp4 files of one folder and opens a tapped file in another app.
 */
class ExploreImagesFragment: Fragment() {


    companion object {
        const val TAG = "ExploreImagesFragment"
        private const val EXTRAS_FILE_PATH = "file-path"
        private const val EXTRAS_IS_OTHERS = "is-others"


        /**
         * The path goes into arguments as a string so it is restored when the fragment is
         * recreated.
         */
        fun instantiate(folder: File, isOthers: Boolean = false) = ExploreImagesFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRAS_FILE_PATH,folder.path)
                putBoolean(EXTRAS_IS_OTHERS,isOthers)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_explore_images, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a path argument nothing is set up and the list stays empty.
        val filePath = arguments?.getString(EXTRAS_FILE_PATH)
        filePath?.let { folderPath ->
            val isOthers = arguments?.getBoolean(EXTRAS_IS_OTHERS) ?: false
            //Create adapter for recycler view
            val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

            val adapter = ImagesAdapter(requireContext())

            //Attach the layout manager and adapter to the recycler view
            this.view!!.findViewById<RecyclerView>(R.id.rv_images).apply {
                this.layoutManager = layoutManager
                this.adapter = adapter
            }


            //Get list of files in this folder and save as array list
            val folderImagePath = if (isOthers) {
                val rxDocumenterFolder = Utils.getRxDocumenterFolder()
                File(rxDocumenterFolder,"Images")
            } else {
                File(folderPath)
            }


            // A folder that is missing or can't be listed shows an empty list.
            // Matching ignores case, so "a.JPG" and "b.Mp4" are kept.
            val imagesArray = folderImagePath.listFiles(
                FilenameFilter { _, name ->
                    if (name.toLowerCase().endsWith(".jpg")){
                        true
                    } else {
                        name.toLowerCase().endsWith(".mp4")
                    }

                } ) ?: emptyArray()
            Log.i(TAG, "We have ${imagesArray.size} images and videos in this folder")
            // The sort key is the text between the first and second underscore, compared as a
            // string: "a_9_x.jpg" comes before "a_10_x.jpg". A name without an underscore sorts last.
            val imagesArrayList = arrayListOf<File>().apply {
                this.addAll(imagesArray)
            }



            //Sort the images descending by the part of the name after the first underscore
            val sortedImages = imagesArrayList.sortedByDescending { it.name.split("_").getOrElse(1) { "" } }

            //Update the adapter
            adapter.setImageFiles(ArrayList(sortedImages))
            adapter.setImagesListener(object: ImagesAdapter.ImagesListener {
                override fun onImageClicked(imageFile: File) {
                    if (imageFile.name.toLowerCase().endsWith(".jpg")){
                        //Open the image intent
                        val uri = FileProvider.getUriForFile(
                            requireContext(),
                            requireContext().applicationContext.packageName +".provider",
                            imageFile
                        )
                        // The file is shared as a content URI from the FileProvider whose
                        // authority is the package name plus ".provider".
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.setDataAndType(uri, "image/*")
                        // Lets the receiving app read just this URI; without it the viewer cannot
                        // open the file.
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        startActivity(intent)
                    } else {
                        //Start the video intent
                        val uri = FileProvider.getUriForFile(
                            requireContext(),
                            requireContext().applicationContext.packageName +".provider",
                            imageFile
                        )
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.setDataAndType(uri, "video/mp4")
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        startActivity(intent)
                    }
                }
            })
        }
    }


}
