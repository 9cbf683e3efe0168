// Stand-in for the AppBrain SDK (not served by a registry here): the ad network is not rebuilt.
package com.appbrain;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner that stays empty. */
public class AppBrainBanner extends FrameLayout {

    public AppBrainBanner(Context context) {
        super(context);
    }
}
