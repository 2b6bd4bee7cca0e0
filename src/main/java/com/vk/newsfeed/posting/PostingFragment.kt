package com.vk.newsfeed.posting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.fragments.BaseFragment

/** The posting screen in its plainest form: the community posted to and the prefilled text. */
class PostingFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            args.getString(GROUP_NAME)?.let { name -> addView(TextView(context).apply { text = name }) }
            addView(EditText(context).apply {
                setText(args.getString(TEXT))
                setSelection(args.getInt(INDEX).coerceIn(0, text.length))
            })
        }
    }

    companion object {
        const val INDEX = "index"
        const val TEXT = "text"
        const val ATTACHMENTS = "attachments"
        const val GROUP_ID = "group_id"
        const val GROUP_NAME = "group_name"
    }
}
