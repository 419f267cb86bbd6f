/*
 * Binds six values (a title, email, phone, subtitle, an enabled flag and a quantity) into the text
 * views of a dialog layout. Each setter stores its value, sets one bit in dirtyFlags under the
 * object lock, notifies property listeners and requests a rebind. executeBindings later takes and
 * clears those bits in one locked step and rewrites only the views whose bits are set. Bit 64
 * stands for every value, so the invalidateAll at the end of construction makes the first pass
 * fill all views. The enabled flag becomes a yes or no string, and the quantity becomes both a
 * number and a plural phrase.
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

public final class DialogSystemInfoBinding extends IntegerReceiver {
   @Nullable
   public static final SparseIntArray viewIdMap = new SparseIntArray();
   /**
    * One bit per value: 1 enabled, 2 email, 4 phone, 8 quantity, 16 subtitle, 32 title, and 64 for
    * all of them; guarded by this object's lock.
    */
   public long dirtyFlags;

   static {
      viewIdMap.put(R.id.imageView, 8);
      viewIdMap.put(R.id.imageViewEmail, 9);
      viewIdMap.put(R.id.imageViewPhone, 10);
      viewIdMap.put(R.id.imageViewQuantity, 11);
      viewIdMap.put(R.id.quantity, 12);
   }

   @Override
   public final void executeBindings() {
      long dirtyFlags;
      // The bits are read and zeroed together under the lock, so a bit a setter adds during this
      // pass is kept for the next pass rather than lost.
      synchronized (this) {
         dirtyFlags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }
      Boolean enabled = this.enabled;
      String email = this.email;
      String phone = this.phone;
      Integer quantity = this.quantity;
      String subtitle = this.subtitle;
      String title = this.title;
      int quantityIsNull = 1;
      boolean isEnabled = false;
      // 0x41 is the enabled bit or the all bit; each mask below pairs one value's bit with 64 in
      // the same way.
      long enabledMask = dirtyFlags & 0x41L;
      int enabledIsNull;
      if (enabledMask != 0L) {
         if (enabled == null) {
            enabledIsNull = 1;
         } else {
            enabledIsNull = 0;
         }
         if (enabledMask != 0L) {
            dirtyFlags |= enabledIsNull != 0 ? 4096L : 2048L;
         }
      } else {
         enabledIsNull = 0;
      }
      long quantityMask = dirtyFlags & 0x48L;
      if (quantityMask != 0L) {
         // A null quantity keeps quantityIsNull at 1 and is shown as 0 below.
         if (quantity != null) {
            quantityIsNull = 0;
         }
         if (quantityMask != 0L) {
            dirtyFlags |= quantityIsNull != 0 ? 1024L : 512L;
         }
      } else {
         quantityIsNull = 0;
      }
      String quantityText;
      String quantityString;
      if ((dirtyFlags & 0x48L) != 0L) {
         int count;
         if (quantityIsNull != 0) {
            count = 0;
         } else {
            // Unboxing happens only after the null check, so a null quantity cannot throw here.
            count = quantity;
         }
         quantityText = String.valueOf(count);
         // Example: quantity 3 gives the text "3" and the plural form the resources choose for 3;
         // a null quantity gives "0" and the form for 0.
         quantityString = this.quantityDescView.getResources().getQuantityString(R.plurals.active_accounts_count, count);
      } else {
         quantityString = null;
         quantityText = null;
      }
      long enabledTextMask = dirtyFlags & 0x41L;
      String enabledText;
      if (enabledTextMask != 0L) {
         if (enabledIsNull == 0) {
            // A null enabled value leaves isEnabled false, so it shows the no label, the same as
            // Boolean.FALSE.
            isEnabled = enabled;
         }
         if (enabledTextMask != 0L) {
            dirtyFlags |= isEnabled ? 256L : 128L;
         }
         enabledText = this.enabledView.getResources().getString(isEnabled ? R.string.yes_label : R.string.no_label);
      } else {
         enabledText = null;
      }

      // Each view is written only when its own bit or the all bit is set; after setPhone alone,
      // dirtyFlags is 4 and only the phone view changes.
      if ((dirtyFlags & 0x60L) != 0L) {
         TextViewBindingAdapter.setText(this.titleView, title);
      }

      if ((dirtyFlags & 0x42L) != 0L) {
         TextViewBindingAdapter.setText(this.emailView, email);
      }

      if ((0x44L & dirtyFlags) != 0L) {
         TextViewBindingAdapter.setText(this.phoneView, phone);
      }

      if ((0x50L & dirtyFlags) != 0L) {
         TextViewBindingAdapter.setText(this.subtitleView, subtitle);
      }

      if ((dirtyFlags & 0x41L) != 0L) {
         TextViewBindingAdapter.setText(this.enabledView, enabledText);
      }

      if ((dirtyFlags & 0x48L) != 0L) {
         TextViewBindingAdapter.setText(this.quantityView, quantityText);
         TextViewBindingAdapter.setText(this.quantityDescView, quantityString);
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
         // Assigns rather than ORs, because 64 already covers every value and earlier bits need
         // not be kept.
         this.dirtyFlags = 64L;
      }
      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // No observable fields are tracked, so field changes never cause a rebind.
      return false;
   }

   @Override
   public final void setEmail(@Nullable String email) {
      // The value is stored before its bit is set, so the pass that sees the bit also reads the
      // new value.
      this.email = email;
      synchronized (this) {
         this.dirtyFlags |= 2L;
      }
      this.notifyPropertyChanged(15);
      super.requestRebind();
   }

   @Override
   public final void setEnabled(@Nullable Boolean enabled) {
      this.enabled = enabled;
      synchronized (this) {
         this.dirtyFlags |= 1L;
      }
      this.notifyPropertyChanged(13);
      super.requestRebind();
   }

   @Override
   public final void setPhone(@Nullable String phone) {
      this.phone = phone;
      synchronized (this) {
         this.dirtyFlags |= 4L;
      }
      this.notifyPropertyChanged(16);
      super.requestRebind();
   }

   @Override
   public final void setQuantity(@Nullable Integer quantity) {
      this.quantity = quantity;
      synchronized (this) {
         this.dirtyFlags |= 8L;
      }
      this.notifyPropertyChanged(3);
      super.requestRebind();
   }

   @Override
   public final void setSubtitle(@Nullable String subtitle) {
      this.subtitle = subtitle;
      synchronized (this) {
         this.dirtyFlags |= 16L;
      }
      this.notifyPropertyChanged(4);
      super.requestRebind();
   }

   @Override
   public final void setTitle(@Nullable String title) {
      this.title = title;
      synchronized (this) {
         this.dirtyFlags |= 32L;
      }
      this.notifyPropertyChanged(12);
      super.requestRebind();
   }

   @Override
   public final boolean setVariable(int variableId, @Nullable Object variable) {
      // Sends a layout variable id to its setter and casts the value; an id not listed returns
      // false and changes nothing, and a value of the wrong type fails the cast with
      // ClassCastException.
      if (13 == variableId) {
         this.setEnabled((Boolean) variable);
      } else if (15 == variableId) {
         this.setEmail((String) variable);
      } else if (16 == variableId) {
         this.setPhone((String) variable);
      } else if (3 == variableId) {
         this.setQuantity((Integer) variable);
      } else if (4 == variableId) {
         this.setSubtitle((String) variable);
      } else {
         if (12 != variableId) {
            return false;
         }

         this.setTitle((String) variable);
      }

      return true;
   }

   public DialogSystemInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // mapBindings fills a 13-slot array with the views found under root, using viewIdMap for the
      // ones matched by id.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, viewIdMap));
   }

   private DialogSystemInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      this(bindingComponent, root, (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3],
            (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[6],
            (TextView) bindings[7]);
      // Tags are cleared once the views are mapped; the root then holds this binding.
      ((LinearLayout) bindings[0]).setTag(null);
      this.titleView.setTag(null);
      this.emailView.setTag(null);
      this.phoneView.setTag(null);
      this.subtitleView.setTag(null);
      this.enabledView.setTag(null);
      this.quantityView.setTag(null);
      this.quantityDescView.setTag(null);
      setRootTag(root);
      // Runs last so the first executeBindings writes every view from the current values.
      this.invalidateAll();
   }

   public DialogSystemInfoBinding(Object bindingComponent, View root, TextView titleView, TextView emailView,
         TextView phoneView, TextView subtitleView, TextView enabledView, TextView quantityView,
         TextView quantityDescView) {
      super(bindingComponent, root, titleView, emailView, phoneView, subtitleView, enabledView, quantityView,
            quantityDescView);
   }
}
