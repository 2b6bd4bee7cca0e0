package com.vk.profile.ui.community

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.profile.adapter.inner.NarrativesProfileAdapter
import com.vk.profile.adapter.items.NarrativeProfileItem
import com.vk.dto.stories.model.StoryEntry
import com.vk.profile.data.cover.model.CommunityCoverModel
import com.vk.profile.ui.cover.CoverDialog
import com.vk.profile.ui.cover.CoverViewPager
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.data.Groups
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.di.CommunityFragmentUiScope
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.adapter.items.textRow
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.ui.header.CommunityHeaderView
import com.vk.profile.ui.photos.photo_list.PhotoAlbumFragment
import com.vk.profile.view.ProfileStoriesView

/**
 * A community's page: header with its live cover (a tap opens it full screen), the narratives
 * row, photo albums and addresses nearest first; the toolbar fades in as the header scrolls away.
 */
class CommunityFragment : BaseProfileFragment<ExtendedCommunityProfile, CommunityPresenter>() {
    class Builder(groupId: Int) : Navigator(CommunityFragment::class.java) {
        init {
            args.putInt(NavigatorKeys.ID, groupId)
        }
    }

    private var header: CommunityHeaderView.RowHeader? = null
    private var coverPager: CoverViewPager? = null
    private var coverDialog: CoverDialog? = null
    private var addressesView: CommunityAddressesView? = null

    override fun createPresenter() = CommunityPresenter(this, listCallback)

    override fun createStoriesView() = ProfileStoriesView(requireContext())

    override fun bindProfile(profile: ExtendedCommunityProfile) {
        this.profile = profile
        Groups.setGroupAdmin(profile.id, profile.isAdmin)
        setTitle(profile.name)
        val context = requireContext()
        val header = CommunityHeaderView.RowHeader(context).apply { bind(profile) }
        this.header = header
        if (profile.coverItems.isNotEmpty()) bindCover(header, profile)
        val items = ArrayList<BaseInfoItem>()
        items.add(ViewInfoItem(header))
        profile.narratives?.takeIf { it.isNotEmpty() }?.let { narratives ->
            val adapter = NarrativesProfileAdapter(0, narratives)
            adapter.dataSet.setItems(narratives.map { NarrativeProfileItem(it) })
            items.add(ViewInfoItem(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                this.adapter = adapter
            }))
        }
        profile.photos?.takeIf { it.isNotEmpty() }?.let { albums ->
            items.add(ViewInfoItem(sectionTitle(getString(R.string.community_albums, profile.photosCounter))))
            albums.forEach { album ->
                items.add(ViewInfoItem(textRow(context).apply {
                    text = album.title
                    setOnClickListener { PhotoAlbumFragment.PhotoAlbumNavigator(-profile.id, album).withSource("community").open(activity) }
                }))
            }
        }
        if (profile.addressesCount > 0) {
            addressesView?.release()
            val addresses = CommunityAddressesView(context, profile.id)
            addressesView = addresses
            items.add(ViewInfoItem(addresses))
            addresses.load()
        }
        adapterDataSet.setItems(items)
        val parallax = presenter.parallax ?: CommunityParallax(CommunityFragmentUiScope(this, contentBoundsController), false)
        presenter.parallax = parallax
        parallax.setHeaderView(header)
    }

    /** The live cover plays in the header; a tap on it opens it over the whole window. */
    private fun bindCover(header: CommunityHeaderView.RowHeader, profile: ExtendedCommunityProfile) {
        presenter.coverModel?.release()
        val model = CommunityCoverModel(profile.coverItems.map { StoryEntry.parseCover(it) })
        presenter.coverModel = model
        val pager = CoverViewPager(requireContext())
        header.coverContainer.addView(pager, 0, FrameLayout.LayoutParams(-1, -1))
        model.syncPager(pager)
        if (isResumed) pager.resume()
        pager.setTapListener {
            coverDialog = CoverDialog(pager, requireActivity(), header.overlay, presenter, view?.findViewById(R.id.profile_tabs))
                .apply { setOnDismissCallback { coverDialog = null } }
        }
        coverPager = pager
    }

    override fun onResume() {
        super.onResume()
        if (coverDialog == null) coverPager?.resume()
    }

    override fun onPause() {
        coverPager?.pause()
        super.onPause()
    }

    override fun onBackPressed(): Boolean {
        val dialog = coverDialog ?: return false
        dialog.dismiss()
        return true
    }

    private fun sectionTitle(text: String) = textRow(requireContext(), 13f).apply {
        this.text = text
        setTextColor(0xFF818C99.toInt())
    }

    override fun onDestroyView() {
        presenter.release()
        addressesView?.release()
        super.onDestroyView()
    }
}
