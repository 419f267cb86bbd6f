/*
 * Abstract binding that holds the views of a registration form: a progress bar, a submit button, a
 * text input field and the TextInputLayout that wraps it. It declares no bindable variables and
 * passes 0 local observable fields, so subclasses only map these views from the layout.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

public abstract class ActivityRegistrationBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final TextInputLayout inputLayout;

  public ActivityRegistrationBinding(Object _bindingComponent, View _root,
      ProgressBar progressBar, Button submitButton, EditText inputField,
      TextInputLayout inputLayout) {
    super(_bindingComponent, _root, 0);
    this.progressBar = progressBar;
    this.submitButton = submitButton;
    this.inputField = inputField;
    this.inputLayout = inputLayout;
  }
}
