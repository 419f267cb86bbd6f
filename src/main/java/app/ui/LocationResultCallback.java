package app.ui;

import android.location.Location;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnSuccessListener;

import lv.inpass.edlusapp.ui.main.MainActivity;

/**
 * Receives the last known location and the answer to the location permission request; the
 * location card of the main screen is shown while the permission is missing.
 */
public final class LocationResultCallback implements OnSuccessListener<Location>, ActivityResultCallback<Boolean> {
   public final MainActivity activity;

   public LocationResultCallback(MainActivity activity) {
      this.activity = activity;
   }

   /**
    * Receives the last known location.
    */
   @Override
   public final void onSuccess(Location location) {
      // A location can only be read with the permission granted.
      activity.binding.thirdCard.setVisibility(View.GONE);
      // Null when the device has no last location yet.
      if (location != null) {
         activity.viewModel.updateLocation(location);
      }
   }

   /**
    * Granting does not hide the card here; onSuccess hides it. A denial shows the card.
    */
   @Override
   public final void onActivityResult(Boolean granted) {
      if (granted) {
         activity.requestLocationUpdates();
      } else {
         activity.binding.thirdCard.setVisibility(View.VISIBLE);
      }
   }
}
