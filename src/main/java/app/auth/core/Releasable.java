package app.auth.core;

/**
 * Represents an object that can release resources.
 */
public interface Releasable {
    /** Release all resources held by this object. */
    void release();
}
