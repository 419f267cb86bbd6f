/*
 * Handles the outcome of a card lookup. Kind 0 takes the found card and loads its account, its
 * company and the account's latest arrival record, posting each to the view model's LiveData. Any
 * other kind takes the failure. Every update uses postValue, which may be called from a worker
 * thread, and the arrival query waits on this thread for its result. The posting order is the card
 * first, then the company (only when the card has an account), then the account, then the arrival
 * record.
 */
package app.ui.cardcheck;

import android.util.Log;

import java.util.NoSuchElementException;

import reactive.Single;

import reactive.Consumer;

import app.reactive.observers.BlockingObserver;

import events.EventResult;

import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.domain.EdlusCompany;

public final class CardLoadConsumer implements Consumer {
   public final int kind;
   public final CardCheckViewModel viewModel;

   public CardLoadConsumer(CardCheckViewModel viewModel, int kind) {
      this.kind = kind;
      this.viewModel = viewModel;
   }

   @Override
   public final void accept(Object value) {
      switch(this.kind) {
         case 0: {
            EdlusCard card = (EdlusCard)value;
            viewModel.cardLiveData.postValue(card);
            Long accountId = card.getAccountId();
            EdlusAccountArrivalRecord record = null;
            EdlusAccount account;
            if (accountId != null) {
               long id = card.getAccountId();
               account = viewModel.accountDao.findById(id);
               EdlusCompany company;
               // The company is looked up only when the account exists and has a company id;
               // otherwise null is posted.
               if (account != null && account.getCompanyId() != null) {
                  long companyId = account.getCompanyId();
                  company = viewModel.companyDao.getCompanyById(companyId);
               } else {
                  company = null;
               }

               // Company is posted only inside this branch, so for a card without an account,
               // companyLiveData keeps whatever value it held before.
               viewModel.companyLiveData.postValue(company);
            } else {
               account = null;
            }

            viewModel.accountLiveData.postValue(account);
            if (card.getAccountId() != null) {
               long id = card.getAccountId();
               Single single = viewModel.arrivalDao.getLatestForAccount(id);
               // The DAO returns a Single, and the subscribe and blockingGet pair turns it into a
               // plain result before it is posted.
               BlockingObserver observer = new BlockingObserver<>(1);
               single.subscribe(observer);
               record = (EdlusAccountArrivalRecord)observer.blockingGet();
            }

            // A card without an account posts a null record, which CardCheckDetailObserver shows
            // as "-" placeholders with the dialog disabled.
            viewModel.arrivalLiveData.postValue(record);
            return;
         }
         default: {
            Throwable error = (Throwable)value;
            // An unknown card is reported to the user, other errors are only logged.
            if (error instanceof NoSuchElementException) {
               // The message text itself is never read; the arrival of the event is what opens the
               // unknown-card dialog in CardCheckObserver.
               viewModel.errorMessage.postValue(new EventResult<>(""));
            } else {
               Log.e("CardCheckViewModel", "Failed to get card data", error);
            }
         }
      }
   }
}
