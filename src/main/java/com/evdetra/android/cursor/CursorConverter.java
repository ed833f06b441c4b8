/*
 * Turns the row the cursor currently sits on into an object DataNode, with one entry per column
 * keyed by the column name. The static convert hands the work to the shared instance. Blobs become
 * Base64 text, strings stay strings, and numbers go through their text form. Any column whose read
 * throws, and any null column, is stored as the null node. The cursor must already be on a row,
 * and nothing here moves it.
 */
package com.evdetra.android.cursor;

import android.util.Base64;

import com.evdetra.ztool.data.tree.node.DataNode;

public final class CursorConverter
{
  public static CursorConverter instance = new CursorConverter();

  /**
   * When true, integer columns go in as a long value; with the default false they pass through
   * text parsing instead.
   */
  private boolean longIntegers = false;


  /**
   * When true, float columns are read as double; with the default false they are read as float and
   * parsed from their text.
   */
  private boolean doubleFloats = false;

  public static DataNode convert(android.database.Cursor cursor)
  {
    return instance.readRow(cursor);
  }

  private DataNode readRow(android.database.Cursor cursor)
  {
    DataNode row = DataNode.newObject();
    for (int i = 0; i < cursor.getColumnCount(); i++)
    {
      // The key set here names the value that the next put in the switch adds, so each column's
      // key pairs with exactly the value put below it.
      row.writer.key = cursor.getColumnName(i);
      switch (cursor.getType(i))
      {
        case android.database.Cursor.FIELD_TYPE_BLOB:
        {
          try
          {
            // NO_WRAP keeps the encoded blob on one line with no trailing newline.
            String base64 = Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP);
            row.writer.put(base64);
          }
          catch (Exception e)
          {
            e.printStackTrace();
            row.writer.put(DataNode.nullValue());
          }
          break;
        }
        case android.database.Cursor.FIELD_TYPE_FLOAT:
        {
          try
          {
            if (doubleFloats)
            {
              row.writer.put(cursor.getDouble(i));
            }
            else
            {
              // Parsing the float's own text keeps its short form: a stored 0.1 gives the text
              // 0.1, not the longer digits its widened double would show.
              float n = cursor.getFloat(i);
              row.writer.put(DataNode.parse(String.valueOf(n)));
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
            row.writer.put(DataNode.nullValue());
          }
          break;
        }
        case android.database.Cursor.FIELD_TYPE_INTEGER:
        {
          try
          {
            if (longIntegers)
            {
              row.writer.put(cursor.getLong(i));
            }
            else
            {
              // Read as long so sizes and times past the int range stay whole; the parsed text
              // still gives an int for values inside it.
              long n = cursor.getLong(i);
              row.writer.put(DataNode.parse(String.valueOf(n)));
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
            row.writer.put(DataNode.nullValue());
          }
          break;
        }
        case android.database.Cursor.FIELD_TYPE_STRING:
        {
          try
          {
            row.writer.put(cursor.getString(i));
          }
          catch (Exception e)
          {
            e.printStackTrace();
            row.writer.put(DataNode.nullValue());
          }
          break;
        }
        case android.database.Cursor.FIELD_TYPE_NULL:
        {
          row.writer.put(DataNode.nullValue());
          break;
        }
      }
    }

    return row;
  }

}
