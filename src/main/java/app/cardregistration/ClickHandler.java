/*
 * Handles a click on an account row. Kind 0 takes the row's holder and account from first and
 * second and asks the view model to scan NFC for that account's id.
 */
package app.cardregistration;

import android.view.View;

import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.ui.cardregistration.CardRegistrationActivity;

/**
 * Kind picks the action: 0 starts NFC scanning for the clicked account.
 */
public final class ClickHandler implements View.OnClickListener {
  public final int kind;
  public final Object first;
  public final Object second;

  public ClickHandler(int kind, Object first, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public final void onClick(View v) {
    switch (this.kind) {
      case 0:
        {
          // The listener is read again at click time, so clearing closeListener after binding
          // makes the click do nothing.
          SearchCloseListener listener =
              ((AccountAdapter.AccountViewHolder) this.first).getAdapter().closeListener;
          if (listener != null) {
            CardRegistrationActivity activity = listener.activity;
            activity.viewModel.enableScanning(activity, ((EdlusAccount) this.second).getId());
          }
          break;
        }
    }
  }
}
