/*
 * Binds a single account into a layout by writing the account's name into nameView. setAccount
 * stores the account, sets bit 1 in dirtyFlags under the lock, notifies listeners and requests a
 * rebind. executeBindings takes and clears the bits and rewrites the name when bit 1 or the all
 * bit 2 is set. The constructor maps the two views, clears their tags and calls invalidateAll so
 * that the first pass shows the name.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import lv.inpass.edlusapp.domain.EdlusAccount;

public final class SceneCardAccountDisabledBinding extends ViewAccountsBinding {
   /**
    * Bits: 1 account, 2 all; guarded by this object's lock.
    */
   public long dirtyFlags;

   @Override
   public final void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }
      EdlusAccount account = this.account;
      long accountMask = dirtyFlags & 3L;
      // A null account yields null text, which clears the view rather than throwing.
      String accountName = accountMask != 0L && account != null ? account.getName() : null;
      if (accountMask != 0L) {
         TextViewBindingAdapter.setText(this.nameView, accountName);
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
         // 2 falls inside mask 3, so the next pass rewrites the name.
         this.dirtyFlags = 2L;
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
         this.dirtyFlags |= 1L;
      }
      this.notifyPropertyChanged(1);
      super.requestRebind();
   }

   @Override
   public final boolean setVariable(int variableId, @Nullable Object variable) {
      // Only id 1 is accepted; a value that is not an account fails the cast.
      boolean handled = true;
      if (1 == variableId) {
         this.setAccount((EdlusAccount) variable);
      } else {
         handled = false;
      }

      return handled;
   }

   public SceneCardAccountDisabledBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // Two slots, the root and nameView; no views are looked up by id.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
   }

   private SceneCardAccountDisabledBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      this(bindingComponent, root, (TextView) bindings[1]);
      // Tags are cleared once the views are mapped; the root then holds this binding.
      ((LinearLayout) bindings[0]).setTag(null);
      this.nameView.setTag(null);
      setRootTag(root);
      this.invalidateAll();
   }

   public SceneCardAccountDisabledBinding(Object bindingComponent, View root, TextView nameView) {
      super(bindingComponent, root, nameView);
   }
}
