/*
 * Unlike the library's PhotoView, this one never zooms or pans.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the zoomable image view library, whose registry is not reachable here: a plain
 * ImageView that layouts can inflate. The app only calls setImageBitmap on it.
 */
public class PhotoView extends ImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
