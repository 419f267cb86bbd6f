package app.auth.core;

import java.util.Collections;
import java.util.WeakHashMap;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

/**
 * Deprecated callback types used by {@link Api.ClientBuilder#buildLegacyClient}.
 */
@Deprecated
public abstract class LegacyApi {
    static {
        // The created set is not kept anywhere.
        Collections.newSetFromMap(new WeakHashMap<>());
    }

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
