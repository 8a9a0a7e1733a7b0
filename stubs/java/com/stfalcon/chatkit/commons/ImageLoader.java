/*
 * Stand-in for ChatKit (com.stfalcon.chatkit), a library not served here: loads an image url into a view
 * (the chat's avatars), in the way the app chooses.
 */
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
