// Stand-in for the appkit UI library's view utilities (the library is not served): dp to pixels.
package me.grishka.appkit.utils;

import android.content.res.Resources;

public class V {
    /** Pixels of the given dp on the device's screen. */
    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
