/*
 * Clears the view model's message when the search view closes.
 */
package app.cardregistration;

import androidx.appcompat.widget.SearchView;

import lv.inpass.edlusapp.ui.cardregistration.CardRegistrationActivity;

public final class SearchCloseListener implements SearchView.OnCloseListener {
  public final CardRegistrationActivity activity;

  public SearchCloseListener(CardRegistrationActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onClose() {
    activity.viewModel.message.postValue("");
    // Returning false keeps SearchView's own close handling, which clears the query and collapses
    // the view.
    return false;
  }
}
