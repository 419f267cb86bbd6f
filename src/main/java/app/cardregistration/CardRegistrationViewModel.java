/*
 * Drives card registration by turning on NFC foreground dispatch for a chosen account, publishing
 * a registration request over MQTT and counting down the wait for the reply with a Timer. State
 * reaches the screen only through the MutableLiveData fields, which are always set with postValue
 * so the timer thread can update them. A request started with requestRegistration ends when
 * cancelTimeout runs. That happens either on a reply or when the countdown reaches zero, which
 * also posts status 0.
 */
package app.cardregistration;

import app.db.AccountDao;
import app.settings.AppContainer;
import app.sync.MqttClient;
import app.ui.common.SwitchingObserver;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.Timer;
import java.util.TimerTask;

import events.EventResult;
import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.CardRegistrationResponse;
import lv.inpass.edlusapp.domain.CardRegistrationStatus;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public final class CardRegistrationViewModel extends AndroidViewModel {

  public final AccountDao accountDao;
  public final AppContainer repository;
  public final MqttClient api;
  public final NfcAdapter nfcAdapter;
  public final SwitchingObserver timeoutTask;

  @Nullable
  public Timer timer;

  /**
   * Wall-clock time of the last request, read by the countdown task to work out the seconds left.
   */
  @Nullable
  public Long startTime;

  /**
   * Account id waiting for a card; disableScanning turns off dispatch only while this is non-null.
   */
  @Nullable
  public Long scanTarget;

  public final MutableLiveData<Boolean> busy = new MutableLiveData(false);
  public final MutableLiveData<Integer> countdown = new MutableLiveData(0);
  public final MutableLiveData<EventResult<CardRegistrationStatus>> statusResult =
      new MutableLiveData();
  public final MutableLiveData<EventResult<CardRegistrationResponse>> responseResult =
      new MutableLiveData();
  public final MutableLiveData<Boolean> scanning = new MutableLiveData(false);
  public final MutableLiveData<String> message = new MutableLiveData("");

  /**
   * Seconds a registration request waits for the backend's reply.
   */
  public static final int REPLY_TIMEOUT = 30;

  public CardRegistrationViewModel(@NonNull Application application, @Nullable NfcAdapter nfcAdapter) {
    super(application);
    this.nfcAdapter = nfcAdapter;

    EdlusDatabase db = EdlusDatabase.getInstance(application);
    accountDao = db.getAccountDao();
    repository = EdlusApplication.getSettingsStorage(application);
    api = EdlusApplication.getMqttConnection(application);
    timeoutTask = new SwitchingObserver(1, this);
  }

  /**
   * scanTarget is stored before the NFC checks, so it stays set even when NFC is disabled and the
   * method returns without posting to scanning.
   */
  public final void enableScanning(Activity activity, long id) {
    scanTarget = id;
    boolean scanningAvailable;

    final NfcAdapter adapter = nfcAdapter;
    if (adapter != null) {
      if (!adapter.isEnabled()) {
        Log.w("CardRegistrationViewModel", "NFC is disabled");
        return;
      }

      int flags = 0;
      // From Android 12 a PendingIntent must declare its mutability; it is made mutable so the
      // system can add the scanned tag to the intent.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        flags = PendingIntent.FLAG_MUTABLE;
      }

      PendingIntent pending =
          PendingIntent.getActivity(
              activity,
              0,
              new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
              flags);
      // Null filters and tech lists let this activity receive every tag.
      adapter.enableForegroundDispatch(activity, pending, null, null);

      Log.i("CardRegistrationViewModel", "Waiting for NFC card...");
      scanningAvailable = true;
    } else {
      Log.w("CardRegistrationViewModel", "NFC is unavailable on this device.");
      scanningAvailable = false;
    }

    scanning.postValue(scanningAvailable);
  }

  /**
   * Stops the reply countdown and resets busy and countdown; with no timer yet, it only resets the
   * LiveData.
   */
  public final void cancelTimeout() {
    Timer timer = this.timer;
    if (timer != null) {
      timer.cancel();
      timer.purge();
    }

    busy.postValue(false);
    countdown.postValue(0);
  }

  /**
   * Sends "serial,accountId" to the backend and counts the seconds left for its reply, which
   * arrives through timeoutTask and ends the countdown with cancelTimeout.
   */
  public final void requestRegistration(String serial, long accountId) {
    // The topic is built from the host_id setting, and the payload joins the serial and the
    // account id with a comma, so serial ABC and account 7 give ABC,7.
    api.publish(
        "tt/" + repository.get("host_id") + "/card/register",
        new MqttMessage((serial + "," + accountId).getBytes()));
    startTime = System.currentTimeMillis();
    busy.postValue(true);
    countdown.postValue(REPLY_TIMEOUT);
    timer = new Timer();
    timer.scheduleAtFixedRate(
        new TimerTask() {
          @Override
          public void run() {
            // Elapsed whole seconds are truncated, so 12.7 s after the request gives 30 - 12 = 18.
            // From 30 s on, left is 0 or less and the wait times out.
            int left = REPLY_TIMEOUT - (int) ((System.currentTimeMillis() - startTime) / 1000);
            if (left > 0) {
              countdown.postValue(left);
              return;
            }

            Log.w("CardRegistrationViewModel", "No reply to the card registration request");
            // Cancelling from inside the task makes this run the timer's last one.
            cancelTimeout();
            // Status 0 has no text of its own, so the dialog shows the unknown-status text.
            statusResult.postValue(new EventResult<>(new CardRegistrationStatus(0)));
          }
        },
        1000L,
        1000L);
  }

  public final void disableScanning(Activity activity) {
    final NfcAdapter adapter = nfcAdapter;
    if (adapter != null && scanTarget != null) {
      Log.i("CardRegistrationViewModel", "Stopping NFC scanning");
      adapter.disableForegroundDispatch(activity);
      scanTarget = null;
    }

    scanning.postValue(false);
  }
}
