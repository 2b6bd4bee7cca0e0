/*
 * Builder gathers the title resource, content view, sheet behaviour flags, listeners, one optional
 * action and a stats screen. build() turns them into a BottomSheetDialog and shows it at once. The
 * returned object keeps the dialog, the action button (null without an action) and a tracking
 * screen made from the stats screen (null without one). Callers dismiss through it or reach the
 * dialog directly.
 */
package com.vk.core.dialogs.bottomsheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.vk.core.ui.tracking.UiTrackingScreen
import com.vk.core.util.Screen
import com.vk.stat.scheme.SchemeStat

/** A modal bottom sheet: a title, a content view and an optional action button below it. */
class ModalBottomSheet private constructor(
    val dialog: BottomSheetDialog,
    private val actionButton: View?,
    val trackingScreen: UiTrackingScreen?
) {
    fun getActionButton(): View? = actionButton

    fun dismiss() = dialog.dismiss()

    /** Collects the sheet's parts; build() shows the sheet. */
    class Builder(private val activity: Activity) {
        // 0 means no title; build adds the title row only for a non-zero resource.
        private var title = 0
        private var view: View? = null
        private var fitToContents = false
        private var skipCollapsed = false
        private var onCancel: (() -> Unit)? = null
        private var onDismiss: (() -> Unit)? = null
        private var onViewCreated: (() -> Unit)? = null
        // Holds at most one action; a second setAction replaces the first.
        private var action: Pair<String, () -> Unit>? = null
        private var screen: SchemeStat.EventScreen? = null

        fun setTitle(title: Int) = apply { this.title = title }
        fun setView(view: View) = apply { this.view = view }
        /** The sheet's expanded height follows its content. */
        fun setContentSnapStrategy() = apply { fitToContents = true }
        fun setOnCancelListener(listener: () -> Unit) = apply { onCancel = listener }
        fun setOnDismissListener(listener: () -> Unit) = apply { onDismiss = listener }
        fun setOnViewCreated(listener: () -> Unit) = apply { onViewCreated = listener }
        fun setSkipCollapsed(skip: Boolean) = apply { skipCollapsed = skip }
        fun setAction(text: String, listener: () -> Unit) = apply { action = text to listener }
        fun setSchemeStatSendWidget(screen: SchemeStat.EventScreen) = apply { this.screen = screen }

        fun build(): ModalBottomSheet {
            val dialog = BottomSheetDialog(activity)
            val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            val padding = Screen.dp(16)
            if (title != 0) content.addView(TextView(activity).apply {
                setText(title)
                textSize = 18f
                setPadding(padding, padding, padding, padding)
            })
            // Weight 1 with zero height lets the content take whatever height the title and button
            // leave.
            view?.let { content.addView(it, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f)) }
            val button = action?.let { (text, listener) ->
                Button(activity).apply {
                    this.text = text
                    setOnClickListener { listener() }
                }.also { content.addView(it, MATCH_PARENT, WRAP_CONTENT) }
            }
            dialog.setContentView(content)
            dialog.behavior.isFitToContents = fitToContents
            dialog.behavior.skipCollapsed = skipCollapsed
            // With skipCollapsed the sheet opens fully expanded instead of at its collapsed
            // height.
            if (skipCollapsed) dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // A dialog's cancel, from a back press or an outside tap, goes on to dismiss it, so a
            // cancelled sheet runs both listeners, cancel first.
            dialog.setOnCancelListener { onCancel?.invoke() }
            dialog.setOnDismissListener { onDismiss?.invoke() }
            dialog.show()
            // Runs after show, so the callback finds the content attached to the shown dialog.
            onViewCreated?.invoke()
            // The tracking screen is built only when setSchemeStatSendWidget supplied a screen.
            return ModalBottomSheet(dialog, button, screen?.let { UiTrackingScreen(it) })
        }
    }
}
