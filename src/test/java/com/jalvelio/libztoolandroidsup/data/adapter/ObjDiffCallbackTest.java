/*
 * Checks that ObjDiffCallback lets DiffUtil find a removed, an inserted and a changed item,
 * recording each dispatched update as a short string.
 */
package com.jalvelio.libztoolandroidsup.data.adapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ObjDiffCallbackTest {

    @Test
    public void diffUtilFindsRemovedInsertedAndChangedItems() {
        // The same instance is in both lists, so it matches as one item, but its content check
        // returns false, so it is reported as changed.
        ContentComparable stale = () -> false;
        List<String> ops = new ArrayList<>();
        DiffUtil.calculateDiff(new ObjDiffCallback(Arrays.asList("a", "b", stale), Arrays.asList("b", "c", stale)))
                .dispatchUpdatesTo(new ListUpdateCallback() {
                    @Override
                    public void onInserted(int position, int count) {
                        ops.add("+" + position);
                    }

                    @Override
                    public void onRemoved(int position, int count) {
                        ops.add("-" + position);
                    }

                    @Override
                    public void onMoved(int fromPosition, int toPosition) {
                        ops.add(fromPosition + ">" + toPosition);
                    }

                    @Override
                    public void onChanged(int position, int count, Object payload) {
                        ops.add("~" + position);
                    }
                });
        // ~2 is stale, +2 is c inserted before it, and -0 is a being removed.
        assertEquals("[~2, +2, -0]", ops.toString());
    }
}
