package com.jalvelio.libztoolandroidsup.widght.zrefresh;

/**
 * Told by the layout when a pull is released past a panel's height; top is true for the top panel.
 */
public interface RefreshListener {
    void onRefresh(boolean top);
}
