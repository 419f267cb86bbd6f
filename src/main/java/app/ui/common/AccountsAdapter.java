/*
 * Shows accounts paired with an arrival record in a RecyclerView. Each row binds the account and a
 * label holding the arrival time. The list is replaced from outside: SwitchingObserver kind 0
 * assigns a new list and calls notifyDataSetChanged. It starts empty, so no rows appear before the
 * first update.
 */
package app.ui.common;

import app.databinding.AccountItemBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lv.inpass.edlusapp.R;
import lv.inpass.edlusapp.domain.AccountWithRecord;
import lv.inpass.edlusapp.domain.EdlusAccount;

public final class AccountsAdapter extends RecyclerView.Adapter {
   /**
    * Replaced wholesale by reference rather than copied, and any change needs notifyDataSetChanged
    * afterwards to be shown.
    */
   public List<AccountWithRecord> accounts = new ArrayList<>();
   public final DateFormat dateFormat;

   public AccountsAdapter() {
      // Long date with short time, in the default locale captured when the adapter is built.
      this.dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
   }

   @Override
   public final int getItemCount() {
      return this.accounts.size();
   }

   @Override
   public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder only ever creates AccountViewHolder.
      AccountsAdapter.AccountViewHolder viewHolder = (AccountsAdapter.AccountViewHolder)holder;
      AccountWithRecord item = this.accounts.get(position);
      EdlusAccount account = item.getAccount();
      AccountItemBinding binding = viewHolder.binding;
      binding.setAccount(account);
      // Each item needs a record with a non-null arrival time; otherwise unboxing throws here.
      binding.setLabel(this.dateFormat.format(new Date(item.getRecord().getDateArrived().longValue())));
      // Applies the bindings at once, so a recycled row does not show the previous item's values
      // for a frame.
      binding.executePendingBindings();
   }

   @Override
   @NonNull
   public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // The parent is passed for layout params, but attach is false because the RecyclerView
      // attaches the row itself.
      AccountItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_account, parent, false, DataBindingUtil.getDefaultComponent());
      return new AccountsAdapter.AccountViewHolder(binding);
   }

   public final class AccountViewHolder extends RecyclerView.ViewHolder {
      public final AccountItemBinding binding;

      public AccountViewHolder(AccountItemBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }
   }
}
