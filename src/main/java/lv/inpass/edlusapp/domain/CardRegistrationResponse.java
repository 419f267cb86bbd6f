/*
 * Plain holder for the result of registering a card: a status code wrapper, the card serial and
 * the matched account. It has no logic beyond accessors, and toString nests the status number and
 * the account's own text.
 */
package lv.inpass.edlusapp.domain;

public class CardRegistrationResponse {

    private CardRegistrationStatus status;
    private String serial;
    private EdlusAccount account;

    public EdlusAccount getAccount() {
        return account;
    }

    public String getSerial() {
        return serial;
    }

    public CardRegistrationStatus getStatus() {
        return status;
    }

    public void setAccount(EdlusAccount account) {
        this.account = account;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setStatus(CardRegistrationStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "CardRegistrationResponse{" +
                "status=" + status +
                ", serial='" + serial + '\'' +
                ", account=" + account +
                '}';
    }
}
