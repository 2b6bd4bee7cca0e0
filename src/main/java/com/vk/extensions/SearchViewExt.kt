/*
 * View lookup, visibility and link helpers. Lookups return null when no view has the id, and then
 * no listener is set.
 */
package com.vk.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

/** The view with the id under the given one, taking the click action when one is given. */
fun <T : View> findView(view: View, id: Int, onClick: (() -> Unit)? = null): T? =
    view.findViewById<T>(id)?.apply { if (onClick != null) setOnClickListener { onClick() } }

fun View.findView(id: Int): View? = findViewById(id)

fun View.findViewWithClick(id: Int, onClick: (View) -> Any?): View? =
    findViewById<View>(id)?.apply { setOnClickListener { onClick(it) } }

fun View.setVisibleOnUi() {
    visibility = View.VISIBLE
}

fun View.setInvisibleOnUi() {
    visibility = View.INVISIBLE
}

fun View.setGoneOnUi() {
    visibility = View.GONE
}

/** Opens the link with whatever handles it. */
fun String.launch(context: Context, trackCode: String? = null) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(this))
    // The track code rides along as the "track_code" extra only when given.
    if (trackCode != null) intent.putExtra("track_code", trackCode)
    // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity; with no app to handle
    // the link, startActivity throws ActivityNotFoundException.
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
