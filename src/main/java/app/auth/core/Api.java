package app.auth.core;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.BaseGmsClient.SignOutCallbacks;
import com.google.android.gms.common.internal.BaseGmsClient.ConnectionProgressReportCallbacks;

import java.util.Set;

/**
 * Describes an API by its name and the builder that creates its clients.
 *
 * @param <O> the options type the API takes when a client is built.
 */
public final class Api<O extends Api.ApiOptions> {
    /**
     * Label given at construction; the constructor stores it as passed.
     */
    public final String name;

    /**
     * Held with wildcards so the field type does not depend on the client type chosen in the
     * constructor.
     */
    public final ClientBuilder<?, ?> clientBuilder;

    /**
     * Interface for defining additional options for an API. If no additional options are needed,
     * {@link NoOptions} should be used.
     */
    public interface ApiOptions {
        /**
         * Shared instance of {@link NoOptions}.
         */
        @NonNull
        NoOptions NO_OPTIONS = new NoOptions(0);

        /**
         * Options of an API that does not require any additional options.
         */
        final class NoOptions implements ApiOptions {
            public NoOptions() {
            }

            /**
             * The int argument is ignored; this overload exists only to build the shared
             * NO_OPTIONS instance.
             */
            public NoOptions(int i) {
            }
        }

        /**
         * Options that carry an {@link Account}.
         */
        interface HasAccountOptions extends ApiOptions {

            /**
             * Returns the account associated with this API instance.
             */
            @NonNull
            Account getAccount();
        }

        /**
         * Options that may carry a {@link GoogleSignInAccount}.
         */
        interface HasGoogleSignInAccountOptions extends ApiOptions {

            /**
             * Returns the {@link GoogleSignInAccount} associated with this API instance, or null.
             */
            @Nullable
            GoogleSignInAccount getSignInAccount();
        }
    }

    /**
     * A client for this {@code Api}.
     */
    public interface Client {
        boolean requiresAccount();

        boolean requiresSignIn();

        void disconnect();

        boolean isConnected();

        @Nullable
        String getLastDisconnectMessage();

        @NonNull
        String getEndpointPackageName();

        /**
         * Both arguments may be null, so implementations must accept a call with no callbacks and
         * no scopes.
         */
        void getRemoteService(@Nullable IAccountAccessor callbacks, @Nullable Set<Scope> scopes);

        @NonNull
        Feature[] getAvailableFeatures();

        void setResultCallback(@NonNull ConnectionProgressReportCallbacks listener);

        void checkAvailability(@NonNull SignOutCallbacks callback);

        int getMinApkVersion();

        void setAccountName(@NonNull String accountName);

        @NonNull
        Set<Scope> getScopes();

        boolean providesSignIn();
    }

    /**
     * Type parameters are declared but unused here; ClientBuilder fixes T to a Client subtype.
     */
    @VisibleForTesting
    public static abstract class BaseClientBuilder<T, O> {
    }

    /**
     * Factory that is used to instantiate client instances of an {@link Api}.
     */
    public static abstract class ClientBuilder
            <
                    // type of client produced by this factory
                    T extends Client,
                    // the options used to configure the API
                    O>
            extends BaseClientBuilder<T, O> {

        /**
         * Creates a client instance for the given options. Subclasses must implement this.
         */
        @NonNull
        public T buildClient(@NonNull Context context,
                             @NonNull Looper looper,
                             @NonNull ClientSettings clientSettings,
                             @NonNull O apiOptions,
                             @NonNull ConnectionCallbacks connectedListener,
                             @NonNull OnConnectionFailedListener connectionFailedListener) {
            // The base class gives no client; a subclass that does not override this fails on
            // first build rather than at construction.
            throw new UnsupportedOperationException("buildClient must be implemented");
        }

        /**
         * Legacy variant that delegates to {@link #buildClient}.
         */
        @Deprecated
        @NonNull
        public T buildLegacyClient(@NonNull Context context,
                                   @NonNull Looper looper,
                                   @NonNull ClientSettings clientSettings,
                                   @NonNull O apiOptions,
                                   @NonNull LegacyApi.LegacyConnectionCallbacks connectedListener,
                                   @NonNull LegacyApi.LegacyClientCallbacks connectionFailedListener) {
            // Works only because both legacy callback types extend the current ones; any subclass
            // override of buildClient is also used here.
            return buildClient(context, looper, clientSettings, apiOptions, connectedListener,
                    connectionFailedListener);
        }
    }

    /**
     * Client-side key whose type parameter names the client type.
     */
    public static final class ClientKey<C extends Client> extends ClientKeyBase<C> { }

    /**
     * Parent class for client-side keys.
     */
    public static class ClientKeyBase<C> { }

    /**
     * Constructs an {@link Api} with the given name and {@code clientBuilder}.
     */
    public <C extends Client> Api(@NonNull String name,
                                  @NonNull ClientBuilder<C, O> clientBuilder,
                                  @NonNull ClientKey<C> key) {
        // The key only ties the builder's client type C to the key's type; it is not stored.
        this.name = name;
        this.clientBuilder = clientBuilder;
    }

}
