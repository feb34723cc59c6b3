/*
 * Puts a drawable resource into an ImageView for the list screens.
 */
package com.mivorio.dev450419.app527921;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Loads the list screens' background images.
 */
public final class ImageLoader {
    /**
     * Shows the drawable drawableId in imageView. The screens drop it again in onDestroy.
     */
    public static void loadImage(ImageView imageView, Resources resources, int drawableId) {
        // The drawable is resolved through the given Resources, so it matches their current
        // configuration.
        imageView.setImageDrawable(resources.getDrawable(drawableId));
    }
}
