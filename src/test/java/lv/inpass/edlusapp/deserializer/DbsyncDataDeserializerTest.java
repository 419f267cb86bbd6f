/*
 * Runs sync JSON through Gson with DbsyncDataDeserializer registered for DbsyncData, and checks
 * what each section becomes. Covered are company, account and card rows, live arrival rows and
 * removals, system settings, and the GeoJSON forms. Missing sections are checked too.
 */
package lv.inpass.edlusapp.deserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Collections;

import lv.inpass.edlusapp.domain.DbsyncData;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbsyncDataDeserializerTest {

  /**
   * A new Gson is built on every call. Single quotes are swapped for double ones, so test JSON can
   * contain no literal apostrophe.
   */
  private static DbsyncData parse(String json) {
    return new GsonBuilder().registerTypeAdapter(DbsyncData.class, new DbsyncDataDeserializer()).create()
        .fromJson(json.replace('\'', '"'), DbsyncData.class);
  }

  @Test
  public void readsEachSectionsRows() {
    DbsyncData d = parse("{'Company':[[0,5],[1,6,'Acme',0]],"
        + "'Account':[[0,2,'Old',null,0],[1,3,'Ann',6,1]],"
        + "'Card':[[0,9],[1,10,'S10',null,1]],"
        + "'Live':[[0,4],[1,8],[0,null],[1,null,100,null],[1,3,1700000000,null],[1,2,1700000000,1700000600]],"
        + "'System':[['location_name','Site'],['permit_number',null],['device_serial','SN'],"
        + "['cadastral_number','C1'],['language','lv'],['portal_session','P'],['other','x']]}");

    // Inactive company and card rows carry only the id; active ones are read in full.
    assertFalse(d.getCompanies().get(0).isActive());
    assertEquals(5, d.getCompanies().get(0).getId());
    assertNull(d.getCompanies().get(0).getName());
    assertEquals("Acme", d.getCompanies().get(1).getName());
    // The trailing 0 in the row [1,6,'Acme',0] is read as enabled being false.
    assertFalse(d.getCompanies().get(1).isEnabled());
    assertNull(d.getCards().get(0).getSerial());
    assertEquals("S10", d.getCards().get(1).getSerial());
    // A JSON null account id on a card stays null.
    assertNull(d.getCards().get(1).getAccountId());
    assertTrue(d.getCards().get(1).isEnabled());
    // Accounts are read in full even when inactive; a JSON null company stays unset.
    assertEquals("Old", d.getAccounts().get(0).getName());
    assertNull(d.getAccounts().get(0).getCompanyId());
    assertEquals(Long.valueOf(6), d.getAccounts().get(1).getCompanyId());
    assertTrue(d.getAccounts().get(1).isEnabled());

    // Only [0,id] is a removal; rows without an account are skipped; seconds become ms.
    assertEquals(Collections.singletonList(4L), d.getRemoveLive());
    // Of the six Live rows, only [0,4] gives a removal, and neither [1,8] nor the two null-account
    // rows give a record, which leaves the two complete rows.
    assertEquals(2, d.getLive().size());
    EdlusAccountArrivalRecord open = d.getLive().get(0);
    assertEquals(Long.valueOf(3), open.getAccountId());
    // Arrival 1700000000 seconds times 1000 gives 1700000000000 ms.
    assertEquals(Long.valueOf(1700000000000L), open.getDateArrived());
    assertNull(open.getDateLeft());
    // The record id is built from its account and arrival as hash(3) * 31 + hash(1700000000000),
    // so the same pair always yields the same id.
    assertEquals(Long.valueOf(3).hashCode() * 31 + Long.valueOf(1700000000000L).hashCode(), open.getRecId());
    // 1700000600 seconds becomes 1700000600000 ms, 600 seconds after that record's arrival.
    assertEquals(Long.valueOf(1700000600000L), d.getLive().get(1).getDateLeft());

    assertTrue(d.isSystemInfoAvailable());
    // The expected values follow the getter order. The permit_number null comes through as null,
    // and the cadastral_number and other entries are not among the values checked.
    assertEquals(Arrays.asList("Site", null, "SN", "lv", "P"), Arrays.asList(d.getLocationName(),
        d.getPermitNumber(), d.getHostSerial(), d.getLanguage(), d.getPortalSession()));
    // With no GeoJSON section, the GeoJSON string is null.
    assertNull(d.getGeoJsonString());
  }

  @Test
  public void missingSectionsAndGeoJsonForms() {
    // Parsing an empty object gives empty lists, not null, for every section.
    DbsyncData empty = parse("{}");
    for (Object list : Arrays.asList(empty.getCompanies(), empty.getAccounts(), empty.getCards(),
        empty.getLive(), empty.getRemoveLive())) {
      assertEquals(Collections.emptyList(), list);
    }
    assertFalse(empty.isSystemInfoAvailable());
    // A System section that is present but empty still counts as available.
    assertTrue(parse("{'System':[]}").isSystemInfoAvailable());

    String area = "{'type':'FeatureCollection','features':[{'type':'Feature','properties':{},"
        + "'geometry':{'type':'Polygon','coordinates':[[[24,56],[25,56],[25,57],[24,56]]]}}]}";
    // The object comes back serialized with the same key order and no spaces, so it equals the
    // quote-swapped input exactly.
    assertEquals(area.replace('\'', '"'), parse("{'GeoJSON':" + area + "}").getGeoJsonString());
    // An array means the section came without features: an empty string, not null.
    assertEquals("", parse("{'GeoJSON':[]}").getGeoJsonString());
    // A GeoJSON value that is a string, neither an object nor an array, gives null.
    assertNull(parse("{'GeoJSON':'x'}").getGeoJsonString());
  }
}
