/*
 * Binds the main screen layout: three cards, a title text and a toolbar, with one bindable title
 * string shown in the title text. setTitle stores the value, sets dirty bit 0x1, notifies property
 * 9 and requests a rebind. executeBindings copies the title into titleText whenever bit 0x1 or the
 * all bit 0x2 is set. The constructor maps six slots and ends by invalidating everything, so the
 * first pass writes the title.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import lv.inpass.edlusapp.R;

public final class MainBinding extends ActivityMainBinding {
  /**
   * Only the toolbar and the second and third cards are mapped by id, to slots 3 to 5. The first
   * card and the title text fill slots 1 and 2 from their binding tags.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 3);
    sViewsWithIds.put(R.id.second_card, 4);
    sViewsWithIds.put(R.id.third_card, 5);
  }

  /**
   * Bit 0x1 means the title changed; 0x2 means rebind everything.
   */
  public long mDirtyFlags;

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Reading and zeroing the flags under one lock keeps a concurrent setTitle from being dropped.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    String title = this.title;

    // Example: after setTitle alone the flags are 0x1, and 0x1 & 0x3 is nonzero, so the text is
    // written.
    if ((dirtyFlags & 0x3L) != 0) {
      TextViewBindingAdapter.setText(this.titleText, title);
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
        mDirtyFlags = 2;
    }
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /**
   * Only id 9 is handled; a value that is not a String fails the cast.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (9 == variableId) {
      setTitle((String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setTitle(@Nullable String Title) {
    this.title = Title;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(9);
    super.requestRebind();
  }

  public MainBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private MainBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    this(bindingComponent, root, (CardView) bindings[1], (AppCompatTextView) bindings[2], (CardView) bindings[4],
        (CardView) bindings[5], (Toolbar) bindings[3]);
    // Tags are cleared once the views are mapped; the root then holds this binding.
    ((LinearLayout) bindings[0]).setTag(null);
    this.firstCard.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public MainBinding(Object _bindingComponent, View _root, CardView firstCard,
      AppCompatTextView titleText, CardView secondCard, CardView thirdCard, Toolbar toolbar) {
    super(_bindingComponent, _root, firstCard, titleText, secondCard, thirdCard, toolbar);
  }
}
