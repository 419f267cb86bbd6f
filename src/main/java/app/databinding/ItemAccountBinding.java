/*
 * Binds an account and a label string into a list-item layout, putting the account's name in
 * nameView and the label in labelView. Setters record a bit in dirtyFlags under the object lock,
 * notify listeners and request a rebind; executeBindings takes and clears the bits and writes only
 * the views they cover. Construction ends with invalidateAll so that the first pass fills both
 * views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import lv.inpass.edlusapp.R;
import lv.inpass.edlusapp.domain.EdlusAccount;

public final class ItemAccountBinding extends AccountItemBinding {
   @Nullable
   public static final SparseIntArray viewIdMap = new SparseIntArray();
   /**
    * Bits: 1 label, 2 account, 4 all; guarded by this object's lock.
    */
   public long dirtyFlags;

   static {
      // Finds footerView by its id and places it in slot 3 of the mapped array.
      viewIdMap.put(R.id.footerView, 3);
   }

   @Override
   public final void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }
      String label = this.label;
      EdlusAccount account = this.account;
      long labelMask = 5L & dirtyFlags;
      long accountMask = dirtyFlags & 6L;
      // A null account clears the name text instead of throwing, and getName is called only when
      // the account bit or the all bit is set.
      String accountName = accountMask != 0L && account != null ? account.getName() : null;
      if (accountMask != 0L) {
         TextViewBindingAdapter.setText(this.nameView, accountName);
      }

      // Example: after setLabel alone, dirtyFlags is 1, so 1 & 5 writes the label and 1 & 6 leaves
      // the name untouched.
      if (labelMask != 0L) {
         TextViewBindingAdapter.setText(this.labelView, label);
      }
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized (this) {
         if (this.dirtyFlags == 0L) {
            return false;
         }
      }
      return true;
   }

   @Override
   public final void invalidateAll() {
      synchronized (this) {
         // Bit 4 matches both masks in executeBindings, so every view is rewritten on the next
         // pass.
         this.dirtyFlags = 4L;
      }
      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   @Override
   public final void setAccount(@Nullable EdlusAccount account) {
      this.account = account;
      synchronized (this) {
         this.dirtyFlags |= 2L;
      }
      this.notifyPropertyChanged(1);
      super.requestRebind();
   }

   @Override
   public final void setLabel(@Nullable String label) {
      this.label = label;
      synchronized (this) {
         this.dirtyFlags |= 1L;
      }
      this.notifyPropertyChanged(11);
      super.requestRebind();
   }

   @Override
   public final boolean setVariable(int variableId, @Nullable Object variable) {
      // Ids 11 and 1 go to label and account; any other id returns false.
      boolean handled = true;
      if (11 == variableId) {
         this.setLabel((String) variable);
      } else if (1 == variableId) {
         this.setAccount((EdlusAccount) variable);
      } else {
         handled = false;
      }

      return handled;
   }

   public ItemAccountBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // Four slots: the root, the two tagged views, and footerView found through viewIdMap.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, viewIdMap));
   }

   private ItemAccountBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      this(bindingComponent, root, (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
      // Tags are cleared once the views are mapped; the root then holds this binding.
      ((LinearLayout) bindings[0]).setTag(null);
      this.nameView.setTag(null);
      this.labelView.setTag(null);
      setRootTag(root);
      this.invalidateAll();
   }

   public ItemAccountBinding(Object bindingComponent, View root, TextView nameView, TextView labelView,
         TextView footerView) {
      super(bindingComponent, root, nameView, labelView, footerView);
   }
}
