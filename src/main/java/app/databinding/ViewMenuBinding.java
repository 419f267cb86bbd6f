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
import lv.inpass.edlusapp.domain.EdlusCompany;

/**
 * Base of the scene shown after a registered arrival or departure: active tells which of the two.
 */
public abstract class ViewMenuBinding extends ViewDataBinding {
   /**
    * The layout's variables. Callers change them through the abstract setters below.
    */
   @Bindable
   public Boolean active;
   @Bindable
   public EdlusAccount account;
   @Bindable
   public String description;
   @Bindable
   public EdlusCompany company;
   /**
    * Handed in at construction and final, so they stay the same views for the binding's life.
    */
   @NonNull
   public final TextView nameView;
   @NonNull
   public final TextView activeView;
   @NonNull
   public final TextView companyView;
   /**
    * Shown beside activeView; active tells arrival from departure.
    */
   @NonNull
   public final TextView inactiveView;
   @NonNull
   public final TextView descriptionView;

   public ViewMenuBinding(Object bindingComponent, View root, TextView nameView, TextView activeView,
         TextView companyView, TextView inactiveView, TextView descriptionView) {
      // No observable fields are tracked; every value is a plain variable set through its setter.
      super(bindingComponent, root, 0);
      this.nameView = nameView;
      this.activeView = activeView;
      this.companyView = companyView;
      this.inactiveView = inactiveView;
      this.descriptionView = descriptionView;
   }

   /**
    * All setters accept null.
    */
   public abstract void setActive(@Nullable Boolean active);

   public abstract void setAccount(@Nullable EdlusAccount account);

   public abstract void setDescription(@Nullable String description);

   public abstract void setCompany(@Nullable EdlusCompany company);

   /**
    * The binding class comes from scene_card_success; it must be a ViewMenuBinding, or the call
    * fails with ClassCastException.
    */
   @NonNull
   public static ViewMenuBinding inflate(@NonNull LayoutInflater inflater) {
      // Not attached to a parent: the caller hands the root to a Scene.
      return DataBindingUtil.inflate(inflater, R.layout.scene_card_success, null, false);
   }
}
