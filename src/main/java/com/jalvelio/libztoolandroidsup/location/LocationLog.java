/*
 * Routes location messages through one Logger shared by the whole class.
 */
package com.jalvelio.libztoolandroidsup.location;

import com.evdetra.ztool.log.Logger;

public final class LocationLog {
  private static Logger logger = new Logger();

  public static void log(String s) {
    logger.log(s);
  }
}
