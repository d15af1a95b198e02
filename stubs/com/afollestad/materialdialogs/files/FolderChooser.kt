// Stand-in for material-dialogs' "files" module, which is not served for core 2.0.0: a folder
// chooser on core's list dialog. It lists the folders of the current directory (and ".." for the
// parent), opens one on a tap, can create one, and hands the chosen folder to selection.
package com.afollestad.materialdialogs.files

import android.support.annotation.StringRes
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.utils.getDrawable
import com.evronor.rxdocumenter.R
import java.io.File

typealias FolderCallback = ((dialog: MaterialDialog, folder: File) -> Unit)?

fun MaterialDialog.folderChooser(
    initialDirectory: File,
    @StringRes emptyTextRes: Int,
    allowFolderCreation: Boolean = false,
    @StringRes createFolderRes: Int = 0,
    selection: FolderCallback = null
): MaterialDialog {
    val adapter = FolderAdapter(this, emptyTextRes)
    adapter.open(initialDirectory)
    customListAdapter(adapter)
    // The chooser stays open while the user creates folders; each button closes it by itself.
    noAutoDismiss()
    positiveButton(text = "Select") {
        selection?.invoke(it, adapter.directory)
        it.dismiss()
    }
    if (allowFolderCreation) {
        neutralButton(createFolderRes) {
            val name = EditText(windowContext)
            MaterialDialog(windowContext).title(createFolderRes).customView(view = name)
                .positiveButton(android.R.string.ok) {
                    File(adapter.directory, name.text.toString().trim()).mkdirs()
                    adapter.open(adapter.directory)
                }
                .show()
        }
    }
    return this
}

private class FolderAdapter(
    private val dialog: MaterialDialog,
    @StringRes private val emptyTextRes: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var directory: File
        private set

    /** The parent first, then the sub-folders; null stands for the empty text. */
    private var rows = listOf<File?>()

    fun open(folder: File) {
        directory = folder
        dialog.title(text = folder.name)
        val folders = folder.listFiles { file -> file.isDirectory }.orEmpty().sortedBy { it.name.lowercase() }
        rows = listOfNotNull(folder.parentFile) + folders.ifEmpty { listOf(null) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            setPadding(48, 32, 48, 32)
            compoundDrawablePadding = 24
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val folder = rows[position]
        (holder.itemView as TextView).apply {
            text = when (folder) {
                null -> context.getString(emptyTextRes)
                directory.parentFile -> ".."
                else -> folder.name
            }
            val icon = if (folder == null) null else getDrawable(context, res = R.drawable.ic_folder)
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            setOnClickListener { folder?.let { open(it) } }
        }
    }
}
