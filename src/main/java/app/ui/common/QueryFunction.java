/*
 * Maps a query string to a DAO result for two screens. Kind 0 reads the dao of an
 * AccountsViewModel and searches or lists open records. Any other kind reads the accountDao of a
 * CardRegistrationViewModel and searches by name or lists all accounts.
 */
package app.ui.common;

import app.db.AccountDao;

import app.cardregistration.CardRegistrationViewModel;

import androidx.lifecycle.AndroidViewModel;

import kotlin.jvm.functions.Function1;

// Maps a search query to account data; an empty query loads the unfiltered list.
public final class QueryFunction implements Function1 {
   public final int kind;
   public final AndroidViewModel viewModel;

   public QueryFunction(AndroidViewModel viewModel, int kind) {
      this.kind = kind;
      this.viewModel = viewModel;
   }

   @Override
   public final Object invoke(Object input) {
      String query = (String)input;
      switch(kind) {
         case 0: {
            // The view model must be an AccountsViewModel for kind 0, otherwise invoke throws a
            // ClassCastException.
            AccountDao dao = ((AccountsViewModel)this.viewModel).dao;
            // A null query is handled the same way as an empty one.
            return query != null && !query.isEmpty() ? dao.searchOpenRecords(query) : dao.observeOpenRecords();
         }
         default: {
            AccountDao dao = ((CardRegistrationViewModel)this.viewModel).accountDao;
            return query != null && !query.isEmpty() ? dao.searchByName(query) : dao.observeAll();
         }
      }
   }
}
