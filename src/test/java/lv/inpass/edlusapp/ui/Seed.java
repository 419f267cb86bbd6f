/*
 * Builds a seeded Device for the screen tests. The database is reset, a registration is stored,
 * and a company, three accounts and four cards are inserted through the DAOs. record adds arrival
 * records. run, get and off move Room work onto a worker thread and block until it is done. await
 * steps the device's time forward until some text appears on its screen.
 */
package lv.inpass.edlusapp.ui;

import static org.junit.Assert.fail;

import android.app.Application;

import app.reactive.observers.BlockingObserver;
import app.ui.CardReaderViewModel;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import lv.inpass.edlusapp.Fixtures;
import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.domain.EdlusCompany;
import lv.inpass.edlusapp.launcher.Device;

import reactive.Single;
import sources.AccountSingle;

/** Test data for the screens: company 1; accounts 1 Janis, 2 Anna, 3 Peteris (disabled); cards 1001 of Janis, 50000 of Anna, 1003 of Peteris, 1004 disabled. */
public final class Seed {

  public static Device device(long hostId) throws Exception {
    // The singleton is cleared before the Device exists, so the getInstance call below opens a
    // database for this device's application.
    Fixtures.freshDatabase();
    Device device = new Device();
    Fixtures.register(device.app, hostId);
    EdlusDatabase db = EdlusDatabase.getInstance(device.app);
    EdlusCompany company = new EdlusCompany();
    company.setId(1);
    company.setName("Buvnieks SIA");
    company.setEnabled(true);
    run(db.getCompanyDao().insertCompanies(Arrays.asList(company)));
    run(db.getAccountDao().insertAll(Arrays.asList(account(1, "Janis Berzins", true), account(2, "Anna Ozola", true),
        account(3, "Peteris Kalns", false))));
    // Card 1004 belongs to account 1 but is disabled, while 50000 is the only card of account 2.
    run(db.getCardDao().insertCards(Arrays.asList(card(1001, 1, true), card(50000, 2, true), card(1003, 3, true), card(1004, 1, false))));
    return device;
  }

  private static EdlusAccount account(long id, String name, boolean enabled) {
    EdlusAccount account = new EdlusAccount();
    account.setId(id);
    account.setName(name);
    account.setCompanyId(1L);
    account.setEnabled(enabled);
    return account;
  }

  private static EdlusCard card(long id, long accountId, boolean enabled) {
    EdlusCard card = new EdlusCard();
    card.setId(id);
    // Serials follow the card id, so card 1001 shows as S-1001.
    card.setSerial("S-" + id);
    card.setAccountId(accountId);
    card.setEnabled(enabled);
    return card;
  }

  public static void record(Application app, long accountId, long arrived, Long left) throws Exception {
    EdlusAccountArrivalRecord record = new EdlusAccountArrivalRecord();
    record.setAccountId(accountId);
    record.setDateArrived(arrived);
    record.setDateLeft(left);
    // The id is computed only after the account and arrival time have been set.
    record.recalculateId();
    run(EdlusDatabase.getInstance(app).getArrivalRecordDao().insert(record));
  }

  /** Runs a completable off the main thread, as Room requires. */
  public static void run(AccountSingle completable) throws Exception {
    off(() -> {
      // Subscribing starts the completable, and blockingGet holds this worker thread until it
      // finishes.
      BlockingObserver<Object> done = new BlockingObserver<>(1);
      completable.subscribe(done);
      return done.blockingGet();
    });
  }

  /** The value of a query, off the main thread; null when it completes empty. */
  public static Object get(Single<?> query) throws Exception {
    // The view model's static blockingGet runs on the worker thread.
    return off(() -> CardReaderViewModel.blockingGet(query));
  }

  public static <T> T off(Callable<T> work) throws Exception {
    // Each call runs its work on a new single-thread executor. get blocks the caller and rethrows
    // any failure wrapped in ExecutionException.
    return Executors.newSingleThreadExecutor().submit(work).get();
  }

  /** Lets time pass on the device until its screen shows the text. */
  public static String await(Device device, String text) throws Exception {
    // Each loop step performs "wait 0.1" on the device, while the limit is 10 seconds of real
    // time.
    for (long end = System.currentTimeMillis() + 10000; !device.screen().contains(text); device.perform("wait 0.1")) {
      if (System.currentTimeMillis() > end) {
        // The failure message carries the screen as it was when time ran out.
        fail("no \"" + text + "\" in\n" + device.screen());
      }
    }
    return device.screen();
  }
}
