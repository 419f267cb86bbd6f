/*
 * Maps one row of edlus_card: the card id, its serial text, active and enabled flags and the
 * owning account id, which may be absent. Room fills the private fields through the setters, and
 * equals and hashCode use all five fields, so cards compare by value.
 */
package lv.inpass.edlusapp.domain;

import com.google.android.gms.common.internal.Objects;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Stored card; the id is the scanned tag's id, so it is not generated here.
 */
@Entity(tableName = "edlus_card")
public class EdlusCard {

    /**
     * A primitive long, so the NOT NULL id column never receives NULL; a card whose id was never
     * set has id 0.
     */
    @PrimaryKey
    private long id;

    private String serial;

    private boolean active;

    /**
     * Nullable, so a card that is not linked to an account stores NULL.
     */
    private Long accountId;

    private boolean enabled;

    /**
     * Primitive fields are compared with ==, and the two object fields with Objects.equal, which
     * treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EdlusCard that = (EdlusCard) o;
        return id == that.id
                && active == that.active
                && enabled == that.enabled
                && Objects.equal(serial, that.serial)
                && Objects.equal(accountId, that.accountId);
    }

    public Long getAccountId() {
        return accountId;
    }

    public long getId() {
        return id;
    }

    public String getSerial() {
        return serial;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares; a null serial or accountId is
        // accepted.
        return Objects.hashCode(id, serial, active, accountId, enabled);
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public String toString() {
        final Objects.ToStringHelper describer = Objects.toStringHelper(this);

        describer.add("id", id);
        describer.add("serial", serial);
        describer.add("active", active);
        describer.add("accountId", accountId);
        describer.add("enabled", enabled);

        return describer.toString();
    }
}
