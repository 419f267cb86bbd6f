/*
 * Room entity for one account's arrival with an optional departure time, stored in
 * edlus_account_arrival_record. Identity rests on account id and arrival time: equals, hashCode
 * and recalculateId use just those two, so setting dateLeft later keeps the record equal and its
 * id unchanged.
 */
package lv.inpass.edlusapp.domain;

import com.google.android.gms.common.internal.Objects;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "edlus_account_arrival_record")
public class EdlusAccountArrivalRecord {

    @PrimaryKey(autoGenerate = true)
    private long recId;

    private Long dateLeft;

    @NonNull
    private Long accountId;

    @NonNull
    private Long dateArrived;

    public EdlusAccountArrivalRecord() {
        this.accountId = 0L;
        this.dateArrived = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EdlusAccountArrivalRecord that = (EdlusAccountArrivalRecord) o;
        return accountId.equals(that.accountId) && dateArrived.equals(that.dateArrived);
    }

    @NonNull
    public Long getAccountId() {
        return accountId;
    }

    @NonNull
    public Long getDateArrived() {
        return dateArrived;
    }

    public Long getDateLeft() {
        return dateLeft;
    }

    public long getRecId() {
        return recId;
    }

    @Override
    public int hashCode() {
        // Long.hashCode of a small non-negative value is the value itself, so account 5 arriving
        // at 90000 gives 5*31+90000 = 90155.
        return accountId.hashCode() * 31 + dateArrived.hashCode();
    }

    /**
     * Call after changing accountId or dateArrived; the setters do not update recId themselves.
     */
    public void recalculateId() {
        setRecId(hashCode());
    }

    public void setAccountId(@NonNull Long accountId) {
        this.accountId = accountId;
    }

    public void setDateArrived(@NonNull Long dateArrived) {
        this.dateArrived = dateArrived;
    }

    public void setDateLeft(Long dateLeft) {
        this.dateLeft = dateLeft;
    }

    public void setRecId(long recId) {
        this.recId = recId;
    }

    @Override
    public String toString() {
        final Objects.ToStringHelper describer = Objects.toStringHelper(this);

        describer.add("recId", recId);
        describer.add("accountId", accountId);
        describer.add("dateArrived", dateArrived);
        describer.add("dateLeft", dateLeft);

        return describer.toString();
    }
}
