package lv.inpass.edlusapp.ui.registration;

import app.databinding.ActivityRegistrationBinding;
import app.settings.AppContainer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.R;
import lv.inpass.edlusapp.domain.RegistrationResponse;
import lv.inpass.edlusapp.ui.main.MainActivity;

/**
 * Registers the device with the code the user enters; the reply's host id, serial and key are
 * stored and the main screen opened.
 */
public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    public ActivityRegistrationBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_registration);
        binding.progressBar.setVisibility(View.GONE);
        binding.submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Trimmed, so input of only spaces counts as empty and surrounding spaces are never sent.
        final String code = binding.inputField.getText().toString().trim();
        if (code.isEmpty()) {
            binding.inputLayout.setError(getString(R.string.registration_code_required));
            return;
        }
        // Clears an error left by an earlier empty submit.
        binding.inputLayout.setError(null);
        // Disabled so a second tap cannot send another request. onRegistrationResult enables it
        // again on every outcome.
        binding.submitButton.setEnabled(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        final String url = getString(R.string.registration_url);
        // Network access is not allowed on the main thread; the result is handled back on it.
        new Thread(() -> {
            RegistrationResponse response = null;
            try {
                response = register(url, code);
            } catch (IOException | JsonParseException e) {
                Log.e(RegistrationActivity.class.getName(), "Registration request failed", e);
            }
            final RegistrationResponse result = response;
            // Views may only be touched on the main thread.
            runOnUiThread(() -> onRegistrationResult(result));
        }).start();
    }

    /**
     * Posts code=<code> form-encoded and reads the RegistrationResponse JSON; the server is
     * trusted through the platform's default trust store.
     */
    public static RegistrationResponse register(String url, String code) throws IOException {
        // registration_url must be an https URL, or this cast throws.
        final HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Form-encoded, so characters like & or = cannot split the field. Example: "ab 1&" is
            // sent as "ab+1%26".
            final byte[] body = ("code=" + URLEncoder.encode(code, "UTF-8")).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // An empty body parses to null and is reported like an unreachable server.
                return new Gson().fromJson(reader, RegistrationResponse.class);
            }
        } finally {
            // Runs on every path, including a failed write or read.
            connection.disconnect();
        }
    }

    /**
     * A null response means the server could not be reached or its reply could not be read.
     */
    public void onRegistrationResult(RegistrationResponse response) {
        binding.progressBar.setVisibility(View.GONE);
        binding.submitButton.setEnabled(true);
        if (response == null) {
            showError(getString(R.string.registration_error));
            return;
        }
        if (!response.isSuccess()) {
            final String[] failed = response.getFailed();
            // A refusal without a failed list still shows the message, with an empty list.
            showError(getString(R.string.registration_refused, failed == null ? "" : TextUtils.join(", ", failed)));
            return;
        }
        // All three values are written before the MQTT client is dropped below.
        final AppContainer settings = EdlusApplication.getSettingsStorage(this);
        settings.put("host_id", String.valueOf(response.getHostId()));
        settings.put("host_serial", response.getHostSerial());
        settings.put("host_key", response.getHostKey());
        // The next MQTT client is built with the new credentials.
        ((EdlusApplication) getApplication()).disconnectMqtt();
        startActivity(new Intent(this, MainActivity.class));
        // Finished so that going back from the main screen does not return here.
        finish();
    }

    public void showError(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_label)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }
}
