// Stand-in for Glide's ObjectKey: a cache key; nothing is cached here.
package com.bumptech.glide.signature;

public class ObjectKey {

    public ObjectKey(Object key) {
    }
}
