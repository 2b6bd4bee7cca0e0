// Stand-in for the appkit UI library's base fragment (the library is not served): keeps the width
// the fragment has on screen, in dp, in screenWidthDp.
package me.grishka.appkit.fragments;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class AppKitFragment extends Fragment {
    /** Screen width in dp. */
    public int screenWidthDp;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenWidthDp = newConfig.screenWidthDp;
    }
}
