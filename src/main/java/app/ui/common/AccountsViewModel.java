/*
 * Holds the account and arrival-record DAOs from the app database, plus a search query stream.
 * QueryFunction kind 0 reads the dao field and maps that stream to account results.
 */
package app.ui.common;

import app.db.AccountDao;
import app.db.ArrivalRecordDao;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import lv.inpass.edlusapp.data.EdlusDatabase;

public final class AccountsViewModel extends AndroidViewModel {
   /**
    * Starts empty, which QueryFunction maps to the unfiltered open-record list.
    */
   public final MutableLiveData<String> query = new MutableLiveData<>("");
   public final AccountDao dao;
   /**
    * Arrival records; the system info dialog counts the open ones.
    */
   public final ArrivalRecordDao repository;

   public AccountsViewModel(@NonNull Application application) {
      super(application);
      this.dao = EdlusDatabase.getInstance(application).getAccountDao();
      this.repository = EdlusDatabase.getInstance(application).getArrivalRecordDao();
   }
}
