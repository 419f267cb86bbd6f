/*
 * Shows accounts as RecyclerView rows, each inflated from item_account and filled with one account
 * through data binding. A row becomes clickable only while closeListener is set. Its click goes to
 * a ClickHandler of kind 0, which reaches back to this adapter through the holder and reads
 * closeListener again.
 */
package app.cardregistration;

import app.databinding.AccountItemBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lv.inpass.edlusapp.R;
import lv.inpass.edlusapp.domain.EdlusAccount;

public final class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Must be assigned before the list is laid out, because getItemCount reads its size directly.
   */
  public List<EdlusAccount> accounts;

  public SearchCloseListener closeListener;

  @Override
  public int getItemCount() {
    return accounts.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int index) {
    // The cast holds because onCreateViewHolder only creates AccountViewHolder instances.
    AccountViewHolder holder = (AccountViewHolder) viewHolder;
    EdlusAccount account = accounts.get(index);
    AccountItemBinding binding = holder.binding;
    binding.setAccount(account);
    if (holder.getAdapter().closeListener != null) {
      binding.getRoot().setOnClickListener(new ClickHandler(0, holder, account));
    }

    // Label and footer stay hidden for every row in this list.
    binding.labelView.setVisibility(View.GONE);
    binding.footerView.setVisibility(View.GONE);

    // Forces the binding to immediately update the UI
    binding.executePendingBindings();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    AccountItemBinding binding =
        DataBindingUtil.inflate(
            LayoutInflater.from(parent.getContext()), R.layout.item_account, parent, false);
    return new AccountViewHolder(binding);
  }

  public final class AccountViewHolder extends RecyclerView.ViewHolder {
    public final AccountItemBinding binding;

    public AccountViewHolder(AccountItemBinding binding) {
      super(binding.getRoot());

      this.binding = binding;
    }

    // The adapter that created this holder
    AccountAdapter getAdapter() {
      return AccountAdapter.this;
    }
  }
}
