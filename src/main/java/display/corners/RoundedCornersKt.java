/*
 * Static helpers that read the rounded corner reported by WindowInsets at the top-left and at the
 * top-right of the window.
 */
package display.corners;

import android.view.RoundedCorner;
import android.view.WindowInsets;

public final class RoundedCornersKt {
   public static RoundedCorner getTopLeftCorner(WindowInsets insets) {
      // May be null when no corner is reported.
      return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
   }

   public static RoundedCorner getTopRightCorner(WindowInsets insets) {
      return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
   }
}
