// Stand-in for the appkit UI library's base fragment (the library is not served): keeps the width
// the fragment has on screen, in dp, in J.
package me.grishka.appkit.fragments;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class AppKitFragment extends Fragment {
    /** Screen width in dp. */
    public int J;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        J = context.getResources().getConfiguration().screenWidthDp;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        J = newConfig.screenWidthDp;
    }
}
