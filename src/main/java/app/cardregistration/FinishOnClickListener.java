/*
 * Closes the card registration activity when a dialog button is pressed; StateObserver attaches it
 * to the OK button of the registration result dialog.
 */
package app.cardregistration;

import android.content.DialogInterface;

import lv.inpass.edlusapp.ui.cardregistration.CardRegistrationActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
  public final CardRegistrationActivity activity;

  public FinishOnClickListener(CardRegistrationActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
