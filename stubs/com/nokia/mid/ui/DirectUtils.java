// Stand-in for the Nokia UI API class com.nokia.mid.ui.DirectUtils, which no package registry
// serves: hands out a DirectGraphics view of a MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
  private DirectUtils() {
  }

  public static DirectGraphics getDirectGraphics(final Graphics graphics) {
    // This view cannot draw, unlike Nokia's, which draws onto graphics.
    return new DirectGraphics() {
      public String toString() {
        return String.valueOf(graphics);
      }
    };
  }
}
