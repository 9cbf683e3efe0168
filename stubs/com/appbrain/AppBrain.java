// Stand-in for the AppBrain SDK (not served by a registry here): the ad network is not rebuilt.
package com.appbrain;

import android.content.Context;

public class AppBrain {

    /** Nothing to start: the stand-in network never fills an ad. */
    public static void init(Context context) {
    }
}
