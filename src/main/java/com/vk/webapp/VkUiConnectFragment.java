/*
 * Extends the web app screen for apps opened through Builder, which packs the app, its id, the url
 * with an optional hash, and an extra string into the arguments. The constructor builds the
 * delegate and then the bridge from it. The base class asks for the bridge through provideBridge
 * only later, in createLayout, so the page always gets this one. createLayout adds an optional
 * loader over the web area, and onContentLoaded hides it once the base screen reports the first
 * successful load.
 */
package com.vk.webapp;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalsaza.lite.R;
import com.vk.core.dialogs.alert.VkAlertDialog;
import com.vk.dto.common.data.ApiApplication;
import com.vk.navigation.Navigator;
import com.vk.webapp.bridges.AndroidBridge;
import com.vk.webapp.bridges.UiFragmentAndroidBridge;
import com.vk.webapp.delegates.VkUiConnectFragmentDelegate;
import com.vk.webapp.loaders.ILoader;

/**
 * A web screen of one app (arg KEY_APP): its page, a loader over it until the content has loaded,
 * and the app's own delegate and bridge, made by createDelegate and createBridge.
 */
public class VkUiConnectFragment extends VkUiFragment {
    public static final String KEY_APP = "key_app";

    private VkUiConnectFragmentDelegate delegate;
    private final AndroidBridge bridge;
    private ILoader loader;
    private View toolbarContainer;

    public VkUiConnectFragment() {
        // Order matters: createBridge reads delegate, so the delegate must exist first. A subclass
        // overriding either hook runs it before its own fields are initialised.
        delegate = createDelegate();
        bridge = createBridge();
    }

    /** Opens the app's page: the url, with the hash as its fragment. */
    public static class Builder extends Navigator {
        public Builder(ApiApplication app, String url, String hash, String extra, Class<? extends VkUiConnectFragment> fragment) {
            super(fragment);
            args.putSerializable(KEY_APP, app);
            // app must be non-null, since its id is read here. The id is also stored on its own,
            // so getAppId works without the serialized app.
            args.putInt("key_application_id", app.id);
            // With a hash, the url's fragment is set to it, taken as already encoded: ".../app"
            // with hash "x=1" becomes ".../app#x=1". A null hash leaves the url unchanged.
            args.putString("key_url", hash == null ? url : Uri.parse(url).buildUpon().encodedFragment(hash).build().toString());
            args.putString("key_extra", extra);
        }
    }

    protected VkUiConnectFragmentDelegate createDelegate() {
        return new VkUiConnectFragmentDelegate(this);
    }

    protected AndroidBridge createBridge() {
        return new UiFragmentAndroidBridge(delegate);
    }

    public AndroidBridge getBridge() {
        return bridge;
    }

    @Override
    protected AndroidBridge provideBridge() {
        return bridge;
    }

    @Override
    public VkUiConnectFragmentDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(VkUiConnectFragmentDelegate delegate) {
        // Only the delegate field changes; the bridge built in the constructor from the earlier
        // delegate is not rebuilt.
        this.delegate = delegate;
    }

    /** -1: the page's own layout. */
    public int getDisplayMode() {
        return -1;
    }

    /** A fullscreen app hides the status bar. */
    public void prepareLayout() {
        // Acts only when a "fullscreen" argument is set and an activity is attached. The flag is
        // added to the whole window, and nothing here clears it.
        if (getArguments() != null && getArguments().getBoolean("fullscreen") && getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public View createLayout() {
        View view = super.createLayout();
        toolbarContainer = view.findViewById(R.id.toolbar_container);
        // The loader goes in only when a subclass supplies one and the page has not loaded yet; by
        // default createLoader gives null and nothing is added. It is added after the WebView and
        // fills the container, so it is drawn over it.
        loader = createLoader(requireContext());
        if (loader != null && !contentLoaded) {
            ((ViewGroup) view.findViewById(R.id.web_container)).addView(loader.getView(),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    public ILoader createLoader(Context context) {
        return null;
    }

    @Override
    protected void onContentLoaded() {
        super.onContentLoaded();
        if (loader != null) {
            // The loader is hidden, not removed from the container.
            loader.getView().setVisibility(View.GONE);
        }
    }

    public void setToolbarEnabled(boolean enabled) {
        // Before createLayout there is no container, and the call does nothing.
        if (toolbarContainer != null) {
            toolbarContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void closeApp() {
        finish();
    }

    /** The app's menu: close it. */
    public void showMenu() {
        // The menu has a single item. Choosing it finishes the screen through closeApp, which
        // subclasses may override.
        new VkAlertDialog.Builder(requireContext())
                .setItems(new CharSequence[]{getString(R.string.close)}, (dialog, which) -> closeApp())
                .show();
    }
}
