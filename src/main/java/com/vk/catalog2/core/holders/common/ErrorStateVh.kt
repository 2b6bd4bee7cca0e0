/*
 * Builds, in code, a centered vertical column with the network error text and a retry button; the
 * creator supplies the screen's state holder and the retry action.
 */
package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.catalog2.core.holders.containers.SwitchCatalogVhStateLoading

/** The load error with a retry button, which shows loading and runs retry. */
class ErrorStateVh(private val states: CatalogStatesViewHolder, private val retry: () -> Unit) : CatalogViewHolder {
    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply { setText(R.string.vk_common_network_error) })
            addView(Button(context).apply {
                setText(R.string.retry)
                setOnClickListener {
                    // Loading is set first, so the progress view is up while retry runs, and a
                    // result that retry delivers at once is not then overwritten by this state.
                    states.setState(SwitchCatalogVhStateLoading)
                    retry()
                }
            })
        }
    }
}
