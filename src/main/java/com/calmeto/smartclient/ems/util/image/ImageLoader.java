/*
 * Keeps a Context and starts a new ImageLoadTask for each load call, passing it the URL, the
 * target view and the fallback resource.
 */
package com.calmeto.smartclient.ems.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.calmeto.smartclient.ems.imageloader.ImageLoadTask;

/**
 * 图片加载：内存缓存、磁盘缓存、网络，失败时显示 fallbackRes
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void load(String url, ImageView view, int fallbackRes) {
        new ImageLoadTask(context).execute(url, view, fallbackRes);
    }
}
