/*
 * Builds a CardCheckViewModel with fresh, empty LiveData streams. It copies in the four DAOs and
 * the NFC adapter from this factory's public fields. The caller must assign those fields before
 * the ViewModelProvider calls create, otherwise the model receives nulls.
 */
package app.ui.cardcheck;

import app.db.AccountDao;
import app.db.ArrivalRecordDao;
import app.db.CardDao;
import app.db.CompanyDao;

import android.nfc.NfcAdapter;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class CardCheckViewModelFactory extends ViewModelProvider.NewInstanceFactory {
   public AccountDao accountDao;
   public ArrivalRecordDao arrivalDao;
   public CardDao cardDao;
   public CompanyDao companyDao;
   public NfcAdapter nfcAdapter;

   @Override
   @NonNull
   public final <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
      CardCheckViewModel viewModel = new CardCheckViewModel();
      // A no-argument MutableLiveData holds no value, so observers receive nothing until the first
      // post.
      viewModel.cardLiveData = new MutableLiveData<>();
      viewModel.accountLiveData = new MutableLiveData<>();
      viewModel.arrivalLiveData = new MutableLiveData<>();
      viewModel.companyLiveData = new MutableLiveData<>();
      viewModel.errorMessage = new MutableLiveData<>();
      viewModel.nfcAdapter = this.nfcAdapter;
      viewModel.cardDao = this.cardDao;
      viewModel.accountDao = this.accountDao;
      viewModel.companyDao = this.companyDao;
      viewModel.arrivalDao = this.arrivalDao;
      // modelClass is ignored, so the cast only holds when CardCheckViewModel is the class
      // requested.
      return (T) viewModel;
   }
}
