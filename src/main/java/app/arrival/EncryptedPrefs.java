/*
 * Stores settings in SharedPreferences. The key is the SHA-256 hex of the setting name, and the
 * value is Base64 of the IV followed by the AES/GCM ciphertext and tag, under the key from
 * KeyStoreProvider. get and put hash the name, then run decrypt or encrypt, and the named getters
 * read fixed names through get. The language alone is written in plain form to a separate
 * preferences file.
 */
package app.arrival;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.settings.AppContainer;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import security.KeyStoreProvider;

/**
 * Settings store: keys are kept as SHA-256 hashes of their names and values are encrypted with
 * AES/GCM under the KeyStoreProvider key (the IV is stored in front of the ciphertext, Base64).
 * Keys: host_id, host_serial, host_key, host_permit_number, host_location_name,
 * portal_session, geojson. The language alone is plain ("lang" in the
 * "eeMiak9x" preferences), since attachBaseContext reads it before any store exists.
 */
public final class EncryptedPrefs implements AppContainer {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * decrypt takes the first 12 bytes of the stored value as the IV; encrypt stores whatever IV
     * the cipher generated in that place.
     */
    private static final int IV_LENGTH = 12;
    /**
     * The 128-bit authentication tag is part of what doFinal returns and is checked while
     * decrypting.
     */
    private static final int TAG_BITS = 128;

    public final SharedPreferences preferences;

    private final Context context;

    public EncryptedPrefs(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("edlus_settings", Context.MODE_PRIVATE);
    }

    /**
     * Gives 64 lowercase hex digits, high nibble first: byte 0x3A gives "3a". The & 0xf masks off
     * the sign extension of negative bytes.
     */
    public String hashKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }

    /**
     * Initialised without parameters, the cipher draws a fresh IV on each call, so the same value
     * encrypts differently each time.
     */
    public String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KeyStoreProvider.getInstance().getKey());
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to encrypt a setting", e);
        }
    }

    /**
     * A wrong key or a changed value fails the tag check with a GeneralSecurityException, which is
     * rethrown as IllegalStateException.
     */
    public String decrypt(String value) {
        try {
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KeyStoreProvider.getInstance().getKey(),
                    new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to decrypt a setting", e);
        }
    }

    @Override
    public String get(String key) {
        String stored = preferences.getString(hashKey(key), null);
        // A missing key gives null without going through decrypt.
        return stored != null ? decrypt(stored) : null;
    }

    @Override
    public void put(String key, String value) {
        // A null value removes the key instead of storing it. apply writes to disk later, but get
        // sees the change at once.
        if (value == null) {
            preferences.edit().remove(hashKey(key)).apply();
        } else {
            preferences.edit().putString(hashKey(key), encrypt(value)).apply();
        }
    }

    @Override
    public String getCompanyName() {
        return get("host_location_name");
    }

    @Override
    public String getRegistrationKey() {
        return get("host_key");
    }

    @Override
    public String getSessionId() {
        return get("portal_session");
    }

    @Override
    public String getGeoJson() {
        return get("geojson");
    }

    /**
     * Committed at once, since a changed language is followed by a restart that reads it.
     */
    @Override
    public void setLanguage(String lang) {
        // commit writes synchronously, not in the background as apply does.
        context.getSharedPreferences("eeMiak9x", Context.MODE_PRIVATE).edit().putString("lang", lang).commit();
    }
}
