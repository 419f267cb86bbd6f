package disposables;

import util.Checks;
import exceptions.CompositeException;
import rx.disposables.DisposableContainer;
import util.ExceptionUtil;
import util.OpenHashSet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A disposable container that can hold onto multiple
 * other disposables.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Null until the first add and again after dispose. Holds an OpenHashSet for type 0 and a
     * LinkedList otherwise, and is read or written only while holding this.
     */
    public Object resources;

    /**
     * Volatile so the unlocked fast-path checks see a dispose from another thread. Every such
     * check is repeated under the lock.
     */
    public volatile boolean disposed;

    public final int type;

    /**
     * @param type 0 keeps the disposables in a hash set, any other value in a linked list
     */
    public CompositeDisposable(int type) {
        this.type = type;
    }

    /**
     * Removes (but does not dispose) the given Disposable if it is part of this
     * container.
     * @param d the Disposable to remove, not null
     * @return true if the Disposable was successfully removed
     * @throws NullPointerException if {@code d} is null
     */
    @Override
    public boolean delete(Disposable d) {
        switch (type) {
            case 0: {
                return removeFromTable(d);
            }
            default: {
                Checks.requireNonNull(d, "Disposable item is null");
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            LinkedList<Disposable> set = ((LinkedList<Disposable>)resources);
                            // LinkedList.remove drops only the first equal element. An item added
                            // twice stays once after a single delete.
                            if (set != null && set.remove(d)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        }
    }

    /**
     * Removes and disposes the given disposable if it is part of this
     * container.
     *
     * @param d the non-null Disposable to remove and dispose
     * @return true if the operation was successful
     */
    @Override
    public boolean remove(Disposable d) {
        // Items are disposed only after they have been taken out, so a disposable that is not
        // present is left untouched.
        switch (type) {
            case 0: {
                if (delete(d)) {
                    d.dispose();
                    return true;
                }
                return false;
            }
            default: {
                if (delete(d)) {
                    d.dispose();
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Adds a disposable to this container or disposes it if the
     * container has been disposed.
     * @param d the disposable to add
     * @return true if successful, false if this container has been disposed
     */
    @Override
    public boolean add(Disposable d) {
        switch (type) {
            case 0: {
                return addToTable(d);
            }
            default: {
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            List<Disposable> set = ((LinkedList<Disposable>)resources);
                            if (set == null) {
                                resources = set = new LinkedList<>();
                            }
                            set.add(d);
                            return true;
                        }
                    }
                }
                // Adding to a disposed container disposes the argument at once.
                d.dispose();
                return false;
            }
        }
    }

    /**
     * Dispose the contents of this container and make further add calls
     * to dispose their contents immediately.
     */
    @Override
    public void dispose() {
        switch (type) {
            case 0: {
                disposeAll();
                return;
            }
            default: {
                if (!disposed) {
                    List<Disposable> set;
                    synchronized (this) {
                        if (disposed) {
                            return;
                        }
                        // The container is marked disposed and emptied under the lock, while items
                        // are disposed outside it, so their dispose code runs without holding
                        // this.
                        disposed = true;
                        set = ((LinkedList<Disposable>)resources);
                        resources = null;
                    }

                    if (set == null) {
                        return;
                    }

                    List<Throwable> errors = null;

                    // Every item is disposed even if earlier ones throw. A single failure is
                    // rethrown wrapped and several are rethrown together as a CompositeException.
                    for (Disposable o : set) {
                        try {
                            o.dispose();
                        } catch (Throwable ex) {
                            Checks.throwIfFatal(ex);
                            if (errors == null) {
                                errors = new ArrayList<>();
                            }
                            errors.add(ex);
                        }
                    }

                    if (errors != null) {
                        if (errors.size() == 1) {
                            throw ExceptionUtil.wrap(errors.get(0));
                        }
                        throw new CompositeException(errors);
                    }
                    return;
                }
            }
        }

    }

    private boolean addToTable(Disposable d) {
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = (OpenHashSet<Disposable>)resources;
                    if (set == null) {
                        set = new OpenHashSet<>();
                        // 16 slots with a load factor of 0.75
                        int capacity = 1 << 32 - Integer.numberOfLeadingZeros(15);
                        set.mask = capacity - 1;
                        set.maxSize = (int) (0.75F * capacity);
                        set.keys = new Object[capacity];
                        resources = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }

        d.dispose();

        return false;
    }

    private boolean removeFromTable(Disposable d) {
        // Unlike add, removal rejects a null argument before any other check.
        Checks.requireNonNull(d, "disposables is null");
        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }
            OpenHashSet<Object> set = (OpenHashSet<Object>)resources;
            if (set == null) {
                return false;
            }
            // Open addressing lookup with linear probing.
            Object[] keys = set.keys;
            int mask = set.mask;
            // This probe must hash and step exactly as OpenHashSet stores entries, or present
            // items are not found. The high half is folded into the low bits that the mask keeps.
            int hash = d.hashCode() * -1640531527;
            int pos = (hash ^ hash >>> 16) & mask;
            Object current = keys[pos];
            // An empty slot ends the probe, so the item is absent.
            if (current == null) {
                return false;
            }
            if (!current.equals(d)) {
                do {
                    // The mask wraps the probe around. With mask 15, slot 15 is followed by slot
                    // 0.
                    pos = pos + 1 & mask;
                    current = keys[pos];
                    if (current == null) {
                        return false;
                    }
                } while (!current.equals(d));
            }
            set.removeEntry(pos, mask, keys);
            return true;
        }
    }

    private void disposeAll() {
        if (disposed) {
            return;
        }

        OpenHashSet<Object> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = (OpenHashSet<Object>)resources;
            resources = null;
        }

        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        // The key table contains null empty slots, which the instanceof check skips.
        Object[] array = set.keys;

        for (Object o : array) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    Checks.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionUtil.wrap(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

}
