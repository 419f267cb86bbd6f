/*
 * Opens the card registration screen from the main activity when a biometric prompt reports
 * success. Failures and errors keep the base class behaviour, so nothing opens.
 */
package app.ui;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import lv.inpass.edlusapp.ui.cardregistration.CardRegistrationActivity;
import lv.inpass.edlusapp.ui.main.MainActivity;

/**
 * Card registration opens only after the user has confirmed their identity.
 */
public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
   public final MainActivity activity;

   public BiometricAuthCallback(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
      super.onAuthenticationSucceeded(result);
      // The activity serves as the context, so it has to still exist when the prompt calls back.
      activity.startActivity(new Intent(activity, CardRegistrationActivity.class));
   }
}
