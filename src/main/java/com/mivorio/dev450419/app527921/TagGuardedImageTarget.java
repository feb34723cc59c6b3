package com.mivorio.dev450419.app527921;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * ImageView callback that only applies an icon while the view still owns the same tag.
 */
public final class TagGuardedImageTarget implements IconCallback {
    /**
     * Soft reference to the view that may receive the loaded drawable.
     */
    private final SoftReference imageViewRef;
    /**
     * Tag value that must still be present on the view before applying the image.
     */
    private final int expectedTag;

    /**
     * Creates a callback that guards icon updates with a view tag.
     *
     * @param imageView View that should receive the loaded drawable.
     * @param tag       Expected tag that must still match the view.
     */
    public TagGuardedImageTarget(ImageView imageView, int tag) {
        super();
        // With a soft reference the view can be reclaimed under memory pressure; a late icon is
        // then dropped.
        imageViewRef = new SoftReference(imageView);
        expectedTag = tag;
    }

    /**
     * Applies the loaded icon only when the view still carries the expected tag.
     *
     * @param icon Icon that was loaded asynchronously.
     */
    @Override
    public final void onIconLoaded(Drawable icon) {
        ImageView imageView = (ImageView) imageViewRef.get();
        if (imageView != null) {

            Object imageViewTag = imageView.getTag();
            // The icon applies only if the view still carries this exact Integer tag. A changed,
            // null or non-Integer tag drops it.
            if (imageViewTag != null && imageViewTag instanceof Integer && (Integer) imageViewTag == expectedTag) {
                // Clearing the tag first means any later delivery for the same tag is ignored.
                imageView.setTag(null);
                imageView.setImageDrawable(icon);
            }
        }
    }
}
