// Stand-in for Glide's BitmapTransformation: turns a bitmap into a new one for a target width and height.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapTransformation {

    public abstract Bitmap transform(Bitmap source, int width, int height);
}
