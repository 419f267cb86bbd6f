package app.ui;

import lv.inpass.edlusapp.ui.main.MainActivity;

/**
 * Delayed screen action; kind 0 returns the main screen to the home scene.
 */
public final class ActionRunnable implements Runnable {
   public final int kind;
   public final MainActivity activity;

   /**
    * run hides all scenes whatever kind holds.
    */
   public ActionRunnable(int kind, MainActivity activity) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void run() {
      // Kind 0 is the only kind.
      activity.hideAllScenes();
   }
}
