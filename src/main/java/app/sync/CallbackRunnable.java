package app.sync;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.MultiInstanceInvalidationClient$callback$1;
import androidx.room.TransactionExecutor;

import lv.inpass.edlusapp.domain.CardRegistrationResponse;
import lv.inpass.edlusapp.domain.CardRegistrationStatus;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import events.EventResult;

/**
 * Dispatches on kind, and each kind fixes the owner and value types. A mismatch throws
 * ClassCastException. Kind 0 parses a card registration reply, and all other kinds forward owner
 * and value unchanged.
 */
public final class CallbackRunnable implements Runnable {

    public final int kind;

    public final Object owner;

    public final Object value;

    public CallbackRunnable(final int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        final Object arg0 = value;
        final Object r = owner;

        switch (kind) {
            case 0: {
                MqttMessage message = (MqttMessage) arg0;
                DbCallback owner = (DbCallback) r;

                CardRegistrationResponse response;
                try {
                    // Expected payload "<anything>;status,serial,accountId". For example,
                    // "X;1,ABC,42" gives status 1, serial "ABC" and account id 42.
                    String[] commandSplit = new String(message.getPayload()).split(";");
                    String[] data = commandSplit[1].split(",");

                    response = new CardRegistrationResponse();
                    response.setStatus(new CardRegistrationStatus(Integer.parseInt(data[0])));
                    response.setSerial(data[1]);
                    // The account lookup runs inside the try, so its failures are handled like
                    // parse errors.
                    response.setAccount(owner.accountDao.findById(Long.parseLong(data[2])));
                } catch (Exception e) {
                    Log.e("R0.e", "Failed to parse new card response", e);
                    // A missing part, a non-numeric field or a failed lookup is only logged, and
                    // no result is posted.
                    return;
                }
                owner.cardResult.postValue(new EventResult<>(response));
                return;
            }
            case 1: {
                ResourcesCompat.FontCallback r1 = (ResourcesCompat.FontCallback) r;
                ResourcesCompat.FontCallback.a(r1, (Typeface) arg0);
                return;
            }
            case 2: {
                DispatchQueue r2 = (DispatchQueue) r;
                DispatchQueue.a(r2, (Runnable) arg0);
                return;
            }
            case 3: {
                ProfileInstallerInitializer r3 = (ProfileInstallerInitializer) r;
                ProfileInstallerInitializer.a(r3, (Context) arg0);
                return;
            }
            case 4: {
                MultiInstanceInvalidationClient r4 = (MultiInstanceInvalidationClient) r;
                MultiInstanceInvalidationClient$callback$1.a(r4, (String[]) arg0);
                return;
            }
            case 5: {
                Runnable r5 = (Runnable) r;
                TransactionExecutor.a(r5, (TransactionExecutor) arg0);
                return;
            }
            case 6: {
                FragmentStrictMode.Policy r6 = (FragmentStrictMode.Policy) r;
                FragmentStrictMode.a(r6, (Violation) arg0);
                return;
            }

            default: {
                // Kinds 7 and above treat the owner as a String.
                FragmentStrictMode.b((String) r, (Violation) arg0);
            }
        }
    }
}
