package accountinfo;

import androidx.appcompat.app.AlertDialog;

/**
 * Keeps the system info dialog of the main screen, so a later tap can dismiss it.
 */
public final class AccountsDialogHolder {
    /**
     * Null until set; only the latest dialog is kept.
     */
    public AlertDialog dialog;
}
