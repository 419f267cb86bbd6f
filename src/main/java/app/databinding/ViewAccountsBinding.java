/*
 * Abstract base for a binding that exposes one name text view and a bindable account, with a
 * static factory that inflates the scene_card_account_disabled layout and returns its binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import lv.inpass.edlusapp.R;
import lv.inpass.edlusapp.domain.EdlusAccount;

public abstract class ViewAccountsBinding extends ViewDataBinding {
   public static final int bindingIndex = 0;
   @Bindable
   public EdlusAccount account;
   @NonNull
   public final TextView nameView;

   public ViewAccountsBinding(Object bindingComponent, View root, TextView nameView) {
      super(bindingComponent, root, 0);
      this.nameView = nameView;
   }

   public abstract void setAccount(@Nullable EdlusAccount account);

   /**
    * DataBindingUtil.inflate returns the binding created for this layout, typed here as
    * ViewAccountsBinding through its generic return.
    */
   @NonNull
   public static ViewAccountsBinding inflate(@NonNull LayoutInflater inflater) {
      // Not attached to a parent: the caller hands the root to a Scene.
      return DataBindingUtil.inflate(inflater, R.layout.scene_card_account_disabled, null, false);
   }
}
