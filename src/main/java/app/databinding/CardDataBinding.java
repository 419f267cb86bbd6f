/*
 * Abstract base for a card-details binding. It holds the bindable account, card, company, enabled
 * flag, label and title values, and declares a setter for each. The count of locally observed
 * fields passes through to the base class. DialogCardDataBinding passes 0, implements the setters,
 * and has setSubtitle write the title field.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.domain.EdlusCompany;

public abstract class CardDataBinding extends ViewDataBinding {
  @Bindable
  public EdlusAccount account;

  @Bindable
  public Boolean enabled;

  @Bindable
  public EdlusCard card;

  @Bindable
  public String label;

  @Bindable
  public EdlusCompany company;

  @Bindable
  public String title;

  public CardDataBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setAccount(@Nullable EdlusAccount account);

  public abstract void setEnabled(@Nullable Boolean enabled);

  public abstract void setSubtitle(@Nullable String subtitle);

  public abstract void setCard(@Nullable EdlusCard card);

  public abstract void setCompany(@Nullable EdlusCompany company);

  public abstract void setLabel(@Nullable String label);
}
