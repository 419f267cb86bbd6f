/*
 * Runs a deferred callback chosen by kind. For kind 0 it turns an MQTT reply into a
 * CardRegistrationResponse and posts it to the owner's cardResult; any other kind does nothing.
 */
package app.sync;

import android.util.Log;

import lv.inpass.edlusapp.domain.CardRegistrationResponse;
import lv.inpass.edlusapp.domain.CardRegistrationStatus;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import events.EventResult;

/**
 * Dispatches on kind, and each kind fixes the owner and value types. A mismatch throws
 * ClassCastException. Kind 0 parses a card registration reply.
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
        switch (kind) {
            case 0: {
                MqttMessage message = (MqttMessage) value;
                DbCallback owner = (DbCallback) this.owner;

                CardRegistrationResponse response;
                try {
                    // The payload is decoded with the platform default charset. The part after the
                    // first ';' holds a comma-separated status, serial and account id, so
                    // "x;1,AB,42" gives status 1, serial AB and the account found for id 42.
                    String[] commandSplit = new String(message.getPayload()).split(";");
                    String[] data = commandSplit[1].split(",");

                    response = new CardRegistrationResponse();
                    response.setStatus(new CardRegistrationStatus(Integer.parseInt(data[0])));
                    response.setSerial(data[1]);
                    response.setAccount(owner.accountDao.findById(Long.parseLong(data[2])));
                } catch (Exception e) {
                    // A missing field, a non-numeric status or id, or a failing lookup all end
                    // here, and nothing is posted.
                    Log.e("DbCallback", "Failed to parse new card response", e);
                    return;
                }
                owner.cardResult.postValue(new EventResult<>(response));
                return;
            }
        }
    }
}
