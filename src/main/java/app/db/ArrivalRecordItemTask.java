/*
 * Callable that inserts or deletes one arrival record through the adapters of
 * ArrivalRecordDaoImpl, each inside its own transaction on that DAO's database.
 */
package app.db;

import java.util.concurrent.Callable;

import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;

public final class ArrivalRecordItemTask implements Callable<Void> {
    // Selects which operation call() performs: 0 inserts, anything else deletes.
    public final int taskType;
    public final ArrivalRecordDaoImpl dao;
    public final EdlusAccountArrivalRecord record;

    public ArrivalRecordItemTask(ArrivalRecordDaoImpl dao, EdlusAccountArrivalRecord record, int taskType) {
        this.taskType = taskType;
        this.dao = dao;
        this.record = record;
    }

    @Override
    public Void call() {
        switch (this.taskType) {
            case 0:
                // setTransactionSuccessful runs only after the adapter call returns; if it throws,
                // endTransaction in finally rolls back and the exception leaves call().
                this.dao.database.beginTransaction();
                try {
                    this.dao.recordInsertAdapter.insert(this.record);
                    this.dao.database.setTransactionSuccessful();
                    return null;
                } finally {
                    this.dao.database.endTransaction();
                }
            default:
                this.dao.database.beginTransaction();
                try {
                    // handle() deletes by the record's recId, so a record with no stored row
                    // changes nothing and the transaction still commits.
                    this.dao.recordDeleteAdapter.handle(this.record);
                    this.dao.database.setTransactionSuccessful();
                    return null;
                } finally {
                    this.dao.database.endTransaction();
                }
        }
    }
}
