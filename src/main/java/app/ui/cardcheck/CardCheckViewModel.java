/*
 * Holds the card-check screen's state: the DAOs for cards, accounts, companies and arrival
 * records, the LiveData streams that CardLoadConsumer posts to and the observers read, an error
 * event stream and an optional NFC adapter. The empty constructor leaves every field null, and
 * CardCheckViewModelFactory fills them all in.
 */
package app.ui.cardcheck;

import app.db.AccountDao;
import app.db.ArrivalRecordDao;
import app.db.CardDao;
import app.db.CompanyDao;

import android.nfc.NfcAdapter;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import events.EventResult;

import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.domain.EdlusCompany;

public final class CardCheckViewModel extends ViewModel {
   public AccountDao accountDao;
   public MutableLiveData<EdlusAccount> accountLiveData;
   public ArrivalRecordDao arrivalDao;
   public MutableLiveData<EdlusAccountArrivalRecord> arrivalLiveData;
   public CardDao cardDao;
   public MutableLiveData<EdlusCard> cardLiveData;
   public CompanyDao companyDao;
   public MutableLiveData<EdlusCompany> companyLiveData;
   /**
    * CardLoadConsumer posts here when a card is unknown, and CardCheckObserver only checks whether
    * the content is non-null.
    */
   public MutableLiveData<EventResult<String>> errorMessage;
   /**
    * May be null, so any code using it must check first.
    */
   @Nullable
   public NfcAdapter nfcAdapter;

   public CardCheckViewModel() {
   }
}
