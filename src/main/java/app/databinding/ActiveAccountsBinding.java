/*
 * Binds a layout with a root LinearLayout that holds a toolbar and a RecyclerView, and exposes
 * those two views through RecyclerToolbarBinding. The public constructor maps the view tree once,
 * passes the views to the parent, tags the root and forces one rebind. There are no bound
 * variables, so each rebind only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import lv.inpass.edlusapp.R;

public final class ActiveAccountsBinding extends RecyclerToolbarBinding {
  /**
   * Maps the toolbar id to slot 1 and the list view id to slot 2 of the bindings array; slot 0 is
   * the root.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.recycler_view, 2);
  }

  /**
   * Nonzero while a rebind is pending. invalidateAll sets it to 1 and executeBindings clears it.
   */
  public long mDirtyFlags;

  @Override
  public void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /**
   * Returns true for any id and stores nothing.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return true;
  }

  public ActiveAccountsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private ActiveAccountsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    this(bindingComponent, root, (RecyclerView) bindings[2], (Toolbar) bindings[1]);
    // Tags are cleared once the views are mapped; the root then holds this binding.
    ((LinearLayout) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public ActiveAccountsBinding(Object _bindingComponent, View _root, RecyclerView recyclerView,
      Toolbar toolbar) {
    super(_bindingComponent, _root, recyclerView, toolbar);
  }
}
