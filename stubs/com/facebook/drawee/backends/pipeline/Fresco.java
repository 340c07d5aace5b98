// Stand-in for com.facebook.drawee.backends.pipeline.Fresco (Facebook's Fresco image library).
// Real Fresco needs its native libraries, which cannot be loaded under Robolectric, and the only
// user of Fresco here, the ImageViewer stand-in, loads its images with Glide. So initialize()
// has nothing to set up and only notes the call.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.util.Log;

public class Fresco {

    public static void initialize(Context context) {
        Log.d("Fresco", "initialize: stand-in, nothing to set up");
    }
}
