package app.auth.core;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

/**
 * Deprecated callback types used by {@link Api.ClientBuilder#buildLegacyClient}.
 */
@Deprecated
public abstract class LegacyApi {
    /**
     * Legacy form of {@link ConnectionCallbacks}.
     */
    @Deprecated
    public interface LegacyConnectionCallbacks extends ConnectionCallbacks {
    }

    /**
     * Legacy form of {@link OnConnectionFailedListener}.
     */
    @Deprecated
    public interface LegacyClientCallbacks extends OnConnectionFailedListener {
    }
}
