package com.jalvelio.libztoolandroidsup.widght.zrefresh;

/**
 * Type under which a refresh listener is stored and returned by the layout.
 */
public interface RefreshListener {
}
