/*
 * Handles four kinds of LiveData updates. Kind 0 pushes an account list into
 * ActiveAccountsActivity's adapter. Kind 1 routes a card-registration response to a success or
 * failure stream. Kind 2 reacts to an account-saved event on the card reader view model. Any other
 * kind forwards an Integer to an IntegerReceiver. Each case casts both target and value, so every
 * pairing must match its kind.
 */
package app.ui.common;

import app.databinding.IntegerReceiver;

import app.cardregistration.CardRegistrationViewModel;

import app.ui.CardReaderViewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import events.EventResult;

import lv.inpass.edlusapp.domain.CardRegistrationResponse;
import lv.inpass.edlusapp.ui.accounts.ActiveAccountsActivity;

// One observer class for several screens; kind selects what the target is.
public final class SwitchingObserver implements Observer {
   public final int kind;
   public final Object target;

   public SwitchingObserver(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onChanged(Object value) {
      switch(this.kind) {
         case 0:
            List accounts = (List)value;
            AccountsAdapter adapter = ((ActiveAccountsActivity)target).adapter;
            // The whole list is swapped and redrawn, with no per-item diffing.
            adapter.accounts = accounts;
            adapter.notifyDataSetChanged();
            return;
         case 1:
            EventResult event = (EventResult)value;
            CardRegistrationViewModel registration = (CardRegistrationViewModel)target;
            // The timeout is cancelled on every event, including ones already handled or with null
            // content.
            registration.cancelTimeout();
            CardRegistrationResponse response = (CardRegistrationResponse)event.getContentIfNotHandled();
            if (response != null) {
               int status = response.getStatus().status;
               // Statuses 1, 2 and 4 are treated as a successful registration.
               if (status == 1 || status == 2 || status == 4) {
                  Log.i("CardRegistrationViewModel", "Card registration succeeded: " + response);
                  registration.responseResult.postValue(new EventResult<>(response));
                  return;
               }

               Log.w("CardRegistrationViewModel", "Card registration failed: " + response);
               // Any other status posts only the status object, not the whole response, on
               // statusResult.
               registration.statusResult.postValue(new EventResult<>(response.getStatus()));
            }

            return;
         case 2:
            EventResult savedEvent = (EventResult)value;
            CardReaderViewModel reader = (CardReaderViewModel)target;
            // The refresh and the account-saved event happen on every update, before the handled
            // check below.
            reader.refreshSessionState();
            Boolean saved = Boolean.TRUE;
            reader.accountSavedEvent.postValue(new EventResult<>(saved));
            // handled is read directly here, without consuming the event.
            if (savedEvent.handled) {
               return;
            }

            MutableLiveData<Boolean> pollingActive = reader.pollingActive;
            // Only a value already equal to Boolean.FALSE stops here; a stream never set (null)
            // counts as active and goes on to stop polling.
            if (pollingActive.getValue() == Boolean.FALSE) {
               return;
            }

            // Polling is stopped before the flag is posted as false, and the registration result
            // (true) is posted last.
            reader.stopPolling();
            pollingActive.postValue(Boolean.FALSE);
            reader.registrationResult.postValue(new EventResult<>(saved));
            return;
         default:
            ((IntegerReceiver)target).setQuantity((Integer)value);
      }
   }
}
