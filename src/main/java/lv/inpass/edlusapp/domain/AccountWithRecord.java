/*
 * Pairs an account with an arrival record as one Room query result; @Embedded has Room fill both
 * objects from the columns of a single row.
 */
package lv.inpass.edlusapp.domain;

import androidx.room.Embedded;

public class AccountWithRecord {

    @Embedded
    protected EdlusAccount account;

    @Embedded
    protected EdlusAccountArrivalRecord record;

    public EdlusAccount getAccount() {
        return account;
    }

    public EdlusAccountArrivalRecord getRecord() {
        return record;
    }

    public void setAccount(EdlusAccount account) {
        this.account = account;
    }

    public void setRecord(EdlusAccountArrivalRecord record) {
        this.record = record;
    }
}
