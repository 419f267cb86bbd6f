/*
 * Supplies a CardReaderViewModel to a ViewModelProvider. It takes the eight constructor arguments
 * from public fields that the caller fills in before asking the provider.
 */
package app.ui;

import app.db.AccountDao;
import app.db.ArrivalRecordDao;
import app.db.CardDao;
import app.db.CompanyDao;
import app.db.MqttMessageDao;
import app.settings.AppContainer;
import app.sync.MqttClient;

import android.nfc.NfcAdapter;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class CardReaderViewModelFactory extends ViewModelProvider.NewInstanceFactory {
   /**
    * May be left null on devices without NFC, since the view model takes a nullable adapter.
    */
   public NfcAdapter nfcAdapter;
   public CardDao cardDao;
   public AccountDao accountDao;
   public ArrivalRecordDao arrivalDao;
   public CompanyDao companyDao;
   public MqttMessageDao messageDao;
   /**
    * Its callback must already be set, because the view model constructor observes
    * callback.syncState.
    */
   public MqttClient mqttClient;
   public AppContainer appContainer;

   /**
    * The provider calls this only when it holds no view model for the key, so changing the fields
    * later does not reach an existing instance.
    */
   @Override
   @NonNull
   public final <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
      // Ignores modelClass and always builds a CardReaderViewModel; every field must be set first.
      return (T) new CardReaderViewModel(this.nfcAdapter, this.cardDao, this.accountDao, this.arrivalDao,
            this.companyDao, this.messageDao, this.mqttClient, this.appContainer);
   }
}
