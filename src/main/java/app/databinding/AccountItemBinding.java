/*
 * Abstract base for a list-item binding that exposes three text views and two bindable values, an
 * account and a label; subclasses implement the two setters and the pass that writes those values
 * into the views.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import lv.inpass.edlusapp.domain.EdlusAccount;

public abstract class AccountItemBinding extends ViewDataBinding {
   public static final int bindingIndex = 0;
   @Bindable
   public EdlusAccount account;
   @Bindable
   public String label;
   @NonNull
   public final TextView nameView;
   @NonNull
   public final TextView labelView;
   @NonNull
   public final TextView footerView;

   public AccountItemBinding(Object bindingComponent, View root, TextView nameView, TextView labelView,
         TextView footerView) {
      // The 0 tells the base class that this binding tracks no observable fields.
      super(bindingComponent, root, 0);
      this.nameView = nameView;
      this.labelView = labelView;
      this.footerView = footerView;
   }

   public abstract void setAccount(@Nullable EdlusAccount account);

   public abstract void setLabel(@Nullable String label);
}
