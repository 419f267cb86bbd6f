package app.arrival;

import android.content.Intent;
import android.location.Location;
import android.nfc.NfcAdapter;

import com.google.android.gms.tasks.OnSuccessListener;

import java.math.BigInteger;

import lv.inpass.edlusapp.ui.main.MainActivity;

/**
 * Handles a scanned tag once the last known location is there: the location goes to the view
 * model first, then the card.
 */
public final class ArrivalHandler implements OnSuccessListener<Location> {
    public final MainActivity activity;
    public final Intent intent;

    public ArrivalHandler(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onSuccess(Location location) {
        // Null when the device has no last location yet.
        if (location != null) {
            // Left out when null, so the view model keeps its earlier location.
            activity.viewModel.updateLocation(location);
        }
        byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        // The tag id bytes read as an unsigned big-endian number are the card id.
        long cardId = new BigInteger(1, tagId).longValue();
        activity.viewModel.onCardScanned(cardId);
    }
}
