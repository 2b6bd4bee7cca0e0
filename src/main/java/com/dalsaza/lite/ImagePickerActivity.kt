package com.dalsaza.lite

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Picks images from the device's Pictures folder: one ("file") or several ("files", after Done),
 * returned as file paths.
 */
class ImagePickerActivity : AppCompatActivity() {
    class Builder {
        private val intent = Intent()

        fun setMultiSelect(multiSelect: Boolean) = apply { intent.putExtra(KEY_MULTI, multiSelect) }

        fun setSelectionType(type: Int) = apply { intent.putExtra(KEY_TYPE, type) }

        fun startForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(intent).setClass(fragment.requireContext(), ImagePickerActivity::class.java), requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val multi = intent.getBooleanExtra(KEY_MULTI, false)
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val files = dir.listFiles { f: File -> f.isFile && f.extension.lowercase() in IMAGE_TYPES }.orEmpty().sortedBy { it.name }
        val list = ListView(this)
        list.choiceMode = if (multi) ListView.CHOICE_MODE_MULTIPLE else ListView.CHOICE_MODE_NONE
        list.adapter = ArrayAdapter(this, if (multi) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_1, files.map { it.name })
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        if (multi) {
            val done = Button(this)
            done.setText(R.string.done)
            done.setOnClickListener {
                val checked = list.checkedItemPositions
                val paths = ArrayList(files.indices.filter { checked[it] }.map { files[it].absolutePath })
                if (paths.isNotEmpty()) setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("files", paths))
                finish()
            }
            layout.addView(done)
        } else {
            list.setOnItemClickListener { _, _, position, _ ->
                setResult(Activity.RESULT_OK, Intent().putExtra("file", files[position].absolutePath))
                finish()
            }
        }
        layout.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(layout)
    }

    companion object {
        private const val KEY_MULTI = "multi_select"
        private const val KEY_TYPE = "selection_type"
        private val IMAGE_TYPES = setOf("jpg", "jpeg", "png", "webp", "gif")

        @JvmStatic
        fun builder() = Builder()
    }
}
