/*
 * Abstract binding base that holds a RecyclerView and a Toolbar as final fields, with no bindable
 * variables and 0 locally observed fields. CardRegistrationBinding fills it from a mapped layout.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ListBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  public ListBinding(Object _bindingComponent, View _root, RecyclerView recyclerView,
      Toolbar toolbar) {
    super(_bindingComponent, _root, 0);
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }
}
