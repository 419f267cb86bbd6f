/*
 * Immutable wrapper around an int status code, printed as the bare number.
 */
package lv.inpass.edlusapp.domain;

public final class CardRegistrationStatus {

    public final int status;

    public CardRegistrationStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return String.valueOf(status);
    }
}
