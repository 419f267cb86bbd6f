/*
 * Reacts to a dialog being cancelled on the card registration screen. Kind 0 finishes the
 * activity; any other kind stops NFC scanning and finishes only when an account id is set.
 */
package app.cardregistration;

import android.content.DialogInterface;

import lv.inpass.edlusapp.ui.cardregistration.CardRegistrationActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {
  public final int kind;
  public final CardRegistrationActivity activity;

  public CancelListener(CardRegistrationActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    switch (this.kind) {
      case 0:
        activity.finish();
        break;
      default:
        activity.viewModel.disableScanning(activity);
        if (activity.accountId != null) {
          activity.finish();
        }
        break;
    }
  }
}
