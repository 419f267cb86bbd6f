/*
 * Unchecked exception that carries the affected account in a public field for whoever catches it.
 */
package app.error;

import lv.inpass.edlusapp.domain.EdlusAccount;

public final class AccountDisabledException extends RuntimeException {

    public final EdlusAccount account;

    public AccountDisabledException(EdlusAccount account) {
        this.account = account;
    }

}
