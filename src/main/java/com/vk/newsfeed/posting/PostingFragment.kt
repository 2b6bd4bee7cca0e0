/*
 * Builds a text box and a post button inside the SimpleScreenFragment's content. The box starts
 * with the "text" argument, and the button sends a WallPost to the wall of "owner_id". On success
 * a toast shows and the screen finishes; on error the throwable is shown as a toast. Builder fills
 * in "owner_id", so that go opens this screen.
 */
package com.vk.newsfeed.posting

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.dalsaza.lite.R
import com.vk.api.base.ThrowableExt
import com.vk.api.wall.WallPost
import com.vk.core.fragments.SimpleScreenFragment
import com.vk.core.util.ToastUtils
import com.vk.navigation.Navigator

/** Writes a post on an owner's wall (argument "owner_id"). */
class PostingFragment : SimpleScreenFragment() {
    override fun screenTitle(): CharSequence = getString(R.string.profile_write_own)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = EditText(requireContext()).apply {
            setHint(R.string.profile_write_own)
            // A missing "text" argument reads as null, which leaves the box empty.
            setText(requireArguments().getString("text"))
        }
        // -1 and -2 give the box the full width and a wrapped height.
        content.addView(text, -1, -2)
        content.addView(Button(requireContext()).apply {
            setText(R.string.profile_post)
            setOnClickListener {
                // The text is read when the button is tapped, and every tap sends a new request; a
                // missing owner_id reads as 0.
                WallPost(requireArguments().getInt("owner_id"), text.text.toString()).toUiObservable().subscribe({
                    ToastUtils.showToast(R.string.profile_posted)
                    finish()
                }, { ThrowableExt.toast(it) })
            }
        }, -2, -2)
    }

    class Builder(ownerId: Int) : Navigator(PostingFragment::class.java) {
        init {
            args.putInt("owner_id", ownerId)
        }
    }
}
