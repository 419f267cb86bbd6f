package app.auth.core;

import androidx.annotation.NonNull;

import com.google.android.gms.common.Feature;

/**
 * An exception used to notify the caller that the required feature is not available.
 */
public final class MissingFeatureException extends UnsupportedOperationException {

    // The feature that is missing.
    public final Feature feature;

    /**
     * Creates a {@link MissingFeatureException} with a given missing feature.
     *
     * @param feature The feature that is missing.
     */
    public MissingFeatureException(@NonNull Feature feature) {
        this.feature = feature;
    }

    @NonNull
    @Override
    public final String getMessage() {
        // Built on each call from the feature's string form, so a null feature gives "Missing
        // null".
        return "Missing " + feature;
    }
}
