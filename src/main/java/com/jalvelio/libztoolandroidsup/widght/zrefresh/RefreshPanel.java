/*
 * Inflates the subclass's layout on the first getView() call and keeps that view, so later calls
 * return the same panel view.
 */
package com.jalvelio.libztoolandroidsup.widght.zrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class RefreshPanel {
    private View view;
    private Context context;

    public RefreshPanel(Context context) {
        this.context = context;
    }

    public abstract int getLayoutId();

    public final View getView() {
        if (view == null) view = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        return view;
    }
}
