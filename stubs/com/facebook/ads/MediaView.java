/*
 * Stand-in for Facebook's Audience Network SDK in this project: the place of a native ad's image
 * or video, left empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
