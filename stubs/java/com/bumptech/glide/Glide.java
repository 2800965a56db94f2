// Stand-in for Glide's entry point: Glide.with(context).asBitmap() starts a bitmap request.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.request.RequestBuilder;

public class Glide {

    private final Context context;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public RequestBuilder asBitmap() {
        return new RequestBuilder(context);
    }
}
