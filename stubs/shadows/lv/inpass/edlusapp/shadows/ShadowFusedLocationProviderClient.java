// Stand-in for Google Play services' fused location provider, which does not exist under
// Robolectric: a Robolectric shadow that answers from the Android LocationManager's state.
// Used by the launcher and the tests only.
package lv.inpass.edlusapp.shadows;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

  private final Map<LocationCallback, LocationListener> listeners = new IdentityHashMap<>();
  private LocationManager locationManager;

  @Implementation
  protected void __constructor__(Activity activity) {
    locationManager = activity.getApplicationContext().getSystemService(LocationManager.class);
  }

  @Implementation
  protected void __constructor__(Context context) {
    locationManager = context.getApplicationContext().getSystemService(LocationManager.class);
  }

  @Implementation
  protected Task<Location> getLastLocation() {
    // Reads only the GPS provider's last known location, whereas the real client gives a fused fix
    // from whatever sources it has.
    return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
  }

  @Implementation
  protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
    removeLocationUpdates(callback);
    LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    listeners.put(callback, listener);
    // Only the request's interval is used here; its priority and other settings are ignored,
    // unlike the real client.
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener, looper);
    return Tasks.forResult(null);
  }

  @Implementation
  protected Task<Void> removeLocationUpdates(LocationCallback callback) {
    LocationListener listener = listeners.remove(callback);
    if (listener != null) {
      locationManager.removeUpdates(listener);
    }
    return Tasks.forResult(null);
  }
}
