/*
 * Abstract binding for a layout with three cards, a title text view and a toolbar, plus a bindable
 * title string. It passes 0 local observable fields to the base class, so no observed objects are
 * tracked. Subclasses store the title in setTitle and push it into the views.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final CardView firstCard;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final CardView secondCard;

  @NonNull
  public final CardView thirdCard;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  public String title;

  public ActivityMainBinding(Object _bindingComponent, View _root, CardView firstCard,
      AppCompatTextView titleText, CardView secondCard, CardView thirdCard, Toolbar toolbar) {
    super(_bindingComponent, _root, 0);
    this.firstCard = firstCard;
    this.titleText = titleText;
    this.secondCard = secondCard;
    this.thirdCard = thirdCard;
    this.toolbar = toolbar;
  }

  /**
   * MainBinding stores the value, marks it dirty and schedules a rebind.
   */
  public abstract void setTitle(@Nullable String title);
}
