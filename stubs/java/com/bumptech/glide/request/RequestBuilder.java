// Stand-in for Glide's RequestBuilder: off the main thread it decodes a drawable resource, a Drawable or an image
// fetched from a URL, applies the transformations at the bitmap's own size and hands the Bitmap to the target on the
// main thread. A failed load calls nothing.
package com.bumptech.glide.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;
import java.net.URL;

public class RequestBuilder {

    private final Context context;
    private Object model;
    private BitmapTransformation[] transformations = {};

    public RequestBuilder(Context context) {
        this.context = context;
    }

    /** A drawable resource id, a Drawable or an image URL. */
    public RequestBuilder load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder signature(ObjectKey key) {
        return this;
    }

    public RequestBuilder apply(RequestOptions options) {
        transformations = options.transformations;
        return this;
    }

    public void into(CustomTarget<Bitmap> target) {
        new Thread(() -> {
            try {
                Bitmap bitmap = decode();
                int width = bitmap.getWidth(), height = bitmap.getHeight();
                for (BitmapTransformation transformation : transformations) {
                    bitmap = transformation.transform(bitmap, width, height);
                }
                Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(() -> target.onResourceReady(result, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private Bitmap decode() throws Exception {
        if (model instanceof String) {
            try (InputStream in = new URL((String) model).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        }
        Drawable drawable = model instanceof Integer ? context.getDrawable((Integer) model) : (Drawable) model;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
