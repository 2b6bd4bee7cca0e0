/*
 * Wraps the preference screen built by the superclass in a toolbar layout. onCreateView inflates
 * toolbar_activity, puts the preference view into content_view, sets the toolbar title, and routes
 * navigation and menu clicks back to this fragment. Subclasses can change the title through
 * getToolbarTitleRes or getToolbarTitle, and the back action through onNavigationClick. By default
 * these give the settings string and navigateUp.
 */
package com.dalsaza.lite.general.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.dalsaza.lite.R;
import com.dalsaza.lite.ViewUtils;
import com.dalsaza.lite.fragments.MaterialPreferenceFragment;
import com.dalsaza.lite.toolbar.ToolbarHelper;

public class MaterialPreferenceToolbarFragment extends MaterialPreferenceFragment {
    protected int getToolbarTitleRes() {
        return R.string.settings;
    }

    protected String getToolbarTitle() {
        return getString(getToolbarTitleRes());
    }

    public void onNavigationClick() {
        ToolbarHelper.navigateUp(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        View frame = inflater.inflate(R.layout.toolbar_activity, container, false);
        ViewGroup contentView = frame.findViewById(R.id.content_view);
        contentView.addView(content);
        Toolbar toolbar = frame.findViewById(R.id.toolbar);
        toolbar.setTitle(getToolbarTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationClick();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Menu clicks go through onOptionsItemSelected, so subclasses handle them as
                // ordinary options items.
                return MaterialPreferenceToolbarFragment.this.onOptionsItemSelected(menuItem);
            }
        });
        ViewUtils.setNavigationIcon(toolbar, R.drawable.ic_back_arrow);
        ToolbarHelper.setup(this, toolbar);
        return frame;
    }
}
