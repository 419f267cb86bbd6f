/*
 * Applies a stored language before any resources load and owns two lazily created app-wide
 * objects: the MQTT client and the encrypted settings store. Static getters reach both through the
 * application context, so any Context can be passed. The MQTT client is built together with a
 * DbCallback wired to the settings, the key store and the database DAOs. disconnectMqtt clears the
 * client so that the next getMqttConnection call builds a new one.
 */
package lv.inpass.edlusapp;

import app.sync.DbCallback;
import app.sync.MqttClient;

import app.settings.AppContainer;

import app.arrival.EncryptedPrefs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import security.KeyStoreProvider;

import java.util.Locale;
import java.util.UUID;

import lv.inpass.edlusapp.data.EdlusDatabase;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Application container for overriding application-wide settings
 */

public class EdlusApplication extends Application {

    public MqttClient mqttConnection;
    public EncryptedPrefs settings;

    /**
     * Overriding locale at application runtime
     */

    @Override
    public final void attachBaseContext(Context base) {

        // The language code comes from the "lang" key in a private preferences file, falling back
        // to the device's current language when the key is unset.
        SharedPreferences prefs = base.getSharedPreferences("eeMiak9x", Context.MODE_PRIVATE);
        Locale locale = new Locale(prefs.getString("lang", Locale.getDefault().getLanguage()));

        Resources res = base.getResources();
        // The configuration is copied before setLocale so the base resources keep their own, and
        // the application is attached to the new context built from the copy.
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(locale);
        Context ctxt = base.createConfigurationContext(conf);

        super.attachBaseContext(ctxt);
    }

    public static synchronized MqttClient getMqttConnection(Context context) {
        EdlusApplication app = (EdlusApplication) context.getApplicationContext();
        if (app.mqttConnection == null) {
            app.mqttConnection = new MqttClient(app, UUID.randomUUID().toString());
            // The nested getMqttConnection call returns the client just assigned, because the
            // field is already set and the synchronized lock is reentrant, so no second client is
            // created.
            app.mqttConnection.callback = new DbCallback((EdlusApplication) context.getApplicationContext(),
                    EdlusApplication.getSettingsStorage(context), getMqttConnection(context),
                    KeyStoreProvider.getInstance(), EdlusDatabase.getInstance(context).getAccountDao(),
                    EdlusDatabase.getInstance(context).getCompanyDao(),
                    EdlusDatabase.getInstance(context).getArrivalRecordDao(),
                    EdlusDatabase.getInstance(context).getMqttMessageDao(),
                    EdlusDatabase.getInstance(context).getCardDao());
        }
        return app.mqttConnection;
    }

    /**
     * Function to encapsulate app-wide settings storage method. The storage is created on first use.
     */
    public static AppContainer getSettingsStorage(Context context) {
        EdlusApplication app = (EdlusApplication) context.getApplicationContext();
        if (app.settings == null) {
            app.settings = new EncryptedPrefs(context);
        }
        return app.settings;
    }

    public final void disconnectMqtt() {
        if (mqttConnection != null) {
            try {
                mqttConnection.disconnect();
            } catch (MqttException e) {
                Log.e(EdlusApplication.class.getName(), "Error while disconnecting", e);
            } finally {
                // Cleared in finally so that a failed disconnect still leaves the field null, and
                // the next getMqttConnection builds a fresh client.
                mqttConnection = null;
            }
        }
    }

    public final void restartApp(boolean forceQuit) {
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        // With no launch intent, only a forced quit has any effect, by killing this process.
        // Without forceQuit the call does nothing.
        if (mStartActivity == null) {
            if (forceQuit) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else {
            if (forceQuit) {
                disconnectMqtt();
            }
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        disconnectMqtt();
    }
}
