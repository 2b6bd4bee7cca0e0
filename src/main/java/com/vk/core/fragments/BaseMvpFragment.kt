/*
 * Forwards the fragment's lifecycle to an optional presenter. View creation is passed on after the
 * base class has run, and view and fragment destruction before it. Without a presenter the calls
 * are skipped.
 */
package com.vk.core.fragments

import android.os.Bundle
import android.view.View

/** A presenter that follows its screen's view. */
interface MvpPresenter {
    fun onViewCreated() {}
    fun onDestroyView() {}
    fun onDestroy() {}
}

/** A fragment screen driven by a presenter: it is told when the view comes and goes. */
abstract class BaseMvpFragment<P : MvpPresenter> : BaseFragment() {
    var presenter: P? = null
        private set

    fun setPresenter(presenter: P) {
        this.presenter = presenter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.onViewCreated()
    }

    override fun onDestroyView() {
        // Told before the base tears the view down, so the presenter can still reach it.
        presenter?.onDestroyView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }
}
