package util;

/**
 * Hash set with open addressing and linear probing. The owner sets keys (a power-of-two sized
 * table), mask (its length - 1) and maxSize (the size that triggers doubling the table) before
 * the first add.
 */
public final class OpenHashSet<T> {
    public Object[] keys;
    public int mask;
    public int maxSize;
    public int size;

    /**
     * Slot a hash code starts probing at; CompositeDisposable probes with the same function.
     */
    private static int slot(int hashCode, int mask) {
        int hash = hashCode * -1640531527;
        return (hash ^ hash >>> 16) & mask;
    }

    /**
     * @return true if the value was added, false if an equal value was already present
     */
    public boolean add(T value) {
        Object[] a = keys;
        int m = mask;
        int pos = slot(value.hashCode(), m);
        Object current = a[pos];
        while (current != null) {
            if (current.equals(value)) {
                return false;
            }
            pos = pos + 1 & m;
            current = a[pos];
        }
        a[pos] = value;
        if (++size >= maxSize) {
            rehash();
        }
        return true;
    }

    /**
     * Clears the slot pos and moves later entries of the same probe chain back, so every
     * remaining entry stays reachable from its start slot without passing an empty slot.
     */
    public void removeEntry(int pos, int mask, Object[] keys) {
        size--;
        int gap = pos;
        int next = gap + 1 & mask;
        Object current;
        while ((current = keys[next]) != null) {
            int start = slot(current.hashCode(), mask);
            // The entry may fill the gap unless its start slot lies cyclically in (gap, next].
            boolean startAfterGap = gap <= next
                    ? gap < start && start <= next
                    : gap < start || start <= next;
            if (!startAfterGap) {
                keys[gap] = current;
                gap = next;
            }
            next = next + 1 & mask;
        }
        keys[gap] = null;
    }

    /**
     * Doubles the table and reinserts every entry, keeping the load factor of 0.75.
     */
    public void rehash() {
        Object[] a = keys;
        int capacity = a.length << 1;
        int m = capacity - 1;
        Object[] b = new Object[capacity];
        for (Object o : a) {
            if (o != null) {
                int pos = slot(o.hashCode(), m);
                while (b[pos] != null) {
                    pos = pos + 1 & m;
                }
                b[pos] = o;
            }
        }
        mask = m;
        maxSize = (int) (0.75F * capacity);
        keys = b;
    }
}
