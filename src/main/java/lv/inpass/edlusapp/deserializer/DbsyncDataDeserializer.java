/*
 * Turns a Gson JSON tree of sync data into one DbsyncData object. The top-level object may carry
 * the keys Company, Account, Card, Live, System and GeoJSON, each read in its own block; rows are
 * positional arrays, so a field's meaning comes from its index, not a name. Live rows either add
 * arrival records or, in two-element form, list ids to remove. Every list is set on the result
 * even when its key is missing, while the GeoJSON values stay null unless the key is present. Any
 * failure is logged and rethrown, so no partial object is returned.
 */
package lv.inpass.edlusapp.deserializer;

import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonParser;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lv.inpass.edlusapp.domain.DbsyncData;
import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.domain.EdlusCompany;

import org.json.JSONException;
import org.json.JSONObject;

public class DbsyncDataDeserializer implements JsonDeserializer<DbsyncData> {

    private static final String TAG = "lv.inpass.edlusapp.deserializer.DbsyncDataDeserializer";

    @Override
    public final DbsyncData deserialize(JsonElement jsonNode, Type typeOfT, JsonDeserializationContext context) {

        try {
            DbsyncData data = new DbsyncData();
            List<EdlusCompany> companies = new LinkedList<>();
            List<EdlusAccount> accounts = new LinkedList<>();
            List<EdlusCard> cards = new LinkedList<>();
            List<EdlusAccountArrivalRecord> live = new LinkedList<>();
            List<Long> removeLive = new LinkedList<>();


            // Throws IllegalStateException when the root is not an object; the catch at the end
            // logs that too.
            JsonObject jsonObject = jsonNode.getAsJsonObject();

            if (jsonObject.has("Company")) {
                for (JsonElement n : jsonObject.get("Company").getAsJsonArray()) {
                    JsonArray a = n.getAsJsonArray();

                    EdlusCompany company = new EdlusCompany();

                    // Rows are [active, id, name, enabled], where any nonzero int means true.
                    // Inactive rows need only the first two entries, so name and enabled stay
                    // unset for them.
                    company.setActive(a.get(0).getAsInt()!=0);
                    company.setId(a.get(1).getAsLong());
                    if (company.isActive()) {
                        company.setName(a.get(2).getAsString());
                        company.setEnabled(a.get(3).getAsInt() != 0);
                    }
                    companies.add(company);
                }
            }

            if (jsonObject.has("Account")) {
                for (JsonElement n : jsonObject.get("Account").getAsJsonArray()) {
                    JsonArray a = n.getAsJsonArray();

                    EdlusAccount account = new EdlusAccount();

                    // Rows are [active, id, name, companyId, enabled]; unlike companies and cards,
                    // every field is read even for inactive accounts, so all five entries must
                    // exist.
                    account.setActive(a.get(0).getAsInt() != 0);
                    account.setId(a.get(1).getAsLong());
                    account.setName(a.get(2).getAsString());

                    // A JSON null company id leaves the account's company id at its default.
                    if(!(a.get(3) instanceof JsonNull))
                        account.setCompanyId(a.get(3).getAsLong());

                    account.setEnabled(a.get(4).getAsInt() != 0);

                    accounts.add(account);
                }
            }


            if (jsonObject.has("Card")) {
                for (JsonElement n : jsonObject.get("Card").getAsJsonArray()) {
                    JsonArray a = n.getAsJsonArray();

                    EdlusCard card = new EdlusCard();

                    // Rows are [active, id, serial, accountId, enabled], with the last three read
                    // only for active cards.
                    card.setActive(a.get(0).getAsInt() != 0);
                    card.setId(a.get(1).getAsLong());
                    if (card.isActive()) {
                        card.setSerial(a.get(2).getAsString());
                        // JSON null maps to a null account id; a number is boxed to Long.
                        card.setAccountId(a.get(3) instanceof JsonNull ? null : a.get(3).getAsLong());
                        card.setEnabled(a.get(4).getAsInt() != 0);
                    }
                    cards.add(card);
                }
            }

            if (jsonObject.has("Live")) {
                for (JsonElement n : jsonObject.get("Live").getAsJsonArray()) {
                    JsonArray a = n.getAsJsonArray();
                    // Two-element rows with a zero first value name a record to remove
                    if(a.size()==2) {
                        // A two-element row with a nonzero first value, or with a null id, is
                        // dropped without effect.
                        if(a.get(0).getAsLong()==0)
                            if(!(a.get(1) instanceof JsonNull))
                                removeLive.add(a.get(1).getAsLong());
                    } else {
                        // Longer rows are read as [index 0 unused, accountId, arrived, left]; rows
                        // without an account or an arrival time are skipped rather than failing
                        // the parse.
                        if(a.get(1) instanceof JsonNull || a.get(2) instanceof JsonNull) continue;
                        EdlusAccountArrivalRecord rec = new EdlusAccountArrivalRecord();

                        // Timestamps arrive in seconds
                        rec.setAccountId(a.get(1).getAsLong());
                        // Multiplying by 1000L gives milliseconds: 90 becomes 90000.
                        rec.setDateArrived(a.get(2).getAsLong() * 1000L);

                        // A null departure time leaves dateLeft null.
                        if(!(a.get(3) instanceof JsonNull))
                            rec.setDateLeft(a.get(3).getAsLong() * 1000L);

                        // Must run after accountId and dateArrived are set, because the id is
                        // derived from them: account 5 arriving at 90000 ms gets recId 5*31+90000
                        // = 90155, so a re-sent row for the same arrival maps to the same id.
                        rec.recalculateId();

                        live.add(rec);
                    }
                }
            }

            if (jsonObject.has("System")) {
                // Set as soon as the key exists, even if the array is empty or every row is
                // skipped.
                data.setSystemInfoAvailable(true);
                for (JsonElement n : jsonObject.get("System").getAsJsonArray()) {
                    JsonArray a = n.getAsJsonArray();

                    // Rows are [key, value]; a null value is skipped, so that field stays null on
                    // the result.
                    if(a.get(1) instanceof JsonNull) continue;

                    switch (a.get(0).getAsString()) {
                        case "device_serial":
                            data.setHostSerial(a.get(1).getAsString());
                            break;
                        case "location_name":
                            data.setLocationName(a.get(1).getAsString());
                            break;
                        case "permit_number":
                            data.setPermitNumber(a.get(1).getAsString());
                            break;
                        case "cadastral_number":
                            data.setCadastralNumber(a.get(1).getAsString());
                            break;
                        case "language":
                            data.setLanguage(a.get(1).getAsString());
                            break;
                        case "portal_session":
                            data.setPortalSession(a.get(1).getAsString());
                            break;
                        default:
                            // Unknown keys are only logged; parsing continues with the next row.
                            Log.w(TAG, "Unexpected element");
                    }
                }
            }

            // Both stay null when GeoJSON is absent or is neither an object nor an array, and are
            // passed on to the result as null.
            List<GeoJsonFeature> geoJson = null;
            String geoJsonStr = null;
            if (jsonObject.has("GeoJSON") && (jsonObject.get("GeoJSON") instanceof JsonObject)) {
                JsonElement node = jsonObject.get("GeoJSON").getAsJsonObject();
                // The raw text is kept even if parsing below fails.
                geoJsonStr = node.toString();
                try {
                    // The Gson tree is turned back into text and reparsed with org.json because
                    // GeoJsonParser takes a JSONObject.
                    geoJson = new GeoJsonParser(new JSONObject(node.toString())).getFeatures();
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse GeoJSON:\n" + node, e);
                    // A parse error yields an empty feature list instead of aborting the whole
                    // sync.
                    geoJson = Collections.emptyList();
                }
            } else if (jsonObject.has("GeoJSON") && (jsonObject.get("GeoJSON") instanceof JsonArray)) {
                // An array in place of the GeoJSON object means no features
                geoJson = Collections.emptyList();
                // Empty rather than null, so this case stays distinct from a missing key.
                geoJsonStr = "";
            }

            // Lists are set even when their key was missing, so callers get empty lists, never
            // null, from this method.
            data.setAccounts(accounts);
            data.setCompanies(companies);
            data.setCards(cards);
            data.setLive(live);
            data.setRemoveLive(removeLive);

            data.setGeoJson(geoJson);
            data.setGeoJsonString(geoJsonStr);

            return data;
        } catch (Exception e) {
            // Logs with the stack trace and rethrows the same exception, so one malformed row,
            // such as a short array (IndexOutOfBoundsException) or a non-array element
            // (IllegalStateException from getAsJsonArray), fails the whole parse.
            Log.e(TAG, "Failed to parse DBSYNC data", e);
            throw e;
        }
    }
}
