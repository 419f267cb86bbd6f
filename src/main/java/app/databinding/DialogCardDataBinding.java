/*
 * Binds a card-details dialog. It maps twelve tagged views, takes the account, card, company,
 * enabled flag, label and subtitle through setters, and on each rebind writes them into text views
 * and row visibility. Each setter ORs its own bit into mDirtyFlags, notifies observers of its
 * property id and requests a rebind. executeBindings snapshots and clears the flags under the
 * lock, then touches only the views whose input bits are set. Bit 0x40 appears in every mask, so
 * invalidateAll refreshes every view.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.domain.EdlusCompany;

public final class DialogCardDataBinding extends CardDataBinding {
  /**
   * The initial value of -1 sets every bit, and the constructor's invalidateAll replaces it with
   * 0x40. Bits: 0x1 label, 0x2 card, 0x4 account, 0x8 subtitle, 0x10 enabled, 0x20 company, 0x40
   * all.
   */
  public long mDirtyFlags = -1L;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final TableRow accountNameRow;

  @NonNull
  public final TableRow accountRow;

  @NonNull
  public final TextView activeStatus;

  @NonNull
  public final TextView companyName;

  @NonNull
  public final TableRow companyRow;

  @NonNull
  public final TextView inactiveStatus;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TableRow nameRow;

  @NonNull
  public final TextView serialText;

  @NonNull
  public final TextView subtitleText;

  public DialogCardDataBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
    super(bindingComponent, root, 0);
    // With no id map, views are found only by their binding tags, into twelve slots; slot 0 is the
    // root LinearLayout.
    final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 12, null, null);
    ((LinearLayout) bindings[0]).setTag(null);
    this.accountName = (TextView) bindings[4];
    this.accountName.setTag(null);
    this.accountNameRow = (TableRow) bindings[3];
    this.accountNameRow.setTag(null);
    this.accountRow = (TableRow) bindings[10];
    this.accountRow.setTag(null);
    this.activeStatus = (TextView) bindings[1];
    this.activeStatus.setTag(null);
    this.companyName = (TextView) bindings[6];
    this.companyName.setTag(null);
    this.companyRow = (TableRow) bindings[5];
    this.companyRow.setTag(null);
    this.inactiveStatus = (TextView) bindings[2];
    this.inactiveStatus.setTag(null);
    this.labelText = (TextView) bindings[11];
    this.labelText.setTag(null);
    this.nameRow = (TableRow) bindings[8];
    this.nameRow.setTag(null);
    this.serialText = (TextView) bindings[7];
    this.serialText.setTag(null);
    this.subtitleText = (TextView) bindings[9];
    this.subtitleText.setTag(null);
    setRootTag(root);
    // The first rebind writes every view because bit 0x40 is set.
    invalidateAll();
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
        // Replaces any individual bits with the all bit alone, which every mask in executeBindings
        // tests.
        mDirtyFlags = 64L;
    }
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /**
   * Routes a variable id to its setter: 14 label, 7 card, 1 account, 5 subtitle, 2 enabled, 8
   * company. Any other id returns false. A value of the wrong type fails the cast with a
   * ClassCastException.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (14 == variableId) {
      setLabel((String) variable);
    }
    else if (7 == variableId) {
      setCard((EdlusCard) variable);
    }
    else if (1 == variableId) {
      setAccount((EdlusAccount) variable);
    }
    else if (5 == variableId) {
      setSubtitle((String) variable);
    }
    else if (2 == variableId) {
      setEnabled((Boolean) variable);
    }
    else if (8 == variableId) {
      setCompany((EdlusCompany) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Bit 0x4 drives the account name text and the visibility of the account, account name and name
   * rows.
   */
  @Override
  public void setAccount(@Nullable EdlusAccount Account) {
    this.account = Account;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  /**
   * Bit 0x10 toggles activeStatus and inactiveStatus.
   */
  @Override
  public void setEnabled(@Nullable Boolean Enabled) {
    this.enabled = Enabled;
    synchronized(this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  /**
   * Stores the value in the title field and sets bit 0x8, which drives subtitleText; property id 5
   * is notified.
   */
  @Override
  public void setSubtitle(@Nullable String Subtitle) {
    this.title = Subtitle;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  /**
   * Bit 0x2 drives serialText from the card's serial.
   */
  @Override
  public void setCard(@Nullable EdlusCard Card) {
    this.card = Card;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  /**
   * Bit 0x20 drives companyName and the visibility of companyRow.
   */
  @Override
  public void setCompany(@Nullable EdlusCompany Company) {
    this.company = Company;
    synchronized(this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(8);
    super.requestRebind();
  }

  /**
   * Bit 0x1 drives labelText only.
   */
  @Override
  public void setLabel(@Nullable String Label) {
    this.label = Label;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // The flags are read and reset together under the lock. A setter that runs meanwhile then
    // leaves its bit for the next rebind, so its change is not lost.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // Each field is read once into a local, so this pass uses one consistent value per view.
    String label = this.label;
    EdlusCard card = this.card;
    EdlusAccount account = this.account;
    String title = this.title;
    Boolean enabled = this.enabled;
    EdlusCompany company = this.company;
    // The serial is null when the card is null, which empties serialText.
    String serialValue = (dirtyFlags & 0x42L) != 0 && card != null ? card.getSerial() : null;
    String accountNameValue = null;
    // These defaults are only applied under the same mask that computes them, so they are always
    // overwritten before use.
    int accountVisibility = 0;
    int activeVisibility = 0;
    int inactiveVisibility = 0;
    String companyNameValue = null;
    int companyVisibility = 0;

    if ((dirtyFlags & 0x44L) != 0) {
        boolean accountMissing = account == null;
        if ((dirtyFlags & 0x44L) != 0) {
            dirtyFlags |= accountMissing ? 0x400L : 0x200L;
        }
        accountNameValue = account != null ? account.getName() : null;
        // Example: with bit 0x4 set and a null account, the account, account name and name rows
        // are hidden and accountName is emptied. A non-null account shows those rows with its
        // name.
        accountVisibility = accountMissing ? View.GONE : View.VISIBLE;
    }
    if ((dirtyFlags & 0x50L) != 0) {
        // A null Boolean unboxes to false; true shows activeStatus and hides inactiveStatus, false
        // the reverse.
        boolean booleanEnabled = ViewDataBinding.safeUnbox(enabled);
        if ((dirtyFlags & 0x50L) != 0) {
            dirtyFlags |= booleanEnabled ? 0x1100L : 0x880L;
        }
        inactiveVisibility = booleanEnabled ? View.GONE : View.VISIBLE;
        activeVisibility = booleanEnabled ? View.VISIBLE : View.GONE;
    }
    if ((dirtyFlags & 0x60L) != 0) {
        boolean companyMissing = company == null;
        if ((dirtyFlags & 0x60L) != 0) {
            dirtyFlags |= companyMissing ? 0x4000L : 0x2000L;
        }
        companyNameValue = company != null ? company.getName() : null;
        // A null company hides companyRow and empties companyName.
        companyVisibility = companyMissing ? View.GONE : View.VISIBLE;
    }

    if ((dirtyFlags & 0x50L) != 0) {
        this.activeStatus.setVisibility(activeVisibility);
        this.inactiveStatus.setVisibility(inactiveVisibility);
    }
    if ((dirtyFlags & 0x44L) != 0) {
        this.accountRow.setVisibility(accountVisibility);
        this.accountNameRow.setVisibility(accountVisibility);
        TextViewBindingAdapter.setText(this.accountName, accountNameValue);
        this.nameRow.setVisibility(accountVisibility);
    }
    // Example: flags 0x11 update labelText (0x11 & 0x41 = 0x1) and the status views (0x11 & 0x50 =
    // 0x10), and leave every other view untouched.
    if ((dirtyFlags & 0x41L) != 0) {
        TextViewBindingAdapter.setText(this.labelText, label);
    }
    if ((dirtyFlags & 0x60L) != 0) {
        this.companyRow.setVisibility(companyVisibility);
        TextViewBindingAdapter.setText(this.companyName, companyNameValue);
    }
    if ((dirtyFlags & 0x42L) != 0) {
        TextViewBindingAdapter.setText(this.serialText, serialValue);
    }
    // Writes the title field, which setSubtitle fills.
    if ((dirtyFlags & 0x48L) != 0) {
        TextViewBindingAdapter.setText(this.subtitleText, title);
    }
  }
}
