package app.scheduler;

import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Static wrappers around Android framework calls.
 */
public final class ApiCompat {

    /**
     * Sets the extras of a {@link android.media.session.PlaybackState}.
     *
     * @param builder the target instance
     * @param extras the extras to set
     */
    public static void applyExtras(PlaybackState.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    /**
     * Marks the message as asynchronous.
     *
     * @param message the message to mark
     */
    public static void setAsync(Message message) {
        // Asynchronous messages are not held back by synchronization barriers in the looper's
        // queue.
        message.setAsynchronous(true);
    }

    /**
     * Stores whether a job is long-lived.
     */
    public static void putLongLived(PersistableBundle extras, boolean longLived) {
        // Both methods must use this same key. A bundle without the key reads back as false.
        extras.putBoolean("extraLongLived", longLived);
    }

    /**
     * Checks the extras to see if they are marked as long-lived.
     *
     * @param extras the {@link PersistableBundle}
     * @return true if the extras are marked as long-lived
     */
    public static boolean isLongLived(PersistableBundle extras) {
        return extras.getBoolean("extraLongLived");
    }

    /**
     * The arguments are view first and node info second, the reverse of the framework call's
     * receiver and argument.
     */
    public static void setTraversalAfter(View view, AccessibilityNodeInfo info) {
        info.setTraversalAfter(view);
    }

    public static void setTraversalBefore(View view, AccessibilityNodeInfo info) {
        info.setTraversalBefore(view);
    }
}
