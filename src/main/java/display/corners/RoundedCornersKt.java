package display.corners;

import android.view.RoundedCorner;
import android.view.WindowInsets;

public final class RoundedCornersKt {
   public static RoundedCorner getTopLeftCorner(WindowInsets insets) {
      // Index 0 is the top-left position in the WindowInsets rounded-corner numbering; the result
      // may be null when no corner is reported.
      return insets.getRoundedCorner(0);
   }

   public static RoundedCorner getTopRightCorner(WindowInsets insets) {
      // Index 1 is the top-right position.
      return insets.getRoundedCorner(1);
   }
}
