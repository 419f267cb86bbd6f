/*
 * Runs the Room DAOs of EdlusDatabase on a fresh database. It covers inserts that replace or abort
 * on conflict, case-insensitive name searches, open arrival records and their join with accounts,
 * and deletes that each touch only their own table. DAO work runs on one worker thread through bg.
 * LiveData results are polled by await until the value passes a predicate.
 */
package app.db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteConstraintException;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import lv.inpass.edlusapp.Fixtures;
import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.AccountWithRecord;
import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.domain.EdlusCompany;
import lv.inpass.edlusapp.domain.EdlusMqttMessage;
import sources.AccountSingle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoImplTest {
  /**
   * A single thread runs all DAO work, so the calls in a test run in the order they are made. It
   * is shut down after each test.
   */
  private final ExecutorService worker = Executors.newSingleThreadExecutor();
  private EdlusDatabase db;

  @Before
  public void setUp() throws Exception {
    Fixtures.freshDatabase();
    db = EdlusDatabase.getInstance(RuntimeEnvironment.getApplication());
  }

  @After
  public void tearDown() {
    worker.shutdownNow();
  }

  /** Room refuses the main thread: DAO work runs on a worker. */
  private <T> T bg(Callable<T> call) throws Exception {
    try {
      return worker.submit(call).get();
    } catch (ExecutionException e) {
      // The DAO's own exception reaches the caller instead of an ExecutionException, so
      // assertThrows in the MQTT test sees SQLiteConstraintException itself.
      throw (Exception) e.getCause();
    }
  }

  /**
   * The wrappers expose the callable that does the DAO work. Calling it on the worker runs the
   * write or query directly, without subscribing.
   */
  private void run(AccountSingle write) throws Exception {
    bg(write.callable);
  }

  private Object get(sources.CallableSingle<?> query) throws Exception {
    return bg(query.callable);
  }

  /**
   * An empty observer keeps the LiveData active so its query runs. The main looper is idled every
   * 5 ms for up to 5 seconds, until the value is non-null and passes done. A timeout fails with
   * the last value seen, and the observer is removed in every case.
   */
  private static <T> T await(LiveData<T> live, Predicate<T> done) throws InterruptedException {
    Observer<T> observer = v -> { };
    live.observeForever(observer);
    try {
      for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
        shadowOf(Looper.getMainLooper()).idle();
        T value = live.getValue();
        if (value != null && done.test(value)) {
          return value;
        }
      }
      throw new AssertionError("LiveData value " + live.getValue());
    } finally {
      live.removeObserver(observer);
    }
  }

  /**
   * Ids are sorted so search results compare equal whatever order the query returns them in.
   */
  private static List<Long> ids(List<EdlusAccount> accounts) {
    List<Long> ids = new ArrayList<>();
    accounts.forEach(a -> ids.add(a.getId()));
    Collections.sort(ids);
    return ids;
  }

  private static EdlusAccount account(long id, String name) {
    EdlusAccount a = new EdlusAccount();
    a.setId(id);
    a.setName(name);
    a.setEnabled(true);
    return a;
  }

  private static EdlusAccountArrivalRecord record(long recId, long accountId, long arrived, Long left) {
    EdlusAccountArrivalRecord r = new EdlusAccountArrivalRecord();
    r.setRecId(recId);
    r.setAccountId(accountId);
    r.setDateArrived(arrived);
    r.setDateLeft(left);
    return r;
  }

  private static EdlusCard card(long id, String serial, boolean enabled) {
    EdlusCard c = new EdlusCard();
    c.setId(id);
    c.setSerial(serial);
    c.setAccountId(1L);
    c.setEnabled(enabled);
    return c;
  }

  private static EdlusCompany company(long id, String name) {
    EdlusCompany c = new EdlusCompany();
    c.setId(id);
    c.setName(name);
    return c;
  }

  @Test
  public void accountsReplaceAndLikeSearches() throws Exception {
    AccountDao dao = db.getAccountDao();
    // Four rows, the fourth with a null name. The next insert replaces row 3 instead of adding a
    // fifth row, as the size 4 check shows.
    run(dao.insertAll(Arrays.asList(account(1, "Anna Ozola"), account(2, "JOANNA K"), account(3, "Peteris"), account(4, null))));
    run(dao.insertAll(Collections.singletonList(account(3, "Peteris Liepa"))));
    assertEquals("Peteris Liepa", bg(() -> dao.findById(3)).getName());
    assertNull(bg(() -> dao.findById(99)));
    await(dao.observeAll(), l -> l.size() == 4);
    // case-insensitive substring; % stays a wildcard (meant), a null name never matches
    await(dao.searchByName("aNN"), l -> ids(l).equals(Arrays.asList(1L, 2L)));
    await(dao.searchByName("%"), l -> ids(l).equals(Arrays.asList(1L, 2L, 3L)));
    // "liepa" only matches the name written by the replace, which shows the old row 3 is gone.
    await(dao.searchByName("liepa"), l -> ids(l).equals(Collections.singletonList(3L)));
    // A LiveData held across the delete is refreshed by it, so an observed query sees the table
    // empty.
    LiveData<List<EdlusAccount>> all = dao.observeAll();
    await(all, l -> l.size() == 4);
    run(dao.deleteAll());
    await(all, List::isEmpty);
  }

  @Test
  public void arrivalRecordsNullifReplaceOpenAndDeletes() throws Exception {
    ArrivalRecordDao dao = db.getArrivalRecordDao();
    run(db.getAccountDao().insertAll(Arrays.asList(account(1, "Anna"), account(2, "Berzs"))));
    // recId 0 becomes NULL: two new rows, not one replaced row 0
    run(dao.insert(record(0, 1, 100, null)));
    run(dao.insert(record(0, 1, 200, null)));
    // the same recId replaces: account 2 arrived, then left
    run(dao.insert(record(50, 2, 300, null)));
    run(dao.insert(record(50, 2, 300, 400L)));
    // an open record of an account that is not stored
    run(dao.insert(record(0, 3, 500, null)));

    // Account 1 has rows arriving at 100 and 200, and the latest is the one at 200.
    assertEquals(200L, (long) ((EdlusAccountArrivalRecord) get(dao.getLatestForAccount(1))).getDateArrived());
    // Row 50 now has the left time 400, so the second insert replaced the first.
    assertEquals(400L, (long) ((EdlusAccountArrivalRecord) get(dao.getLatestForAccount(2))).getDateLeft());
    assertNull(get(dao.getLatestForAccount(9)));
    @SuppressWarnings("unchecked")
    List<EdlusAccountArrivalRecord> open = (List<EdlusAccountArrivalRecord>) get((sources.CallableSingle<?>) dao.getOpenRecords());
    // Open records have no left time: both of account 1 and the one of account 3. Row 50 was
    // closed.
    assertEquals(3, open.size());
    // All three rows got distinct non-zero ids, so recId 0 was not stored as 0.
    assertEquals(3, open.stream().mapToLong(EdlusAccountArrivalRecord::getRecId).filter(id -> id != 0).distinct().count());

    LiveData<Integer> count = dao.countOpenRecords();
    await(count, n -> n == 3);
    // the inner join drops account 3's record; only open records of named accounts
    List<AccountWithRecord> in = await(db.getAccountDao().observeOpenRecords(), l -> true);
    assertEquals(2, in.size());
    assertEquals("Anna", in.get(0).getAccount().getName());
    // "ANN" matches Anna's two open records. "berz" finds none because Berzs has no open record.
    await(db.getAccountDao().searchOpenRecords("ANN"), l -> l.size() == 2);
    await(db.getAccountDao().searchOpenRecords("berz"), List::isEmpty);

    run(dao.deleteByAccountIds(Collections.emptyList()));
    await(count, n -> n == 3);
    // Deleting accounts 1 and 3 removes all three open records, while account 2's closed row 50
    // survives.
    run(dao.deleteByAccountIds(Arrays.asList(1L, 3L)));
    await(count, n -> n == 0);
    assertNotNull(get(dao.getLatestForAccount(2)));
    // delete matches by recId: a record whose other fields differ from the stored row still
    // removes row 50.
    run(dao.delete(record(50, 2, 0, null)));
    assertNull(get(dao.getLatestForAccount(2)));

    run(dao.insertAll(Arrays.asList(record(60, 1, 1, null), record(61, 2, 1, null))));
    await(count, n -> n == 2);
    run(dao.deleteAll());
    await(count, n -> n == 0);
  }

  @Test
  public void cardsOnlyEnabledAndCompanies() throws Exception {
    CardDao cards = db.getCardDao();
    CompanyDao companies = db.getCompanyDao();
    run(cards.insertCards(Arrays.asList(card(1001, "A", true), card(1004, "D", false))));
    run(cards.insertCards(Collections.singletonList(card(1001, "A2", true))));
    assertEquals("A2", ((EdlusCard) get(cards.getCardById(1001))).getSerial());
    // Card 1004 is stored disabled, and getCardById returns null for it just as it does for an id
    // never stored.
    assertNull(get(cards.getCardById(1004)));
    assertNull(get(cards.getCardById(9)));

    run(companies.insertCompanies(Collections.singletonList(company(3, "Old"))));
    run(companies.insertCompanies(Collections.singletonList(company(3, "Buvnieks"))));
    assertEquals("Buvnieks", bg(() -> companies.getCompanyById(3)).getName());
    assertNull(bg(() -> companies.getCompanyById(99)));

    // each deleteAll clears its own table only
    run(companies.deleteAll());
    assertNull(bg(() -> companies.getCompanyById(3)));
    assertNotNull(get(cards.getCardById(1001)));
    run(companies.insertCompanies(Collections.singletonList(company(3, "Buvnieks"))));
    run(cards.deleteAll());
    assertNull(get(cards.getCardById(1001)));
    assertNotNull(bg(() -> companies.getCompanyById(3)));
  }

  @Test
  public void mqttQueueAbortsDuplicatesAndDeletesById() throws Exception {
    MqttMessageDao dao = db.getMqttMessageDao();
    run(dao.insert(new EdlusMqttMessage(1, new byte[] {1}, "t1")));
    run(dao.insert(new EdlusMqttMessage(2, new byte[] {2}, "t2")));
    // Reusing message id 1 fails with a constraint error instead of replacing the row, unlike the
    // other tables here.
    assertThrows(SQLiteConstraintException.class, () -> run(dao.insert(new EdlusMqttMessage(1, null, "dup"))));
    run(dao.deleteById(1));
    // Only message 2 remains, with its topic and payload intact.
    List<EdlusMqttMessage> left = bg(dao::getAll);
    assertEquals(1, left.size());
    assertEquals("t2", left.get(0).getTopic());
    assertArrayEquals(new byte[] {2}, left.get(0).getPayload());
    run(dao.deleteAll());
    assertTrue(bg(dao::getAll).isEmpty());
  }
}
