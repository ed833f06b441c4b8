package com.jalvelio.webproject.util;

/**
 * Supplies the splash image; Constants may offer one through a static imageLoader() hook.
 */
public interface ImageLoader {
    int getResId();
}
