/*
 * One LiveData observer class for the card registration screen, where kind selects what a change
 * does. Kind 0 refreshes the account list, 1 and 2 show or hide the loading and sync spinners, and
 * 3 writes the seconds left into the sync spinner. Kind 4 shows the registration result, and any
 * other kind shows a card status dialog. Each spinner is held on the activity so the next change
 * can dismiss it first.
 */
package app.cardregistration;

import android.app.Dialog;
import android.app.ProgressDialog;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import java.util.List;

import events.EventResult;
import lv.inpass.edlusapp.R;
import lv.inpass.edlusapp.domain.CardRegistrationResponse;
import lv.inpass.edlusapp.domain.CardRegistrationStatus;
import lv.inpass.edlusapp.ui.cardregistration.CardRegistrationActivity;

public final class StateObserver implements Observer {
  public final int kind;
  public final CardRegistrationActivity activity;

  public StateObserver(CardRegistrationActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void onChanged(Object obj) {
    switch (this.kind) {
      case 0:
        // The raw list replaces the adapter's accounts, and the whole list is redrawn.
        List list = (List) obj;
        activity.adapter.accounts = list;
        activity.adapter.notifyDataSetChanged();
        return;
      case 1:
        Boolean show = (Boolean) obj;
        Dialog current = activity.progressDialog;
        // A spinner that is still showing is dismissed before a new one is made, so repeated true
        // values don't stack dialogs.
        if (current != null && current.isShowing()) {
          activity.progressDialog.dismiss();
        }

        if (show) {
          activity.progressDialog = new ProgressDialog(activity);
          activity.progressDialog.setMessage(activity.getString(R.string.account_loading_message));
          activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          // Cancelling the loading spinner goes to CancelListener kind 1, which stops NFC
          // scanning.
          activity.progressDialog.setCancelable(true);
          activity.progressDialog.setOnCancelListener(new CancelListener(activity, 1));
          activity.progressDialog.show();
        }

        return;
      case 2:
        Boolean showSync = (Boolean) obj;
        Dialog currentSync = activity.syncDialog;
        if (currentSync != null && currentSync.isShowing()) {
          activity.syncDialog.dismiss();
        }

        if (showSync) {
          activity.syncDialog = new ProgressDialog(activity);
          activity.syncDialog.setMessage(activity.getString(R.string.card_activation_sync));
          activity.syncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          // The user can't cancel the sync spinner; it goes away when false arrives.
          activity.syncDialog.setCancelable(false);
          activity.syncDialog.show();
        }

        return;
      case 3:
        Integer count = (Integer) obj;
        Dialog syncDialog = activity.syncDialog;
        // The count updates the text only while the sync spinner is showing; a count of 18 makes
        // the text end with (18 s).
        if (syncDialog != null && syncDialog.isShowing()) {
          activity.syncDialog.setMessage(
              activity.getString(R.string.card_activation_sync) + " (" + count + " s)");
        }
        return;
      case 4:
        EventResult result = (EventResult) obj;
        // Nothing is shown when the reply was already handled.
        CardRegistrationResponse response = (CardRegistrationResponse) result.getContentIfNotHandled();
        if (response != null) {
          new AlertDialog.Builder(activity)
              .setTitle(activity.getString(R.string.card_activation_title))
              .setMessage(response.getAccount().getName() + '\n' + response.getSerial())
              .setCancelable(true)
              .setNegativeButton(R.string.button_ok, new FinishOnClickListener(activity))
              .setOnCancelListener(new CancelListener(activity, 0))
              .show();
        }

        return;
      default:
        EventResult statusEvent = (EventResult) obj;
        CardRegistrationStatus status = (CardRegistrationStatus) statusEvent.getContentIfNotHandled();
        if (status != null) {
          // Maps the card status code to its message
          int code = status.status;
          int messageId;
          // Codes -1, 1, 2, 3 and 4 each have their own text; for example, 3 gives
          // card_status_active. Code 0, as posted on timeout, and any other code give
          // card_status_unknown.
          if (code != -1) {
            if (code != 1) {
              if (code != 2) {
                if (code != 3) {
                  if (code != 4) {
                    messageId = R.string.card_status_unknown;
                  } else {
                    messageId = R.string.card_status_blocked;
                  }
                } else {
                  messageId = R.string.card_status_active;
                }
              } else {
                messageId = R.string.card_status_inactive;
              }
            } else {
              messageId = R.string.card_status_expired;
            }
          } else {
            messageId = R.string.card_not_initialized;
          }

          new AlertDialog.Builder(activity)
              .setTitle(activity.getString(R.string.card_status_title))
              .setMessage(activity.getString(messageId))
              .setCancelable(true)
              .setNegativeButton(R.string.button_ok, null)
              .show();
          return;
        }
    }
  }
}
