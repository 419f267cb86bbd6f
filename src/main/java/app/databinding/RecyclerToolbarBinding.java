/*
 * Abstract binding base that holds a RecyclerView and a Toolbar for a layout with no bindable
 * variables, and registers 0 observed fields with the base class. ActiveAccountsBinding fills the
 * two views from its mapped layout.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerToolbarBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  public RecyclerToolbarBinding(Object _bindingComponent, View _root,
      RecyclerView recyclerView, Toolbar toolbar) {
    super(_bindingComponent, _root, 0);
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }
}
