package app.ui;

import app.db.AccountDao;
import app.db.ArrivalRecordDao;
import app.db.CardDao;
import app.db.CompanyDao;
import app.db.MqttMessageDao;
import app.error.AccountDisabledException;
import app.reactive.observers.BlockingObserver;
import app.settings.AppContainer;
import app.sync.MqttClient;
import app.ui.common.SwitchingObserver;

import android.location.Location;
import android.nfc.NfcAdapter;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonMultiPolygon;
import com.google.maps.android.data.geojson.GeoJsonParser;
import com.google.maps.android.data.geojson.GeoJsonPolygon;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import events.EventResult;

import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.domain.EdlusCompany;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

import reactive.Single;
import schedulers.SchedulerFactory;

/**
 * State of the main screen: the clock, NFC and location, the sync progress and the arrival or
 * departure of each scanned card. Card work runs on the IO scheduler and posts its results.
 */
public final class CardReaderViewModel extends ViewModel {
   public static final String TAG = "CardReaderViewModel";

   @Nullable
   public final NfcAdapter nfcAdapter;
   public final CardDao cardDao;
   public final AccountDao accountDao;
   public final ArrivalRecordDao arrivalDao;
   public final CompanyDao companyDao;
   public final MqttMessageDao messageDao;
   public final MqttClient mqttClient;
   public final AppContainer appContainer;

   /**
    * The clock timer. It is cancelled only in onCleared.
    */
   public final Timer timer = new Timer();
   @Nullable
   public Timer syncTimer;
   /**
    * Seconds counted by the sync timer; reset whenever the timer is stopped.
    */
   public final AtomicInteger syncSeconds = new AtomicInteger();
   /**
    * Null until MainActivity starts the clock, so the clock is started once per view model.
    */
   public MutableLiveData<Long> currentTime;

   public final MutableLiveData<Boolean> nfcEnabled = new MutableLiveData<>();
   public final MutableLiveData<Boolean> syncRunning = new MutableLiveData<>();
   /**
    * True while a sync requested from the menu runs; never set means no request was seen yet.
    */
   public final MutableLiveData<Boolean> pollingActive = new MutableLiveData<>();
   public final MutableLiveData<Integer> syncProgress = new MutableLiveData<>();
   public final MutableLiveData<EventResult<Boolean>> registrationResult = new MutableLiveData<>();
   public final MutableLiveData<EventResult<Boolean>> accountSavedEvent = new MutableLiveData<>();
   public final MutableLiveData<String> sessionState = new MutableLiveData<>();

   /**
    * True while a scanned card is looked up.
    */
   public final MutableLiveData<Boolean> readerState = new MutableLiveData<>();
   /**
    * The account and company of the last accepted card.
    */
   public final MutableLiveData<Pair<EdlusAccount, EdlusCompany>> lastCard = new MutableLiveData<>();
   public final MutableLiveData<EventResult<EdlusAccountArrivalRecord>> arrivalResult = new MutableLiveData<>();
   public final MutableLiveData<EventResult<EdlusAccountArrivalRecord>> departureResult = new MutableLiveData<>();
   /**
    * A disabled account whose card was scanned.
    */
   public final MutableLiveData<EventResult<EdlusAccount>> accountStatus = new MutableLiveData<>();
   /**
    * An unknown card or a failure while registering a card.
    */
   public final MutableLiveData<EventResult<Throwable>> errorMessage = new MutableLiveData<>();

   /**
    * True inside the area of the last sync, false outside; null when there is no area to test.
    */
   public final MutableLiveData<Boolean> locationStatus = new MutableLiveData<>();
   public final MutableLiveData<Boolean> connectionState = new MutableLiveData<>();
   /**
    * Number of messages waiting in the MQTT queue.
    */
   public final MutableLiveData<Integer> pendingArrivals = new MutableLiveData<>();

   /**
    * Registered with observeForever in the constructor and removed in onCleared.
    * mqttClient.callback must be set before this view model is built.
    */
   public final SwitchingObserver syncObserver;

   public CardReaderViewModel(@Nullable NfcAdapter nfcAdapter, CardDao cardDao, AccountDao accountDao,
         ArrivalRecordDao arrivalDao, CompanyDao companyDao, MqttMessageDao messageDao, MqttClient mqttClient,
         AppContainer appContainer) {
      this.nfcAdapter = nfcAdapter;
      this.cardDao = cardDao;
      this.accountDao = accountDao;
      this.arrivalDao = arrivalDao;
      this.companyDao = companyDao;
      this.messageDao = messageDao;
      this.mqttClient = mqttClient;
      this.appContainer = appContainer;
      // Uses setValue, so the constructor must run on the main thread.
      sessionState.setValue(appContainer.getSessionId());
      syncObserver = new SwitchingObserver(2, this);
      // Must run on the main thread; the view model is built in onCreate.
      mqttClient.callback.syncState.observeForever(syncObserver);
   }

   public final String getSessionId() {
      return appContainer.getSessionId();
   }

   /**
    * A sync may have brought a new portal session.
    */
   public final void refreshSessionState() {
      // Uses postValue, so this may be called from any thread.
      sessionState.postValue(appContainer.getSessionId());
   }

   /**
    * Ends the wait for a requested sync: the seconds stop and the sync is no longer running.
    */
   public final void stopPolling() {
      stopSyncTimer();
      syncRunning.postValue(false);
   }

   public final void stopSyncTimer() {
      // Read once, so the null check and the cancel act on the same timer.
      Timer timer = syncTimer;
      if (timer != null) {
         timer.cancel();
         syncTimer = null;
      }
      // Reset even when no timer was running.
      syncSeconds.set(0);
   }

   /**
    * Posts whether the broker is connected and how many messages wait to be sent.
    */
   public final void refreshConnectionState() {
      // Both values are read on the calling thread and posted, so this may run off the main
      // thread.
      connectionState.postValue(mqttClient.client.isConnected());
      pendingArrivals.postValue(messageDao.getAll().size());
   }

   public final void updateLocation(Location location) {
      String geoJson = appContainer.getGeoJson();
      List<List<LatLng>> outer = new ArrayList<>();
      List<List<LatLng>> holes = new ArrayList<>();
      // "" means the last sync sent an empty area.
      if (geoJson != null && !geoJson.isEmpty()) {
         try {
            for (GeoJsonFeature feature : new GeoJsonParser(new JSONObject(geoJson)).getFeatures()) {
               Geometry geometry = feature.getGeometry();
               if (geometry instanceof GeoJsonPolygon) {
                  addPolygon((GeoJsonPolygon) geometry, outer, holes);
               } else if (geometry instanceof GeoJsonMultiPolygon) {
                  for (GeoJsonPolygon polygon : ((GeoJsonMultiPolygon) geometry).getPolygons()) {
                     addPolygon(polygon, outer, holes);
                  }
               }
            }
         } catch (JSONException e) {
            Log.e(TAG, "Failed to parse the stored GeoJSON", e);
         }
      }

      // No polygon came through in any of these cases: no area stored, an empty area, unparsable
      // JSON, or no polygon geometries. The status line then leaves location out.
      if (outer.isEmpty()) {
         locationStatus.postValue(null);
         return;
      }

      LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
      boolean inside = false;
      // Holes of all polygons are tested after all outer rings. So a point in any hole counts as
      // outside, even when another polygon contains it.
      for (List<LatLng> boundary : outer) {
         // true makes the edges geodesic.
         if (PolyUtil.containsLocation(position, boundary, true)) {
            inside = true;
         }
      }
      // A point in a hole of a polygon is outside it.
      for (List<LatLng> hole : holes) {
         if (PolyUtil.containsLocation(position, hole, true)) {
            inside = false;
         }
      }
      locationStatus.postValue(inside);
   }

   public static void addPolygon(GeoJsonPolygon polygon, List<List<LatLng>> outer, List<List<LatLng>> holes) {
      outer.add(polygon.getOuterBoundaryCoordinates());
      // Holes are pooled and keep no link to their polygon.
      holes.addAll(polygon.getInnerBoundaryCoordinates());
   }

   /**
    * Registers the arrival or departure of the card's account off the main thread.
    */
   public final void onCardScanned(final long cardId) {
      // Uses setValue, so call this on the main thread. registerCard posts its results from the IO
      // thread.
      readerState.setValue(true);
      SchedulerFactory.IO.scheduleDirect(() -> registerCard(cardId));
   }

   public final void registerCard(long cardId) {
      try {
         // A missing card, a card with no account and an unknown account all end as a
         // NoSuchElementException in errorMessage.
         EdlusCard card = (EdlusCard) blockingGet(cardDao.getCardById(cardId));
         EdlusAccount account = card != null && card.getAccountId() != null
               ? accountDao.findById(card.getAccountId()) : null;
         if (account == null) {
            throw new NoSuchElementException("Unknown card " + cardId);
         }
         if (!account.isEnabled()) {
            throw new AccountDisabledException(account);
         }
         // A missing company puts null in the second half of lastCard.
         EdlusCompany company = account.getCompanyId() != null
               ? companyDao.getCompanyById(account.getCompanyId()) : null;
         lastCard.postValue(new Pair<>(account, company));

         // Whole seconds, as the backend stores them.
         long now = System.currentTimeMillis() / 1000L * 1000L;
         EdlusAccountArrivalRecord record =
               (EdlusAccountArrivalRecord) blockingGet(arrivalDao.getLatestForAccount(account.getId()));
         boolean arrival;
         // An open record is closed; otherwise the account arrives with a new record.
         if (record != null && record.getDateLeft() == null) {
            record.setDateLeft(now);
            arrival = false;
         } else {
            record = new EdlusAccountArrivalRecord();
            record.setAccountId(account.getId());
            record.setDateArrived(now);
            // Called only after the account id and arrival time are set.
            record.recalculateId();
            arrival = true;
         }

         BlockingObserver saved = new BlockingObserver<>(1);
         // Both a closed record and a new one are saved through insert.
         arrivalDao.insert(record).subscribe(saved);
         saved.blockingGet();
         // Published only after the save has finished. A publish failure leaves the saved record
         // in place and reports the error.
         publish(record);
         Log.i(TAG, (arrival ? "Arrival: " : "Departure: ") + record);

         (arrival ? arrivalResult : departureResult).postValue(new EventResult<>(record));
      } catch (AccountDisabledException e) {
         Log.w(TAG, "Account is disabled: " + e.account);
         accountStatus.postValue(new EventResult<>(e.account));
      } catch (Exception e) {
         Log.e(TAG, "Failed to register card " + cardId, e);
         errorMessage.postValue(new EventResult<>(e));
      } finally {
         // Runs on every path, so the reader never stays busy.
         readerState.postValue(false);
      }
   }

   /**
    * Sends {"account_id":..,"date_arrived":..,"date_left":..} (seconds, date_left null while open)
    * to tt/<deviceId>/arrival; the client queues it while offline.
    */
   public final void publish(EdlusAccountArrivalRecord record) throws JSONException {
      JSONObject json = new JSONObject();
      json.put("account_id", record.getAccountId());
      // Milliseconds to seconds, for example 12345000 becomes 12345.
      json.put("date_arrived", record.getDateArrived() / 1000L);
      json.put("date_left", record.getDateLeft() != null ? record.getDateLeft() / 1000L : JSONObject.NULL);
      MqttMessage message = new MqttMessage(json.toString().getBytes(StandardCharsets.UTF_8));
      // The host id is read from settings on each publish.
      mqttClient.publish("tt/" + appContainer.get("host_id") + "/arrival", message);
   }

   /**
    * Subscribes on this thread; completion without a value gives null.
    */
   public static Object blockingGet(Single single) {
      // Blocks the calling thread until the Single completes, so never call this on the main
      // thread.
      BlockingObserver observer = new BlockingObserver<>(1);
      single.subscribe(observer);
      return observer.blockingGet();
   }

   @Override
   protected final void onCleared() {
      // Removes the forever observer first, so no sync update reaches a cleared model.
      mqttClient.callback.syncState.removeObserver(syncObserver);
      timer.cancel();
      stopSyncTimer();
   }
}
