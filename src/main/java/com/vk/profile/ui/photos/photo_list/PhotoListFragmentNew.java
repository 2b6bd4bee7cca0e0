/*
 * Runs the shared photo-album screen: a three-column grid whose RecyclerView joins the subclass's
 * header items with a PhotoListAdapter, paged by PaginationHelper with the subclass's presenter as
 * the data source. The presenter reports back through onPhotosLoaded, onAlbumDeleted and
 * onLoadError, and a reload clears the adapter first. An RxBus subscription made in onCreate
 * appends photos from finished uploads to this album and is disposed in onDestroy. The lifecycle
 * order matters: paginatedView is built in onCreateView, the paginator in onViewCreated, and the
 * menu in onViewStateRestored once toolbar is set.
 */
package com.vk.profile.ui.photos.photo_list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsaza.lite.R;
import com.dalsaza.lite.auth.VKAccountManager;
import com.dalsaza.lite.upload.Upload;
import com.vk.bridges.PostsBridgeProvider;
import com.vk.core.fragments.BaseFragment;
import com.vk.core.util.ToastUtils;
import com.vk.dto.photo.Photo;
import com.vk.extensions.ToolbarExtKt;
import com.vk.lists.PaginationHelper;
import com.vk.profile.adapter.HeaderItemsAdapter;
import com.vk.profile.ui.AnimationPaginatedView;
import com.vk.profile.ui.photos.PhotoListAdapter;
import com.vk.profile.ui.photos.PhotoUploadExtraParams;

import java.util.List;

import common.rx.bus.RxBus;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;

/**
 * A grid of photos under the album's header items, paged by the presenter. Photos uploaded to
 * this album are added as their upload ends.
 */
public abstract class PhotoListFragmentNew extends BaseFragment implements PhotoListFragmentPresenter.View {
    /** Told of the shown photos while a photo viewer is open over them. */
    public interface ImageViewerListener {
        /**
         * Receives the adapter's live list after every change to it.
         */
        void updatePhotos(List<? extends Photo> photos);
    }

    /**
     * Assigned in onViewCreated; updateTitle checks for null because it may run before that.
     */
    protected Toolbar toolbar;
    /**
     * Its item count decides how many leading grid positions span all three columns.
     */
    protected final HeaderItemsAdapter headerAdapter = new HeaderItemsAdapter();
    protected AnimationPaginatedView paginatedView;
    /**
     * Stays null if no view was ever created, which onDestroy allows for.
     */
    protected PaginationHelper paginationHelper;
    protected ImageViewerListener imageViewerListener;
    /**
     * Created lazily; always read it through getPhotosAdapter.
     */
    private PhotoListAdapter photosAdapter;
    private Disposable uploads;


    /**
     * Must return the same presenter on every call, because uid, album and paging state live on
     * it.
     */
    public abstract PhotoListFragmentPresenter getPresenter();

    public PhotoListAdapter getPhotosAdapter() {
        if (photosAdapter == null) {
            photosAdapter = new PhotoListAdapter(photo -> {
                // A tap opens the tapped photo through the posts bridge in the current activity.
                PostsBridgeProvider.get().forPhoto(photo).open(getActivity());
                return Unit.INSTANCE;
            }, photos -> {
                // The list is forwarded only while a viewer listener is set.
                if (imageViewerListener != null) imageViewerListener.updatePhotos(photos);
                return Unit.INSTANCE;
            });
        }
        return photosAdapter;
    }

    public abstract void createHeaderItems();

    public AnimationPaginatedView createPaginatedView() {
        return new AnimationPaginatedView(requireActivity());
    }

    public boolean isSearchEnabled() {
        return true;
    }

    public boolean isListEmpty() {
        return getPhotosAdapter().getItemCount() == 0;
    }

    public boolean isEmpty() {
        return isListEmpty();
    }

    public boolean canGoBack() {
        return true;
    }

    public void clear() {
        getPhotosAdapter().clear();
    }

    /**
     * Hook for subclasses. It gets the first changed position inside the photos adapter (0 after a
     * full change), not counting header items.
     */
    public void onItemRangeChanged(int positionStart) {
    }

    /**
     * Appends at the end, then refreshes the header items.
     */
    public void onPhotoAdded(Photo photo) {
        getPhotosAdapter().addPhoto(photo);
        updateHeader();
    }

    public PaginationHelper.Builder createPaginatorBuilder() {
        return paginatorBuilder();
    }

    public com.vk.lists.PaginationHelper.PaginationBuilder paginatorBuilder() {
        // The presenter serves as the data source, so every page request goes to its loadNext and
        // reload.
        return new PaginationHelper.PaginationBuilder(getPresenter());
    }

    public void updateHeader() {
        headerAdapter.notifyDataSetChanged();
    }

    public void updateTitle() {
        // Reads the presenter's lateinit album, which throws if the album has not been set yet.
        if (toolbar != null) toolbar.setTitle(getPresenter().album.getTitle());
    }

    public void updateAlbumInfo() {
        updateHeader();
        updateTitle();
    }

    public void resetState() {
        // Scrolls back to position 0, the first header item when headers are present.
        paginatedView.getRecyclerView().scrollToPosition(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Uses the "uid" argument if there is one; otherwise, even with no arguments at all, it
        // uses the signed-in user's uid.
        getPresenter().setUid(args != null ? args.getInt("uid", VKAccountManager.getCurrent().getUid()) : VKAccountManager.getCurrent().getUid());
        uploads = RxBus.getInstance().getEvents().subscribe(event -> {
            // The bus carries other events too, and those are ignored.
            if (!(event instanceof Upload.Done)) return;
            Upload.Done done = (Upload.Done) event;
            Object extra = done.getTask().getExtraParams();
            // Only uploads whose extra params are PhotoUploadExtraParams for this album's id
            // count. Each photo raises the album size by one before it is appended, so 3 uploaded
            // photos add 3 and appear in upload order.
            if (extra instanceof PhotoUploadExtraParams && ((PhotoUploadExtraParams) extra).getAlbum().getId() == getPresenter().album.getId()) {
                for (Photo photo : done.getPhotos()) {
                    getPresenter().album.setSize(getPresenter().album.getSize() + 1);
                    onPhotoAdded(photo);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_list_fragment, container, false);
        // Subclasses may supply their own paginated view by overriding createPaginatedView.
        paginatedView = createPaginatedView();
        ((ViewGroup) view.findViewById(R.id.photo_list_container)).addView(paginatedView);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with 2 header items, positions 0 and 1 take all 3 columns and every
                // later position takes one, so photos fill rows of three.
                return position < headerAdapter.getItemCount() ? 3 : 1;
            }
        });
        RecyclerView recycler = paginatedView.getRecyclerView();
        recycler.setLayoutManager(layoutManager);
        // Headers come first in the ConcatAdapter, which the span lookup above relies on.
        recycler.setAdapter(new ConcatAdapter(headerAdapter, getPhotosAdapter()));
        // Positions reported here belong to the photos adapter alone, so they exclude the header
        // items.
        getPhotosAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                PhotoListFragmentNew.this.onItemRangeChanged(0);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                PhotoListFragmentNew.this.onItemRangeChanged(positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                PhotoListFragmentNew.this.onItemRangeChanged(positionStart);
            }
        });
        // Header items are created after the concatenated adapter is attached.
        createHeaderItems();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        ToolbarExtKt.setBackNavigation(toolbar, this, () -> {
            finish();
            return Unit.INSTANCE;
        });
        // Built here because it needs paginatedView from onCreateView and runs after the toolbar
        // setup.
        paginationHelper = createPaginatorBuilder().build(paginatedView);
    }

    /** The menu is built on the screen's own toolbar once the subclass has set it up. */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onViewCreated has set toolbar. The menu goes onto this screen's toolbar, and
        // its clicks are routed to onOptionsItemSelected.
        onCreateOptionsMenu(toolbar.getMenu(), new MenuInflater(requireContext()));
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    @Override
    public void onPhotosLoaded(List<? extends Photo> photos, boolean reload) {
        // A reload empties the list before the first page is appended.
        if (reload) clear();
        getPhotosAdapter().addAll(photos);
    }

    @Override
    public void onAlbumDeleted() {
        finish();
    }

    @Override
    public void onLoadError(Throwable error) {
        // String.valueOf keeps a null message from failing; the toast then shows "null".
        ToastUtils.showMessage(String.valueOf(error.getMessage()));
    }

    @Override
    public void onDestroy() {
        // uploads was set in onCreate, so it is never null by the time onDestroy runs.
        uploads.dispose();
        if (paginationHelper != null) paginationHelper.release();
        super.onDestroy();
    }
}
