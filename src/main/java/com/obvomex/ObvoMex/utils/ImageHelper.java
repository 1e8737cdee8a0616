package com.obvomex.ObvoMex.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;

/**
 * Loads remote images into views (Universal Image Loader), with the app's placeholders.
 */
public class ImageHelper {

    private static ImageLoader loader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(AppDelegate.getAppContext()).build());
        }
        return loader;
    }

    private static DisplayImageOptions options(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static void displayDefaultImage(String url, ImageView imageView) {
        displayDefaultImage(url, imageView, null);
    }

    public static void displayDefaultImage(String url, ImageView imageView, ImageLoadingListener listener) {
        loader().displayImage(url, imageView, options(R.drawable.placeholder_image), listener);
    }

    public static void displayAvatarImage(String url, ImageView imageView) {
        displayAvatarImage(url, imageView, null);
    }

    public static void displayAvatarImage(String url, ImageView imageView, ImageLoadingListener listener) {
        loader().displayImage(url, imageView, options(R.drawable.placeholder_avatar), listener);
    }

    public static void displayPhotoImage(String url, ImageView imageView) {
        loader().displayImage(url, imageView, options(R.drawable.placeholder_image));
    }

    // music
    /** Forgets the images held in memory, so a changed file at the same address shows anew. */
    public static void clear() {
        loader().clearMemoryCache();
    }

    /** A genre's icon (no placeholder: an empty icon stays empty). */
    public static void displayAapGenreIcon(String url, ImageView imageView) {
        if (StringUtils.isBlank(url)) return;
        loader().displayImage(url, imageView);
    }

    // profile
    /**
     * A profile's cover picture, on the cover placeholder while it loads or when there is none.
     */
    public static void displayProfileDefaultImage(String url, ImageView imageView, ImageLoadingListener listener) {
        loader().displayImage(url, imageView, options(R.drawable.placeholder_image), listener);
    }
}
