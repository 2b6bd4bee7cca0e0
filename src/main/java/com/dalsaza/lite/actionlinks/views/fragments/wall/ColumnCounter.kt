package com.dalsaza.lite.actionlinks.views.fragments.wall

import android.view.View
import com.vk.core.util.Screen
import com.vk.lists.AbstractPaginatedView

internal class ColumnCounter(private val contentView: View) : AbstractPaginatedView.ColumnCountProvider {
  /**
   * The argument is ignored. For example, a 400dp-wide view gives 2 columns.
   */
  override fun getColumnCount(width: Int): Int {
    val minWallCardWidth = Screen.dp(180)
    // Always at least one column, even when the view is narrower than a card
    return (contentView.width / minWallCardWidth).let { if (it == 0) 1 else it }
  }
}
