/*
 * Runs the main card-reading screen. It builds a CardReaderViewModel from the app's database DAOs,
 * NFC adapter, MQTT client and settings, then sends each of the view model's LiveData streams to
 * its own MainActivityObserver, each tagged with a numeric code. The central card area switches
 * between home, menu, loading, accounts, error and success scenes with a fade, and showScene
 * queues a delayed runnable each time it is called. NFC tags arrive through foreground dispatch as
 * new intents, which are paired with the last known location and handed to ArrivalHandler.
 * Location updates run only while the activity is resumed. A toolbar menu opens card lookup,
 * portal pages, a system-info dialog, a biometric prompt and a database sync.
 */
package lv.inpass.edlusapp.ui.main;

import accountinfo.AccountsDialogHolder;
import app.ui.common.AccountsViewModel;
import app.ui.common.ViewModelFactory;

import app.settings.AppContainer;

import app.arrival.ArrivalHandler;
import app.arrival.EncryptedPrefs;

import app.db.AccountDao;
import app.db.ArrivalRecordDao;
import app.db.CardDao;
import app.db.CompanyDao;

import app.databinding.ActivityMainBinding;
import app.databinding.IntegerReceiver;
import app.databinding.ViewAccountsBinding;
import app.databinding.ViewMenuBinding;

import app.sync.DbCallback;
import app.sync.MqttClient;
import mqtt.MqttConnectListener;

import app.ui.ActionRunnable;
import app.ui.BiometricAuthCallback;
import app.ui.CardReaderViewModel;
import app.ui.CardReaderViewModelFactory;
import app.ui.LocationResultCallback;
import app.ui.MainActivityObserver;
import reader.TickTask;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.transition.Fade;
import androidx.transition.Scene;
import androidx.transition.TransitionManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Executor;

import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.R;
import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.ui.accounts.ActiveAccountsActivity;
import lv.inpass.edlusapp.ui.cardcheck.CardCheckActivity;
import lv.inpass.edlusapp.ui.portaloverview.PortalOverviewActivity;
import lv.inpass.edlusapp.ui.registration.RegistrationActivity;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * The activity is its own toolbar menu listener, so every menu tap lands in onMenuItemClick. Most
 * fields are assigned once in onCreate and are public, so any object that is handed this activity
 * can read them.
 */
public class MainActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {
    /**
     * Flag value passed to PendingIntent.getActivity below Android 12, where no mutability flag is
     * added.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Handler bound to the main thread, since the activity is constructed there. In this class
     * only showScene posts to it, and it clears every pending message first, so at most one
     * timeout queued from here is pending.
     */
    public final Handler handler = new Handler();
    
    /**
     * Comes from the view model store, so a recreated activity receives the same instance;
     * onResume, onPause and the menu read its NFC adapter, session id and sync timer.
     */
    public CardReaderViewModel viewModel;

    /**
     * binding.firstCard is the root view into which every scene below is drawn.
     */
    public ActivityMainBinding binding;

    /**
     * Null until onCreateOptionsMenu has run; kept so the menu can be reached after it is built.
     */
    public Menu optionsMenu;

    public Scene sceneHome;

    public Scene sceneMenu;

    /**
     * Inflated through its binding rather than by layout id, so its views stay reachable through
     * the binding while its root serves as the menu scene.
     */
    public ViewMenuBinding menuBinding;

    public Scene sceneLoading;

    public Scene sceneAccounts;

    /**
     * The last system-info dialog opened from the menu, kept so that the next tap can dismiss it.
     */
    public AccountsDialogHolder accountsDialog;

    public ViewAccountsBinding accountsBinding;

    public Scene sceneError;

    public Scene sceneSuccess;

    /**
     * A single Fade instance, reused by showScene and hideAllScenes for every scene change.
     */
    public Fade fadeTransition;

    public ProgressDialog progressDialog;

    public FusedLocationProviderClient locationClient;

    /**
     * Created in onCreate before the first requestLocationUpdates call. removeLocationUpdates
     * passes the same instance, so the earlier registration can be found and removed.
     */
    public LocationCallback locationListener;

    /**
     * Applies the saved language before any resources load. It reads the "lang" entry of a private
     * preferences file, falling back to the device language, and wraps the base context in a
     * configuration carrying that locale. For example, a stored "de" makes getString in this
     * activity look in the German resource folder first.
     */
    @Override
    public void attachBaseContext(Context base) {
        SharedPreferences prefs = base.getSharedPreferences("eeMiak9x", Context.MODE_PRIVATE);
        final String langCode = prefs.getString("lang", Locale.getDefault().getLanguage());
        final Locale locale = new Locale(langCode);

        // The configuration is copied so that the base context's own configuration object is left
        // unchanged.
        final Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);

        final Context updatedBase = base.createConfigurationContext(configuration);

        super.attachBaseContext(updatedBase);
    }

    /**
     * Clears any pending timeout, ends a fade that is still running and then fades to the given
     * scene.
     */
    public void showScene(final Scene scene) {
        handler.removeCallbacksAndMessages(null);
        // While a transition is still pending on the same root, TransitionManager ignores a new go
        // call, so any running fade is ended first.
        TransitionManager.endTransitions(binding.firstCard);
        // Exiting the target first runs its exit action if it is the scene already shown.
        scene.exit();
        TransitionManager.go(scene, fadeTransition);
        // Scheduled fallback after the scene has been shown for ten seconds
        handler.postDelayed(new ActionRunnable(0, this), 10000L);
    }

    /**
     * Returns the card to the home scene. exit is called on each of the five other scenes, so
     * whichever one is current runs its exit action, and then home fades in. Unlike showScene, it
     * leaves the handler's pending timeout in place.
     */
    public void hideAllScenes() {
        TransitionManager.endTransitions(binding.firstCard);
        sceneMenu.exit();
        sceneLoading.exit();
        sceneAccounts.exit();
        sceneSuccess.exit();
        sceneError.exit();
        TransitionManager.go(sceneHome, fadeTransition);
    }

    /**
     * Shows a cancellable error dialog whose only button, cancel, just closes it; the message is a
     * string resource id.
     */
    public void showErrorDialog(@StringRes int message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_label)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel_label, null)
                .show();
    }

    /**
     * Starts location tracking when either fine or coarse permission is granted. If neither is
     * granted, it launches the permission request and returns, and the result goes to the
     * LocationResultCallback registered with permissionLauncher.
     */
    public void requestLocationUpdates() {
        final int fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        final int coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }

        // Both onCreate and onResume call this method, so any earlier request made with the same
        // listener is cleared first.
        removeLocationUpdates();

        // The last known fix goes straight to LocationResultCallback, so a position can be
        // available before the first periodic update.
        locationClient.getLastLocation()
                .addOnSuccessListener(new LocationResultCallback(this));

        // Asks for high accuracy with an update about every 10 s, and no faster than every 5 s
        // even when other apps request more often. Results arrive on the main looper at
        // locationListener, which passes each one to the view model.
        final LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setFastestInterval(5000L);
        request.setInterval(10000L);
        locationClient.requestLocationUpdates(request, locationListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates() {
        locationClient.removeLocationUpdates(locationListener);
    }

    /**
     * Order matters here. The view model and its observers are set up before the registration
     * check, so they exist even when the activity is about to finish. locationListener and
     * locationClient must be assigned before requestLocationUpdates. A launching NFC intent is
     * replayed last, once the location client exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);

        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        final CardDao cardDao = EdlusDatabase.getInstance(this).getCardDao();
        final AccountDao accountDao = EdlusDatabase.getInstance(this).getAccountDao();
        final ArrivalRecordDao arrivalDao = EdlusDatabase.getInstance(this).getArrivalRecordDao();
        final CompanyDao companyDao = EdlusDatabase.getInstance(this).getCompanyDao();
        final MqttClient mqttClient = EdlusApplication.getMqttConnection(this);
        final AppContainer appContainer = EdlusApplication.getSettingsStorage(this);
        // The factory receives its dependencies through fields, and all of them must be set before
        // the provider call. When a retained view model already exists, it is returned and the
        // factory is not used.
        final CardReaderViewModelFactory factory = new CardReaderViewModelFactory();
        factory.nfcAdapter = nfcAdapter;
        factory.cardDao = cardDao;
        factory.accountDao = accountDao;
        factory.arrivalDao = arrivalDao;
        factory.companyDao = companyDao;
        factory.messageDao = EdlusDatabase.getInstance(this).getMqttMessageDao();
        factory.mqttClient = mqttClient;
        factory.appContainer = appContainer;
        viewModel = ViewModelProviders.of(this, factory).get(CardReaderViewModel.class);
        // The clock ticker is started only once per view model
        if (viewModel.currentTime == null) {
            viewModel.currentTime = new MutableLiveData<>();
            viewModel.timer.scheduleAtFixedRate(new TickTask(viewModel, 0), 0L, 1000L);
        }

        // The activity is the lifecycle owner for every observer, so updates are delivered only
        // while it is started and stop for good once it is destroyed.
        viewModel.currentTime.observe(this, new MainActivityObserver(this, 7));
        viewModel.nfcEnabled.observe(this, new MainActivityObserver(this, 13));
        viewModel.errorMessage.observe(this, new MainActivityObserver(this, 14));
        viewModel.accountStatus.observe(this, new MainActivityObserver(this, 15));
        viewModel.readerState.observe(this, new MainActivityObserver(this, 0));
        viewModel.lastCard.observe(this, new MainActivityObserver(this, 1));
        viewModel.arrivalResult.observe(this, new MainActivityObserver(this, 2));
        viewModel.departureResult.observe(this, new MainActivityObserver(this, 3));
        viewModel.locationStatus.observe(this, new MainActivityObserver(this, 4));
        viewModel.syncRunning.observe(this, new MainActivityObserver(this, 5));
        viewModel.registrationResult.observe(this, new MainActivityObserver(this, 8));
        viewModel.connectionState.observe(this, new MainActivityObserver(this, 9));
        viewModel.pendingArrivals.observe(this, new MainActivityObserver(this, 10));
        viewModel.sessionState.observe(this, new MainActivityObserver(this, 11));

        // The card registration result comes from the MQTT client's callback. If that callback is
        // missing, creation is aborted with an exception instead of leaving registration events
        // unobserved.
        final DbCallback registrationCallback = viewModel.mqttClient.callback;
        if (registrationCallback == null) {
            Log.wtf("CardReaderViewModel", "Unexpected state");
            throw new IllegalStateException("Callback is not set, unable to get card registration event");
        }
        registrationCallback.cardResult.observe(this, new MainActivityObserver(this, 12));

        // setTitle(null) leaves the toolbar without a title text; menu taps reach this activity
        // through the listener set next.
        setSupportActionBar(binding.toolbar);
        setTitle(null);
        binding.toolbar.setOnMenuItemClickListener(this);

        // All scenes share binding.firstCard as their root. The home, loading, error and success
        // scenes are built from layout ids, while the menu and accounts scenes wrap views inflated
        // through their bindings.
        sceneHome = Scene.getSceneForLayout(binding.firstCard, R.layout.view_home, this);

        menuBinding = ViewMenuBinding.inflate(getLayoutInflater());
        sceneMenu = new Scene(binding.firstCard, menuBinding.getRoot());

        sceneLoading = Scene.getSceneForLayout(binding.firstCard, R.layout.view_loading, this);

        accountsBinding = ViewAccountsBinding.inflate(getLayoutInflater());
        sceneAccounts = new Scene(binding.firstCard, accountsBinding.getRoot());

        sceneError = Scene.getSceneForLayout(binding.firstCard, R.layout.view_error, this);

        sceneSuccess = Scene.getSceneForLayout(binding.firstCard, R.layout.view_success, this);

        fadeTransition = new Fade();

        // A missing "host_id" entry means the device has not been registered yet; the user is sent
        // to registration and this activity closes, skipping the MQTT connection, location updates
        // and a launching tag.
        final EncryptedPrefs prefs = (EncryptedPrefs) EdlusApplication.getSettingsStorage(this);
        // Keys are looked up through hashKey, so the stored entry name is the hashed form, not the
        // raw "host_id".
        final String hostIdKey = prefs.hashKey("host_id");
        if (!prefs.preferences.contains(hostIdKey)) {
            startActivity(new Intent(this, RegistrationActivity.class));
            finish();
            return;
        } else {
            final EdlusApplication app = (EdlusApplication) getApplication();
            final MqttClient mqtt = EdlusApplication.getMqttConnection(app);
            // The client connects only when it is not already connected, so recreating the
            // activity does not start a second connect. Automatic reconnect is on and clean
            // session is off, so the broker keeps the session across reconnects.
            if (!mqtt.client.isConnected()) {
                Log.i("CardReaderViewModel", "Connecting...");
                MqttConnectOptions options = new MqttConnectOptions();
                options.setAutomaticReconnect(true);
                options.setCleanSession(false);
                options.setUserName(mqtt.userName);
                options.setPassword(mqtt.password.toCharArray());
                // errorMessage is changed between the two steps, so the log shows whether building
                // the socket factory or starting the connect threw.
                String errorMessage = "Failed to build socket factory";
                try {
                    options.setSocketFactory(mqtt.buildSocketFactory());
                    errorMessage = "Failed to connect";
                    // connect is asynchronous. Its outcome goes to MqttConnectListener, and only
                    // exceptions thrown while starting it are caught here.
                    mqtt.client.connect(options, null, new MqttConnectListener(mqtt));
                } catch (Exception e) {
                    Log.e("CardReaderViewModel", errorMessage, e);
                }
            }
        }

        locationListener = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result is ignored. Otherwise every location in the batch goes to the view
                // model, oldest first.
                if (locationResult == null) {
                    return;
                }
                for (final Location location : locationResult.getLocations()) {
                    viewModel.updateLocation(location);
                }
            }
        };
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        requestLocationUpdates();

        // A tag that launches the activity is handled the same way as one delivered later by
        // foreground dispatch.
        final Intent intent = getIntent();
        if (intent != null) {
            final String action = intent.getAction();
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                onNewIntent(intent);
            }
        }
    }

    /**
     * Handles each known toolbar item and returns true for it. An unknown id returns false, so the
     * framework can offer the item to other handlers.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int menuId = item.getItemId();
        final Intent intent;
        if (menuId == R.id.action_card_lookup) {
            intent = new Intent(this, CardCheckActivity.class);
            startActivity(intent);
            return true;
        }
        if (menuId == R.id.action_active_accounts) {
            intent = new Intent(this, ActiveAccountsActivity.class);
            startActivity(intent);
            return true;
        }
        if (menuId == R.id.action_accounts) {
            // A dialog left from an earlier tap is dismissed before it is replaced, so at most one
            // accounts dialog is shown.
            if (accountsDialog != null) {
                accountsDialog.dialog.dismiss();
            }
            // The system-info dialog is filled from the accounts view model and from the encrypted
            // preferences, and it shows an open-record count, the company, the host serial, the
            // permit number, an app version label and a registration flag.
            final AccountsDialogHolder holder = new AccountsDialogHolder();
            final EdlusApplication app = (EdlusApplication) getApplicationContext();
            final ViewModelFactory factory = new ViewModelFactory();
            factory.application = app;
            AccountsViewModel accountsViewModel = ViewModelProviders.of(this, factory).get(AccountsViewModel.class);
            final IntegerReceiver dialogBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_system_info, null, false);
            // The open-record count is observed for live updates, and it is also set once from
            // getValue so that a value that is already loaded shows at once.
            final LiveData<Integer> data = accountsViewModel.repository.countOpenRecords();
            data.observe(this, dialogBinding::setQuantity);
            dialogBinding.setQuantity(accountsViewModel.repository.countOpenRecords().getValue());
            final EncryptedPrefs prefs = (EncryptedPrefs) EdlusApplication.getSettingsStorage(accountsViewModel.getApplication());
            final String company = prefs.getCompanyName();
            // A missing company or permit number is shown as "-". The serial is decrypted only
            // when it is stored; otherwise the title is set to null.
            dialogBinding.setEmail(company != null ? company : "-");
            final String encryptedSerial = prefs.preferences.getString(prefs.hashKey("host_serial"), null);
            dialogBinding.setTitle(encryptedSerial != null ? prefs.decrypt(encryptedSerial) : null);
            final String encryptedPermit = prefs.preferences.getString(prefs.hashKey("host_permit_number"), null);
            final String permit = encryptedPermit != null ? prefs.decrypt(encryptedPermit) : null;
            dialogBinding.setPhone(permit != null ? permit : "-");
            dialogBinding.setSubtitle("2.4 (18)");
            // The enabled flag is true only when a registration key is stored.
            dialogBinding.setEnabled(prefs.getRegistrationKey() != null);
            holder.dialog = new AlertDialog.Builder(this)
                    .setView(dialogBinding.getRoot())
                    .setNegativeButton(R.string.cancel_label, null)
                    .create();
            accountsDialog = holder;
            accountsDialog.dialog.show();
            return true;
        }
        // canAuthenticate is asked about the same authenticators that the prompt allows, so the
        // prompt is shown only when that check reports success. Any other outcome is logged and
        // shown as a matching error dialog. Prompt results come back on the main thread to
        // BiometricAuthCallback.
        if (menuId == R.id.action_biometrics) {
            final BiometricManager biometricManager = BiometricManager.from(this);
            final int authResult = biometricManager.canAuthenticate(
                    BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
            switch (authResult) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    Log.i("lv.inpass.edlusapp.ui.main.MainActivity", "Biometric or device credential authentication is available. Prompting a user to authenticate.");
                    final Executor executor = ContextCompat.getMainExecutor(this);
                    final BiometricPrompt.AuthenticationCallback callback = new BiometricAuthCallback(this);
                    final BiometricPrompt prompt = new BiometricPrompt(this, executor, callback);
                    final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                            .setTitle(getString(R.string.authentication_title))
                            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                            .build();
                    prompt.authenticate(promptInfo);
                    break;
                // The default branch covers codes that have no case of their own, such as
                // BIOMETRIC_STATUS_UNKNOWN.
                default:
                    Log.e("lv.inpass.edlusapp.ui.main.MainActivity", "Unknown biometric error.");
                    showErrorDialog(R.string.error_biometric_unknown);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                    Log.e("lv.inpass.edlusapp.ui.main.MainActivity", "Biometric feature is not supported in the current Android version.");
                    showErrorDialog(R.string.error_biometric_api_support);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.e("lv.inpass.edlusapp.ui.main.MainActivity", "Biometric features are currently unavailable.");
                    showErrorDialog(R.string.error_biometric_api_specific);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    Log.i("lv.inpass.edlusapp.ui.main.MainActivity", "No biometric or device credential is enrolled.");
                    showErrorDialog(R.string.error_biometric_none_enrolled);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.e("lv.inpass.edlusapp.ui.main.MainActivity", "No biometric features available on this device.");
                    showErrorDialog(R.string.error_biometric_api_hardware);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                    Log.w("lv.inpass.edlusapp.ui.main.MainActivity", "Security vulnerability has been discovered with one or more biometric hardware sensors. Please check for device security updates.");
                    showErrorDialog(R.string.error_biometric_api_security);
                    break;
            }
            return true;
        }
        if (menuId == R.id.action_log_off) {
            // finishAffinity closes this activity and every activity below it in the task that
            // shares its affinity.
            finishAffinity();
            return true;
        }
        // Starts a sync in four steps. Progress is observed with code 6, the earlier sync timer is
        // stopped, a new timer ticks TickTask with code 1 at once and then every 1000 ms, and
        // syncRunning is posted true before the request goes out through the MQTT callback.
        if (menuId == R.id.action_sync_db) {
            viewModel.syncProgress.observe(this, new MainActivityObserver(this, 6));
            viewModel.stopSyncTimer();
            (viewModel.syncTimer = new Timer()).scheduleAtFixedRate(new TickTask(viewModel, 1), 0L, 1000L);
            viewModel.syncRunning.postValue(true);

            final DbCallback syncCallback = viewModel.mqttClient.callback;
            if (syncCallback == null) {
                Log.wtf("CardReaderViewModel", "Unexpected state");
                throw new IllegalStateException("Callback is not set, unable to request DB sync");
            }
            syncCallback.requestSync();
            return true;
        }
        // All three portal items open PortalOverviewActivity with the session id, a page address
        // and a title; onCreateOptionsMenu hides them when there is no session id.
        if (menuId == R.id.action_web_work_schedule) {
            intent = new Intent(this, PortalOverviewActivity.class);
            intent.putExtra("session-id", viewModel.getSessionId());
            intent.putExtra("url", "https://portal.example/EDLUSApp/Timetracking");
            intent.putExtra("title", getString(R.string.menu_web_work_schedule));
            startActivity(intent);
            return true;
        }
        if (menuId == R.id.action_web_locations) {
            intent = new Intent(this, PortalOverviewActivity.class);
            intent.putExtra("session-id", viewModel.getSessionId());
            intent.putExtra("url", "https://portal.example/EDLUSApp/Location");
            intent.putExtra("title", getString(R.string.menu_web_locations));
            startActivity(intent);
            return true;
        }
        if (menuId == R.id.action_web_new_arrival) {
            intent = new Intent(this, PortalOverviewActivity.class);
            intent.putExtra("session-id", viewModel.getSessionId());
            intent.putExtra("url", "https://portal.example/EDLUSApp/Log/New");
            intent.putExtra("title", getString(R.string.menu_web_new_arrival));
            startActivity(intent);
            return true;
        }
        return false;
    }
    
    /**
     * Registered as a field initializer so it exists before the activity is started, as
     * registerForActivityResult requires. Only fine location is requested, and the result goes to
     * LocationResultCallback.
     */
    @SuppressLint("MissingPermission")
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            new LocationResultCallback(this));

    /**
     * Handles a tag delivered by foreground dispatch or replayed from onCreate. Without location
     * permission it requests permission and returns, so this tag is not processed. With
     * permission, the intent and the last known location go to ArrivalHandler.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final int fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        final int coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }

        locationClient.getLastLocation()
                .addOnSuccessListener(new ArrivalHandler(this, intent));
    }

    /**
     * Stops location updates and NFC foreground dispatch while the activity is not in front;
     * onResume starts both again.
     */
    @Override
    public void onPause() {
        super.onPause();
        removeLocationUpdates();
        // viewModel.nfcAdapter holds the value of NfcAdapter.getDefaultAdapter, which is null on
        // devices without NFC.
        final NfcAdapter adapter = viewModel.nfcAdapter;
        if (adapter != null) {
            adapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final NfcAdapter adapter = viewModel.nfcAdapter;
        final Boolean nfcEnabled;
        // Foreground dispatch is enabled only when an adapter exists and NFC is switched on. In
        // both cases the outcome is published to nfcEnabled.
        if (adapter != null && adapter.isEnabled()) {
            final Class<?> type = getClass();
            // SINGLE_TOP sends a tag that arrives while this activity is on top to onNewIntent
            // instead of creating a new instance.
            final Intent intent = new Intent(this, type)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // From Android 12 a PendingIntent must declare its mutability. It is mutable here so
            // the system can attach the tag extras; older versions get 0.
            final int mutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_MUTABLE
                    : DEFAULT_VALUE;
            final PendingIntent nfcPendingIntent = PendingIntent.getActivity(this, 0, intent, mutable);
            // Null intent filters and tech lists make every discovered tag dispatch to this
            // activity.
            adapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
            nfcEnabled = true;
        } else {
            nfcEnabled = false;
        }

        // setValue can be used here because onResume runs on the main thread.
        viewModel.nfcEnabled.setValue(nfcEnabled);

        requestLocationUpdates();
    }

    /**
     * Inflates the toolbar menu and hides the three portal items when the view model has no
     * session id. The check runs when the menu is built, so a session id that arrives later does
     * not reveal the items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);

        if (viewModel.getSessionId() == null) {
            menu.findItem(R.id.action_web_work_schedule).setVisible(false);
            menu.findItem(R.id.action_web_locations).setVisible(false);
            menu.findItem(R.id.action_web_new_arrival).setVisible(false);
        }

        optionsMenu = menu;
        return true;
    }

    /**
     * Opens this app's page in system settings, where its permissions can be changed. The View
     * parameter lets a layout attach this method as a click handler.
     */
    public void openAppSettings(View view) {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Opens the system wireless settings, where NFC is usually switched on; like openAppSettings,
     * it takes a View so a layout can bind it.
     */
    public void openWirelessSettings(View view) {
        final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivity(intent);
    }
}
