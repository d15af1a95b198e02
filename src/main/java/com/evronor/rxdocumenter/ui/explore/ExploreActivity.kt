/*
 * Hosts the explore screens in one frame: the folder list comes first, and clicking a folder swaps
 * in that folder's image list. Folder clicks arrive through the folder fragment's listener and go
 * to show, which replaces the frame's content. A tagged show also records a back-stack entry. The
 * toolbar's up arrow calls onBackPressed, so it pops back to the folder list or leaves the
 * activity.
 */
package com.evronor.rxdocumenter.ui.explore

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.evronor.rxdocumenter.R
import java.io.File

class ExploreActivity : AppCompatActivity(), ExploreFolderFragment.ExploreFolderListener {

    override fun onFolderClicked(folder: File, isOthers: Boolean) {
        // The tag puts this screen on the back stack, so Back returns to the folder list.
        show(ExploreImagesFragment.instantiate(folder, isOthers), "ExploreImagesFragment")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_explore)

        setSupportActionBar(findViewById(R.id.toolbar_image))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_image)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)

        // Untagged, so the folder list is the root screen with no back-stack entry; Back from it
        // leaves the activity. A rebuilt screen keeps the fragments it restored.
        if (savedInstanceState == null) {
            show(ExploreFolderFragment.instantiate())
        }



    }

    /**
     * The empty default tag means no back-stack entry is added, and a tag of only spaces counts as
     * empty too.
     */
    private fun show(fragment: Fragment, tag: String = "") {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frame_explore, fragment, tag)

        if(tag.isNotBlank()) {
            fragmentTransaction.addToBackStack(tag)
        }

        fragmentTransaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        //This is the back button
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }

        return true
    }

}
