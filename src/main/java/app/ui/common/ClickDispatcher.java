/*
 * A single click listener for several screens' back or close buttons. kind selects which activity
 * type target is cast to, and whether it receives onBackPressed (kinds 0 to 2) or finish (kind 3).
 * Any other kind does nothing.
 */
package app.ui.common;

import android.view.View;

import lv.inpass.edlusapp.ui.accounts.ActiveAccountsActivity;
import lv.inpass.edlusapp.ui.cardcheck.CardCheckActivity;
import lv.inpass.edlusapp.ui.cardregistration.CardRegistrationActivity;
import lv.inpass.edlusapp.ui.portaloverview.PortalOverviewActivity;

public final class ClickDispatcher implements View.OnClickListener {
   public final int kind;
   public final Object target;

   /**
    * The target's type must match kind: 0 to 2 are back-press screens, 3 a PortalOverviewActivity.
    */
   public ClickDispatcher(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      // A kind and target that do not match only fail on click, with a ClassCastException, not at
      // construction.
      switch(this.kind) {
         case 0:
            ((ActiveAccountsActivity)target).onBackPressed();
            return;
         case 1:
            ((CardCheckActivity)target).onBackPressed();
            return;
         case 2:
            ((CardRegistrationActivity)target).onBackPressed();
            return;
         // finish closes this screen directly instead of going through back handling.
         case 3:
            ((PortalOverviewActivity)target).finish();
            return;
      }
   }
}
