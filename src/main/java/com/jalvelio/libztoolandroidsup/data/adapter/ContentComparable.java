/*
 * Lets an item decide content equality itself, without the other item.
 */
package com.jalvelio.libztoolandroidsup.data.adapter;

public interface ContentComparable
{
  boolean isContentEqual();
}
