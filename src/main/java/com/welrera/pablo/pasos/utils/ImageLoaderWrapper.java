package com.welrera.pablo.pasos.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Da el ImageLoader de Universal Image Loader, configurado e inicializado la primera vez que se pide.
 */
public class ImageLoaderWrapper {

    private ImageLoaderWrapper() {
    }

    /**
     * The configuration is built from the application context, so no activity is kept alive by
     * it. Images are cached in memory and on disk, and the EXIF orientation of each is applied.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader.init(config);
        }
        return imageLoader;
    }
}
