/*
 * Sets a drawable resource, looked up by id, straight on the given image view on the calling
 * thread.
 */
package com.velletor.romantic.saudimusic;

import android.content.res.Resources;
import android.widget.ImageView;

/** Sets the screens' background images. */
final class ImageLoader {

    static void loadImage(ImageView imageView, Resources resources, int drawableId) {
        imageView.setImageDrawable(resources.getDrawable(drawableId));
    }
}
