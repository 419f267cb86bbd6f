package app.settings;

/**
 * App-wide settings store. Values are kept under the plain key names listed in the
 * implementation; the language is the one setting read before any store exists.
 */
public interface AppContainer {

    /**
     * Returns the stored value, or null when the key has none.
     */
    String get(String key);

    /**
     * Stores the value; null removes the key.
     */
    void put(String key, String value);

    /**
     * The location name received with the System section of a sync.
     */
    String getCompanyName();

    /**
     * The host key received with the device registration; null while unregistered.
     */
    String getRegistrationKey();

    /**
     * The portal session received with the last sync, or null.
     */
    String getSessionId();

    /**
     * The stored geojson value, or null when none is stored.
     */
    String getGeoJson();

    /**
     * Stored apart from the other settings, since it is read before any store exists.
     */
    void setLanguage(String lang);
}
