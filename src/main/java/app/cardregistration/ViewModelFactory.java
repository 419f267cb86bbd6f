/*
 * Builds CardRegistrationViewModel from the application and an NfcAdapter that may be null, which
 * the view model treats as NFC being unavailable on the device.
 */
package app.cardregistration;

import android.nfc.NfcAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import lv.inpass.edlusapp.EdlusApplication;

public final class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
  public final EdlusApplication application;
  public final NfcAdapter nfcAdapter;

  public ViewModelFactory(EdlusApplication application, @Nullable NfcAdapter nfcAdapter) {
    this.application = application;
    this.nfcAdapter = nfcAdapter;
  }

  @NonNull
  @Override
  public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
    // modelClass is not checked; every request gets a CardRegistrationViewModel.
    return (T) new CardRegistrationViewModel(application, nfcAdapter);
  }
}
