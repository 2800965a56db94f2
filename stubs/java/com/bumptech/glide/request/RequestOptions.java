// Stand-in for Glide's RequestOptions: holds the transformations a request applies, in order.
package com.bumptech.glide.request;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RequestOptions {

    BitmapTransformation[] transformations = {};

    public RequestOptions transform(BitmapTransformation... transformations) {
        this.transformations = transformations;
        return this;
    }
}
