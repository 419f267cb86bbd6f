/*
 * Binds the registration layout by mapping the submit button, progress bar, input field and its
 * TextInputLayout by id and passing them to ActivityRegistrationBinding. The action label id takes
 * slot 5. With no variables, executeBindings only clears the flag that invalidateAll sets.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.textfield.TextInputLayout;

import lv.inpass.edlusapp.R;

public final class RegistrationBinding extends ActivityRegistrationBinding {
  /**
   * These slot numbers must match the casts in the private constructor: 1 button, 2 progress bar,
   * 3 EditText, 4 TextInputLayout.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.submit_button, 1);
    sViewsWithIds.put(R.id.progress_bar, 2);
    sViewsWithIds.put(R.id.card_field, 3);
    sViewsWithIds.put(R.id.card_layout, 4);
    sViewsWithIds.put(R.id.action_label, 5);
  }

  /**
   * 1 while a rebind is pending, 0 after executeBindings.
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
   * Every id is accepted and ignored.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return true;
  }

  public RegistrationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots: the root at 0 plus the five mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private RegistrationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    this(bindingComponent, root, (ProgressBar) bindings[2], (Button) bindings[1], (EditText) bindings[3],
        (TextInputLayout) bindings[4]);
    // Tags are cleared once the views are mapped; the root then holds this binding.
    ((LinearLayout) bindings[0]).setTag(null);
    setRootTag(root);
    // Requests the initial rebind after the views are assigned.
    invalidateAll();
  }

  public RegistrationBinding(Object _bindingComponent, View _root, ProgressBar progressBar,
      Button submitButton, EditText inputField, TextInputLayout inputLayout) {
    super(_bindingComponent, _root, progressBar, submitButton, inputField, inputLayout);
  }
}
