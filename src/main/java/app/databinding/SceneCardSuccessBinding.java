/*
 * Binds an account, a company, a description and an active flag into a card layout. The two names
 * go to nameView and companyView, the description goes to descriptionView, and the flag decides
 * which of activeView and inactiveView is visible. Setters store the value, set one bit in
 * dirtyFlags under the lock, notify listeners and request a rebind. executeBindings takes and
 * clears the bits in one locked step, then writes only the views whose bit or the all bit 16 is
 * set. The constructor ends with invalidateAll so the first pass fills every view.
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
import lv.inpass.edlusapp.domain.EdlusCompany;

public final class SceneCardSuccessBinding extends ViewMenuBinding {
   /**
    * Bits: 1 active, 2 account, 4 description, 8 company, 16 all; guarded by this object's lock.
    */
   public long dirtyFlags;

   @Override
   public final void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }
      Boolean active = this.active;
      EdlusAccount account = this.account;
      String description = this.description;
      EdlusCompany company = this.company;
      int activeVisibility = 0;
      long activeMask = dirtyFlags & 0x11L;
      int activeIsNull;
      if (activeMask != 0L) {
         // A null active flag is treated as false further down.
         if (active == null) {
            activeIsNull = 1;
         } else {
            activeIsNull = 0;
         }
         if (activeMask != 0L) {
            dirtyFlags |= activeIsNull != 0 ? 256L : 128L;
         }
      } else {
         activeIsNull = 0;
      }
      String companyName = null;
      // Names are read only when their bit or the all bit is set; a null account or company leaves
      // the text null.
      String accountName = (dirtyFlags & 0x12L) != 0L && account != null ? account.getName() : null;
      if ((dirtyFlags & 0x18L) != 0L && company != null) {
         companyName = company.getName();
      }
      long visibilityMask = dirtyFlags & 0x11L;
      int inactiveVisibility;
      if (visibilityMask != 0L) {
         boolean isActive;
         if (activeIsNull != 0) {
            isActive = false;
         } else {
            // Unboxed only after the null check, so a null flag cannot throw here.
            isActive = active;
         }
         if (visibilityMask != 0L) {
            dirtyFlags |= isActive ? 1088L : 544L;
         }
         // the active view is shown when active, the inactive view otherwise
         int newActiveVisibility = isActive ? 0 : 8;
         // activeVisibility is reused: it first holds the inactive view's value, which becomes 8
         // only when active, and is then swapped for newActiveVisibility.
         if (isActive) {
            activeVisibility = 8;
         }
         // Example: active true gives activeView 0 (VISIBLE) and inactiveView 8 (GONE); false or
         // null gives the reverse.
         inactiveVisibility = activeVisibility;
         activeVisibility = newActiveVisibility;
      } else {
         inactiveVisibility = 0;
      }

      if ((0x12L & dirtyFlags) != 0L) {
         TextViewBindingAdapter.setText(this.nameView, accountName);
      }

      if ((dirtyFlags & 0x11L) != 0L) {
         // Both views are set together, so exactly one of them is visible after each pass that
         // touches the flag.
         this.activeView.setVisibility(activeVisibility);
         this.inactiveView.setVisibility(inactiveVisibility);
      }

      if ((dirtyFlags & 0x18L) != 0L) {
         TextViewBindingAdapter.setText(this.companyView, companyName);
      }

      if ((dirtyFlags & 0x14L) != 0L) {
         TextViewBindingAdapter.setText(this.descriptionView, description);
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
         // 16 lies inside every mask used in executeBindings, so the next pass rewrites all views.
         this.dirtyFlags = 16L;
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
   public final void setActive(@Nullable Boolean active) {
      this.active = active;
      synchronized (this) {
         this.dirtyFlags |= 1L;
      }
      this.notifyPropertyChanged(6);
      super.requestRebind();
   }

   @Override
   public final void setCompany(@Nullable EdlusCompany company) {
      this.company = company;
      synchronized (this) {
         this.dirtyFlags |= 8L;
      }
      this.notifyPropertyChanged(8);
      super.requestRebind();
   }

   @Override
   public final void setDescription(@Nullable String description) {
      this.description = description;
      synchronized (this) {
         this.dirtyFlags |= 4L;
      }
      this.notifyPropertyChanged(10);
      super.requestRebind();
   }

   @Override
   public final boolean setVariable(int variableId, @Nullable Object variable) {
      // Ids 6, 1, 10 and 8 go to active, account, description and company; any other id returns
      // false.
      boolean handled = true;
      if (6 == variableId) {
         this.setActive((Boolean) variable);
      } else if (1 == variableId) {
         this.setAccount((EdlusAccount) variable);
      } else if (10 == variableId) {
         this.setDescription((String) variable);
      } else if (8 == variableId) {
         this.setCompany((EdlusCompany) variable);
      } else {
         handled = false;
      }

      return handled;
   }

   public SceneCardSuccessBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // Six slots: the root and five tagged text views; none are looked up by id.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, null));
   }

   private SceneCardSuccessBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      this(bindingComponent, root, (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3],
            (TextView) bindings[4], (TextView) bindings[5]);
      // Tags are cleared once the views are mapped; the root then holds this binding.
      ((LinearLayout) bindings[0]).setTag(null);
      this.nameView.setTag(null);
      this.activeView.setTag(null);
      this.companyView.setTag(null);
      this.inactiveView.setTag(null);
      this.descriptionView.setTag(null);
      setRootTag(root);
      this.invalidateAll();
   }

   public SceneCardSuccessBinding(Object bindingComponent, View root, TextView nameView, TextView activeView,
         TextView companyView, TextView inactiveView, TextView descriptionView) {
      super(bindingComponent, root, nameView, activeView, companyView, inactiveView, descriptionView);
   }
}
