/*
 * Shorthands for view visibility; hide uses GONE, so the view also gives up its layout space.
 */
package com.jalvelio.webproject.util.tool;

import android.view.View;

public final class LayoutVisibility {

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
