/*
 * Pairs a FragmentManager with the id of the view that fragments are placed in, defaulting to
 * R.id.root; both fields are public and writable.
 */
package com.jalvelio.webproject.util.tool;

import android.support.v4.app.FragmentManager;

import com.xfd365.yuntuike.R;

public final class FragmentContainerHolder {
    public FragmentManager fragmentManager;
    public int containerId = R.id.root;

    public FragmentContainerHolder(FragmentManager mgr) {
        fragmentManager = mgr;
    }
}
