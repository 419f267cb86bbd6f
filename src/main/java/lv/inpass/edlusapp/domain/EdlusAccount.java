/*
 * Maps one row of edlus_account: the id, active and enabled flags, a name and an optional company
 * id. Room reads and writes the private fields through the getters and setters. equals, hashCode
 * and toString all cover the same five fields, so two accounts loaded from the same row compare
 * equal.
 */
package lv.inpass.edlusapp.domain;

import com.google.android.gms.common.internal.Objects;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Stored account; the id is the backend's, so it is not generated here.
 */
@Entity(tableName = "edlus_account")
public class EdlusAccount {

    @PrimaryKey
    private long id;

    private boolean active;

    private String name;

    /**
     * Long rather than long, so an account without a company stores NULL in the nullable companyId
     * column.
     */
    private Long companyId;

    private boolean enabled;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance is never equal to an
        // EdlusAccount.
        if (o == null || getClass() != o.getClass()) return false;
        EdlusAccount that = (EdlusAccount) o;
        return id == that.id
                && active == that.active
                && enabled == that.enabled
                && Objects.equal(name, that.name)
                && Objects.equal(companyId, that.companyId);
    }

    public Long getCompanyId() {
        return companyId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Built from the same fields as equals, so equal accounts hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id, active, name, companyId, enabled);
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        final Objects.ToStringHelper describer = Objects.toStringHelper(this);

        describer.add("id", id);
        describer.add("active", active);
        describer.add("name", name);
        describer.add("companyId", companyId);
        describer.add("enabled", enabled);

        return describer.toString();
    }
}
