// Stand-in for com.facebook.drawee.backends.pipeline.Fresco (Facebook's Fresco image library).
// Real Fresco 1.13.0 cannot initialise under Robolectric (its SoLoader.init fails: the app has no
// native library folder there), and the only user of Fresco here, the ImageViewer stand-in, loads
// its images with Glide. So initialize() has nothing to set up and only notes the call.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.util.Log;

public class Fresco {

    public static void initialize(Context context) {
        Log.d("Fresco", "initialize: stand-in, nothing to set up");
    }
}
