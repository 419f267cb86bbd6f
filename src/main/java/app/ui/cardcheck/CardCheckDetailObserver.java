/*
 * Fills the card-check dialog's data binding from one of three detail streams, chosen by kind: 0
 * sets the account, 1 turns an arrival record into the subtitle (arrival time), the label
 * (departure time) and the enabled flag, and any other kind sets the company. CardCheckObserver
 * creates one instance per stream for each new dialog, all three sharing that dialog's binding.
 */
package app.ui.cardcheck;

import app.databinding.CardDataBinding;

import androidx.lifecycle.Observer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.domain.EdlusCompany;

public final class CardCheckDetailObserver implements Observer {
   public final int kind;
   public final CardDataBinding binding;

   public CardCheckDetailObserver(CardDataBinding binding, int kind) {
      this.kind = kind;
      this.binding = binding;
   }

   @Override
   public final void onChanged(Object value) {
      switch(this.kind) {
         case 0:
            binding.setAccount((EdlusAccount)value);
            return;
         case 1:
            EdlusAccountArrivalRecord record = (EdlusAccountArrivalRecord)value;
            // A new dialog first gets the previous card's record; only an open record is inside.
            binding.setEnabled(Boolean.FALSE);
            if (record == null) {
               binding.setSubtitle("-");
               binding.setLabel("-");
               return;
            }

            Locale locale = Locale.getDefault();
            DateFormat format;
            // English gets a dot after the abbreviated month.
            if ("en".equals(locale.getLanguage())) {
               format = new SimpleDateFormat("dd. MMM. yyyy, HH:mm", locale);
            } else {
               format = new SimpleDateFormat("dd. MMM yyyy, HH:mm", locale);
            }

            // getDateArrived must be non-null here, since calling longValue on a null Long throws
            // a NullPointerException.
            binding.setSubtitle(format.format(new Date(record.getDateArrived().longValue())));
            // A record with a departure time is closed, so the label shows that time and enabled
            // stays false from the reset above.
            if (record.getDateLeft() != null) {
               binding.setLabel(format.format(new Date(record.getDateLeft().longValue())));
               return;
            }

            // With no departure time the record is still open, and this is the only path that sets
            // enabled to true.
            binding.setLabel("-");
            binding.setEnabled(Boolean.TRUE);
            return;
         // Kind 2 lands here, and so does any other value not matched above, so the value must be
         // an EdlusCompany.
         default:
            binding.setCompany((EdlusCompany)value);
      }
   }
}
