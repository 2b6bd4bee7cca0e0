/*
 * Builds and shows a modal bottom sheet that holds a paginated linear list, with a presenter
 * driving the content. Call setTitle, setSelectionTitle and setPresenter before show(), because
 * show() reads them when it builds the sheet. If the presenter reports it is already open, show()
 * calls reopen instead of building a second sheet. Cancelling or dismissing the sheet, and calling
 * dismiss(), each pass null to the presenter's dismissListener.
 */
package com.dalsaza.lite.actionlinks.views.fragments.show

import android.content.Context
import androidx.recyclerview.widget.DefaultItemAnimator
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.dialogs.snackbar.VkSnackbar
import com.vk.core.util.Screen
import com.vk.core.util.toActivity
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.RecyclerPaginatedView
import com.vk.stat.scheme.SchemeStat
import com.dalsaza.lite.ViewUtils

class ShowCollectionView(override val context: Context) : ShowCollectionContract {
  companion object {
    private val TAG = ShowCollectionView::class.java.simpleName
  }

  /**
   * Created inside show() when a new sheet is built; reading it before that throws
   * UninitializedPropertyAccessException.
   */
  lateinit var recycler: RecyclerPaginatedView

  var presenter: ShowCollectionPresenter? = null
    private set
  private var sheet: ModalBottomSheet? = null

  /**
   * String resource id used as the action button label; it is only read when the presenter is
   * selectable.
   */
  var selectionTitle: Int = 0
    private set
  var title: Int = 0
    private set

  fun showSnackbar(text: String) {
    // If there is no sheet or its dialog has no window, the message is dropped without any error.
    val window = sheet?.dialog?.window ?: return
    with(VkSnackbar.Builder(context)) {
      setText(text)
      show(window)
    }
  }

  override fun show() {
    if (presenter?.isOpened() == true) {
      presenter?.reopen()
    } else {
      // When the context does not resolve to an activity, nothing is built or shown.
      val activity = context.toActivity() ?: return
      recycler = RecyclerPaginatedView(activity).also {
        it.recyclerView.itemAnimator = DefaultItemAnimator()
        it.setType(AbstractPaginatedView.LayoutType.LINEAR).bind()
        it.minimumHeight = Screen.displayHeight()
      }
      ModalBottomSheet.Builder(activity).run {
        setTitle(title)
        setView(recycler)
        setContentSnapStrategy()
        setOnCancelListener { presenter?.dismissListener?.onDismiss(null) }
        setOnDismissListener { presenter?.dismissListener?.onDismiss(null) }
        // The presenter gets the recycler only after the sheet has created its view.
        setOnViewCreated { presenter?.bindRecycler(recycler) }
        // In portrait the sheet skips the collapsed state.
        if (!Screen.isLandscape(context)) {
          setSkipCollapsed(true)
        }
        // Only selectable presenters get an action button, which triggers onSelectionClicked.
        if (presenter?.isSelectable() == true) {
          setAction(context.getString(selectionTitle)) { presenter?.onSelectionClicked() }
        }
        setSchemeStatSendWidget(SchemeStat.EventScreen.LIVE_ATTACH_ACTION_LINK_LIST)
        sheet = build()
      }
      if (presenter?.isSelectable() == true) {
        // Nothing is selected yet, so the action starts disabled
        ViewUtils.post { setActionEnabled(false) }
      }
    }
  }

  /**
   * A disabled button stays visible but is dimmed to half alpha and ignores clicks.
   */
  override fun setActionEnabled(enabled: Boolean) {
    if (enabled) {
      sheet?.getActionButton()?.let { it.isClickable = true }
      sheet?.getActionButton()?.let { it.alpha = 1f }
    } else {
      sheet?.getActionButton()?.let { it.isClickable = false }
      sheet?.getActionButton()?.let { it.alpha = 0.5f }
    }
  }

  override fun dismiss() {
    sheet?.dismiss()
    presenter?.dismissListener?.onDismiss(null)
  }

  override fun showError(error: Int) {
    showSnackbar(context.getString(error))
  }

  override fun setTitle(title: Int) {
    this.title = title
  }

  override fun setPresenter(presenter: ShowCollectionPresenter) {
    this.presenter = presenter
  }

  override fun setSelectionTitle(selectionTitle: Int) {
    this.selectionTitle = selectionTitle
  }
}
