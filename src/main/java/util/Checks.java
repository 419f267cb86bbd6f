package util;

/**
 * Argument checks and the rule for errors that must never be swallowed.
 */
public final class Checks {

    /**
     * @throws NullPointerException with the given message if the object is null
     */
    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /**
     * Rethrows errors the virtual machine cannot recover from; any other throwable returns
     * normally so the caller can report it.
     */
    public static void throwIfFatal(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
