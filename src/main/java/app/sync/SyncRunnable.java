/*
 * Merges a server sync snapshot into the local database. Open local arrival records are first
 * reconciled against the snapshot's live records on the calling thread: for each account, the
 * newer arrival wins, either by deleting the local row or by dropping the stale live entry.
 * Accounts, cards, companies, removals and live records are then written together in one zip
 * submitted with SchedulerFactory.IO.
 */
package app.sync;

import android.util.Log;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import lv.inpass.edlusapp.domain.DbsyncData;
import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;

import reactive.Single;

import sources.AccountSingle;
import app.db.ArrivalRecordDao;
import app.reactive.observers.BlockingObserver;
import app.reactive.observers.DisposableCallback;
import schedulers.SchedulerFactory;
import empty.EmptyList;
import text.TextConcatenator;

/**
 * Kind 0 merges sync data into the local database and expects a DbCallback owner, DbsyncData data
 * and String[] args.
 */
public final class SyncRunnable implements Runnable {

    public final int kind;

    public final Object owner;

    public final Object data;

    public final Object args;

    public SyncRunnable(Object owner, Object data, Serializable args, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.args = args;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DbCallback owner = (DbCallback) this.owner;
                DbsyncData data = (DbsyncData) this.data;
                ArrivalRecordDao arrivalRecordDao = owner.arrivalDao;

                Single openRecords = arrivalRecordDao.getOpenRecords();
                BlockingObserver recordsObserver = new BlockingObserver<>(1);
                openRecords.subscribe(recordsObserver);
                // The reconciliation needs the full list of open local records, which is taken
                // here through blockingGet.
                List<EdlusAccountArrivalRecord> currentRecords =
                        (List<EdlusAccountArrivalRecord>) recordsObserver.blockingGet();

                for (EdlusAccountArrivalRecord currentRecord : currentRecords) {
                    Iterator<EdlusAccountArrivalRecord> liveRecords = data.getLive().iterator();
                    while (liveRecords.hasNext()) {
                        EdlusAccountArrivalRecord liveRecord = liveRecords.next();
                        if (liveRecord.getAccountId().equals(currentRecord.getAccountId()) &&
                                !data.getRemoveLive().contains(currentRecord.getAccountId())) {
                            // With a local arrival of 100, a live arrival of 200 deletes the local
                            // row, 50 drops the live entry, and 100 leaves both untouched.
                            if (liveRecord.getDateArrived() > currentRecord.getDateArrived()) {
                                Log.w("DbCallback", "Found conflicting LIVE data for account " + currentRecord.getAccountId() + " - deleting the local record");
                                AccountSingle deletion = arrivalRecordDao.delete(currentRecord);
                                BlockingObserver deleteObserver = new BlockingObserver<>(1);
                                deletion.subscribe(deleteObserver);
                                deleteObserver.blockingGet();
                            } else if (liveRecord.getDateArrived() < currentRecord.getDateArrived()) {
                                Log.w("DbCallback", "Received old LIVE record, ignoring: " + liveRecord);
                                // Removes the stale entry from the list getLive returned; when
                                // getLive yields that same list, the insertAll below no longer
                                // writes it.
                                liveRecords.remove();
                            }
                        }
                    }
                }

                List<EdlusAccount> allAccounts = data.getAccounts();

                // All five writes are combined in one zip, and an empty removeLive list is
                // replaced by EmptyList.INSTANCE instead of issuing a delete. The kind-2
                // MqttAckTask handed to the callback takes its default branch: it posts true to
                // syncState and publishes args[0], so args must be a String[] with at least one
                // element.
                AccountSingle
                        .zip(owner.accountDao.insertAll(allAccounts), owner.cardDao.insertCards(data.getCards()),
                                owner.companyDao.insertCompanies(data.getCompanies()),
                                data.getRemoveLive().isEmpty() ?
                                        EmptyList.INSTANCE :
                                        arrivalRecordDao.deleteByAccountIds(data.getRemoveLive()),
                                arrivalRecordDao.insertAll(data.getLive()))
                        .withScheduler(SchedulerFactory.IO)
                        .subscribe(new DisposableCallback(new TextConcatenator(5),
                                new MqttAckTask(owner, (String[]) args, 2), 0));
                return;
            }
        }
    }

}
