/*
 * Creates an AccountsViewModel from the application field whatever class is asked for, so
 * application must be set before the first create call.
 */
package app.ui.common;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import lv.inpass.edlusapp.EdlusApplication;

public final class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
   public EdlusApplication application;

   @Override
   @NonNull
   public final <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
      return (T) new AccountsViewModel(this.application);
   }
}
