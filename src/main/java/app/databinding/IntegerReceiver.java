package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the system info dialog: device serial (title), location (email), permit number (phone),
 * app version (subtitle), registration state (enabled) and the active-account count (quantity).
 */
public abstract class IntegerReceiver extends ViewDataBinding {
   /**
    * The layout's variables. Callers change them through the abstract setters below.
    */
   @Bindable
   public Boolean enabled;
   @Bindable
   public String email;
   @Bindable
   public String phone;
   @Bindable
   public String subtitle;
   @Bindable
   public String title;
   @Bindable
   public Integer quantity;
   /**
    * Handed in at construction and final, so they stay the same views for the binding's life.
    */
   @NonNull
   public final TextView titleView;
   @NonNull
   public final TextView emailView;
   @NonNull
   public final TextView phoneView;
   @NonNull
   public final TextView subtitleView;
   @NonNull
   public final TextView enabledView;
   @NonNull
   public final TextView quantityView;
   /**
    * The one view with no matching variable.
    */
   @NonNull
   public final TextView quantityDescView;

   public IntegerReceiver(Object bindingComponent, View root, TextView titleView, TextView emailView,
         TextView phoneView, TextView subtitleView, TextView enabledView, TextView quantityView,
         TextView quantityDescView) {
      // No observable fields are tracked; every value is a plain variable set through its setter.
      super(bindingComponent, root, 0);
      this.titleView = titleView;
      this.emailView = emailView;
      this.phoneView = phoneView;
      this.subtitleView = subtitleView;
      this.enabledView = enabledView;
      this.quantityView = quantityView;
      this.quantityDescView = quantityDescView;
   }

   /**
    * All setters accept null, quantity included.
    */
   public abstract void setEnabled(@Nullable Boolean enabled);

   public abstract void setEmail(@Nullable String email);

   public abstract void setPhone(@Nullable String phone);

   public abstract void setSubtitle(@Nullable String subtitle);

   /**
    * Holds the device serial, per the class comment.
    */
   public abstract void setTitle(@Nullable String title);

   /**
    * The active-account count; shown in quantityView beside quantityDescView.
    */
   public abstract void setQuantity(@Nullable Integer quantity);
}
