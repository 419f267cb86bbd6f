/*
 * Holds one parsed sync result: lists of accounts, companies, cards, live arrival records and ids
 * to remove, plus system strings and optional GeoJSON. DbsyncDataDeserializer fills it through the
 * setters; getters and setters hand over list references as they are, so changes to a list after
 * setting show through. Equality and hashing cover only accounts, companies, cards and the five
 * system strings.
 */
package lv.inpass.edlusapp.domain;

import com.google.maps.android.data.geojson.GeoJsonFeature;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

public class DbsyncData {

    /**
     * These five system strings come from System rows and stay null when their key is missing or
     * its value is null.
     */
    private String hostSerial;
    private String locationName;
    private String permitNumber;
    private String cadastralNumber;
    private String language;

    /**
     * Nullable like the other System strings, and left out of equals and hashCode.
     */
    @Nullable
    private String portalSession;

    private List<EdlusAccount> accounts;
    private List<EdlusCompany> companies;
    private List<EdlusCard> cards;
    /**
     * Arrival records whose recId is derived from account id and arrival time.
     */
    private List<EdlusAccountArrivalRecord> live;
    /**
     * Ids read from two-element Live rows that begin with zero.
     */
    private List<Long> removeLive;

    /**
     * True whenever the source had a System key, even with no usable rows.
     */
    private boolean systemInfoAvailable;

    /**
     * Null when no GeoJSON was received; empty when it came as an array or failed to parse.
     */
    @Nullable
    private List<GeoJsonFeature> geoJson;

    /**
     * The GeoJSON object as JSON text, an empty string for the array form, or null when absent.
     */
    @Nullable
    private String geoJsonString;

    /**
     * Live records, removals, portal session, the availability flag and GeoJSON are ignored, so
     * two results differing only in those compare equal. List comparison is ordered and uses each
     * element's equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DbsyncData that = (DbsyncData) o;
        return Objects.equals(accounts, that.accounts)
                && Objects.equals(companies, that.companies)
                && Objects.equals(cards, that.cards)
                && Objects.equals(hostSerial, that.hostSerial)
                && Objects.equals(locationName, that.locationName)
                && Objects.equals(permitNumber, that.permitNumber)
                && Objects.equals(cadastralNumber, that.cadastralNumber)
                && Objects.equals(language, that.language);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects get equal hashes.
        return Objects.hash(accounts, companies, cards, hostSerial, locationName, permitNumber, cadastralNumber, language);
    }

    public List<EdlusAccount> getAccounts() {
        return accounts;
    }

    public List<EdlusCard> getCards() {
        return cards;
    }

    public List<EdlusCompany> getCompanies() {
        return companies;
    }

    @Nullable
    public String getGeoJsonString() {
        return geoJsonString;
    }

    public String getHostSerial() {
        return hostSerial;
    }

    public String getLanguage() {
        return language;
    }

    public List<EdlusAccountArrivalRecord> getLive() {
        return live;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getPermitNumber() {
        return permitNumber;
    }

    @Nullable
    public String getPortalSession() {
        return portalSession;
    }

    public List<Long> getRemoveLive() {
        return removeLive;
    }

    public boolean isSystemInfoAvailable() {
        return systemInfoAvailable;
    }

    public void setAccounts(List<EdlusAccount> accounts) {
        this.accounts = accounts;
    }

    public void setCadastralNumber(String cadastralNumber) {
        this.cadastralNumber = cadastralNumber;
    }

    public void setCards(List<EdlusCard> cards) {
        this.cards = cards;
    }

    public void setCompanies(List<EdlusCompany> companies) {
        this.companies = companies;
    }

    public void setGeoJson(@Nullable List<GeoJsonFeature> geoJson) {
        this.geoJson = geoJson;
    }

    public void setGeoJsonString(@Nullable String geoJsonString) {
        this.geoJsonString = geoJsonString;
    }

    public void setHostSerial(String hostSerial) {
        this.hostSerial = hostSerial;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLive(List<EdlusAccountArrivalRecord> live) {
        this.live = live;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setPermitNumber(String permitNumber) {
        this.permitNumber = permitNumber;
    }

    public void setPortalSession(@Nullable String portalSession) {
        this.portalSession = portalSession;
    }

    public void setRemoveLive(List<Long> removeLive) {
        this.removeLive = removeLive;
    }

    public void setSystemInfoAvailable(boolean systemInfoAvailable) {
        this.systemInfoAvailable = systemInfoAvailable;
    }

    /**
     * Unlike equals, prints every field, so logs show live records and GeoJSON too.
     */
    @Override
    public String toString() {
        return "DbsyncData{" +
                "accounts=" + accounts +
                ", companies=" + companies +
                ", cards=" + cards +
                ", live=" + live +
                ", removeLive=" + removeLive +
                ", hostSerial='" + hostSerial + '\'' +
                ", locationName='" + locationName + '\'' +
                ", permitNumber='" + permitNumber + '\'' +
                ", cadastralNumber='" + cadastralNumber + '\'' +
                ", language='" + language + '\'' +
                ", systemInfoAvailable=" + systemInfoAvailable +
                ", geoJson=" + geoJson +
                ", geoJsonString='" + geoJsonString + '\'' +
                ", portalSession='" + portalSession + '\'' +
                '}';
    }
}
