// Stand-in for lib_zxing's display holder (com.uuzuche.lib_zxing, not served): screen size in px
// (a, b), density (c, d) and size in dp (e, f).
package com.uuzuche.lib_zxing;

import android.content.Context;

public class a_2 {
    public static int a;
    public static int b;
    public static float c;
    public static int d;
    public static int e;
    public static int f;

    // px to dp
    public static int a(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
