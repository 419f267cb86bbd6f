package app.ui;

import android.app.ProgressDialog;
import android.view.Menu;
import android.view.View;

import androidx.core.util.Pair;
import androidx.lifecycle.Observer;

import java.text.DateFormat;
import java.util.Date;

import events.EventResult;

import lv.inpass.edlusapp.R;
import lv.inpass.edlusapp.domain.CardRegistrationResponse;
import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.domain.EdlusCompany;
import lv.inpass.edlusapp.ui.main.MainActivity;

/**
 * One observer class for the LiveData of the main screen; kind selects the stream, as listed in
 * MainActivity.onCreate and the sync menu action.
 */
public final class MainActivityObserver implements Observer {
   public final MainActivity activity;
   public final int kind;

   public MainActivityObserver(MainActivity activity, int kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public final void onChanged(Object value) {
      // Each kind casts value to its own type. An observer must therefore be attached to the
      // stream its kind expects.
      switch (this.kind) {
         case 0:
            // The loading scene stays until the card's result replaces it.
            if (Boolean.TRUE.equals(value)) {
               activity.showScene(activity.sceneLoading);
            }
            return;
         case 1: {
            Pair<EdlusAccount, EdlusCompany> owner = (Pair<EdlusAccount, EdlusCompany>) value;
            activity.menuBinding.setAccount(owner.first);
            activity.menuBinding.setCompany(owner.second);
            return;
         }
         case 2: {
            EdlusAccountArrivalRecord record = (EdlusAccountArrivalRecord) ((EventResult) value).getContentIfNotHandled();
            if (record != null) {
               activity.menuBinding.setActive(true);
               // dateArrived is in milliseconds.
               activity.menuBinding.setDescription(formatTime(record.getDateArrived()));
               activity.showScene(activity.sceneMenu);
            }
            return;
         }
         case 3: {
            EdlusAccountArrivalRecord record = (EdlusAccountArrivalRecord) ((EventResult) value).getContentIfNotHandled();
            if (record != null) {
               activity.menuBinding.setActive(false);
               // registerCard always sets dateLeft on a departure record.
               activity.menuBinding.setDescription(formatTime(record.getDateLeft()));
               activity.showScene(activity.sceneMenu);
            }
            return;
         }
         case 5: {
            Boolean running = (Boolean) value;
            ProgressDialog current = activity.progressDialog;
            // Any old dialog is closed first, so at most one dialog shows at a time.
            if (current != null && current.isShowing()) {
               current.dismiss();
            }
            if (running) {
               // The sync the menu asked for is now awaited; its end stops the seconds.
               activity.viewModel.pollingActive.setValue(true);
               activity.progressDialog = new ProgressDialog(activity);
               activity.progressDialog.setMessage(activity.getString(R.string.card_activation_sync));
               activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
               // Closing the dialog does not stop the sync.
               activity.progressDialog.setCancelable(true);
               activity.progressDialog.show();
            }
            return;
         }
         case 6: {
            Integer seconds = (Integer) value;
            ProgressDialog current = activity.progressDialog;
            // For example, 5 gives the sync text followed by " (5 s)".
            if (current != null && current.isShowing()) {
               current.setMessage(activity.getString(R.string.card_activation_sync) + " (" + seconds + " s)");
            }
            return;
         }
         case 7:
            // value is milliseconds since the epoch.
            activity.binding.setTitle(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
                  .format(new Date((Long) value)));
            return;
         case 8: {
            ProgressDialog current = activity.progressDialog;
            if (((EventResult) value).getContentIfNotHandled() != null && current != null && current.isShowing()) {
               current.dismiss();
            }
            return;
         }
         case 4:
         case 9:
         case 10:
            // Each of these rebuilds the whole line from the current values, so their order of
            // arrival does not matter.
            showStatusLine();
            return;
         case 11: {
            // The menu only hides the portal entries when it is built; later sessions show them
            // here. Null before the menu exists.
            Menu menu = activity.optionsMenu;
            if (menu != null) {
               // Any session string, even an empty one, shows the entries.
               boolean session = value != null;
               menu.findItem(R.id.action_web_work_schedule).setVisible(session);
               menu.findItem(R.id.action_web_locations).setVisible(session);
               menu.findItem(R.id.action_web_new_arrival).setVisible(session);
            }
            return;
         }
         case 12: {
            CardRegistrationResponse response =
                  (CardRegistrationResponse) ((EventResult) value).getContentIfNotHandled();
            // A reply the card registration screen did not take; statuses 1, 2 and 4 are a
            // registered card, as there.
            if (response != null) {
               int status = response.getStatus().status;
               // Every other status shows the error scene.
               activity.showScene(status == 1 || status == 2 || status == 4 ? activity.sceneSuccess : activity.sceneError);
            }
            return;
         }
         // Null, meaning the NFC state is not known yet, hides the card.
         case 13:
            // The NFC card asks to turn NFC on.
            activity.binding.secondCard.setVisibility(Boolean.FALSE.equals(value) ? View.VISIBLE : View.GONE);
            return;
         case 14:
            if (((EventResult) value).getContentIfNotHandled() != null) {
               activity.showScene(activity.sceneError);
            }
            return;
         // Any kind without its own case lands here, so its stream must deliver an account event.
         default: {
            EdlusAccount account = (EdlusAccount) ((EventResult) value).getContentIfNotHandled();
            if (account != null) {
               activity.accountsBinding.setAccount(account);
               activity.showScene(activity.sceneAccounts);
            }
         }
      }
   }

   /**
    * A short time in the device's locale, taken from milliseconds.
    */
   public static String formatTime(long time) {
      return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
   }

   /**
    * Toolbar subtitle from the broker connection, the location check and the unsent messages,
    * for example "Online · Inside the work area · 2 unsent".
    */
   public final void showStatusLine() {
      CardReaderViewModel viewModel = activity.viewModel;
      // An unknown connection state counts as offline.
      StringBuilder line = new StringBuilder(activity.getString(
            Boolean.TRUE.equals(viewModel.connectionState.getValue()) ? R.string.status_online : R.string.status_offline));
      Boolean inside = viewModel.locationStatus.getValue();
      if (inside != null) {
         line.append(" · ").append(activity.getString(inside ? R.string.location_inside_area : R.string.location_outside_area));
      }
      Integer pending = viewModel.pendingArrivals.getValue();
      // Nothing pending, or no count yet, adds nothing to the line.
      if (pending != null && pending > 0) {
         // pending_messages takes the count as its format argument.
         line.append(" · ").append(activity.getString(R.string.pending_messages, pending));
      }
      activity.binding.toolbar.setSubtitle(line);
   }
}
