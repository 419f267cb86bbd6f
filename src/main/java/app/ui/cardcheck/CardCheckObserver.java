/*
 * Reacts to two of the card-check activity's streams. Kind 0 receives a looked-up card and opens a
 * fresh details dialog. Any other kind receives an error event and opens the unknown-card dialog.
 * Both paths dismiss the dialog stored in activity.dialog before showing a new one, then store the
 * new one there so the next update can close it. For a card, it inflates a new binding, resets its
 * detail fields to placeholders, and points the account, arrival and company streams at
 * CardCheckDetailObserver instances on that binding.
 */
package app.ui.cardcheck;

import app.databinding.CardDataBinding;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;

import events.EventResult;

import lv.inpass.edlusapp.R;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.ui.cardcheck.CardCheckActivity;

public final class CardCheckObserver implements Observer {
   public final int kind;
   public final CardCheckActivity activity;

   public CardCheckObserver(CardCheckActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onChanged(Object value) {
      switch(this.kind) {
         case 0:
            EdlusCard card = (EdlusCard)value;
            AppCompatDialog dialog = activity.dialog;
            if (dialog != null) {
               dialog.dismiss();
            }

            // A null parent with attach set to false is used because the root view is handed to
            // the AlertDialog below as its content.
            CardDataBinding binding = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.dialog_card_data, null, false);
            binding.setCard(card);
            // The details are cleared so the dialog shows placeholders and a disabled state until
            // the detail streams deliver values for this card.
            binding.setAccount(null);
            binding.setCompany(null);
            binding.setSubtitle("-");
            binding.setLabel("-");
            binding.setEnabled(Boolean.FALSE);
            // The details arrive separately and fill the dialog as they load; the observers of the
            // dialog before it are removed first.
            activity.viewModel.accountLiveData.removeObservers(activity);
            activity.viewModel.arrivalLiveData.removeObservers(activity);
            activity.viewModel.companyLiveData.removeObservers(activity);
            // Kinds 0, 1 and 2 match CardCheckDetailObserver's switch: account, arrival record and
            // company.
            activity.viewModel.accountLiveData.observe(activity, new CardCheckDetailObserver(binding, 0));
            activity.viewModel.arrivalLiveData.observe(activity, new CardCheckDetailObserver(binding, 1));
            activity.viewModel.companyLiveData.observe(activity, new CardCheckDetailObserver(binding, 2));
            // A negative button with a null listener just closes the dialog. show() returns the
            // dialog, which is kept for the next dismissal.
            activity.dialog = new AlertDialog.Builder(activity).setView(binding.getRoot()).setNegativeButton(R.string.close_label, null).show();
            return;
         default:
            EventResult event = (EventResult)value;
            // Only non-null content opens the dialog, so an event that yields null leaves the
            // current dialog as it is.
            if (event.getContentIfNotHandled() != null) {
               AppCompatDialog previous = activity.dialog;
               if (previous != null) {
                  previous.dismiss();
               }

               activity.dialog = new AlertDialog.Builder(activity).setView(R.layout.dialog_card_unknown).setNegativeButton(R.string.close_label, null).show();
            }
      }
   }
}
