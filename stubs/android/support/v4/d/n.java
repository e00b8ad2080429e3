package android.support.v4.d;

import android.util.SparseArray;

/**
 * Stand-in for the support library's sparse array (kept under its obfuscated names), handed
 * on to the framework's SparseArray: b(key, value) puts, b() is the size, a(key) gets and
 * d(index) is the key at an index.
 */
public class n<V> {
    private final SparseArray<V> array = new SparseArray<>();

    public void b(int key, V value) {
        array.put(key, value);
    }

    public int b() {
        return array.size();
    }

    public V a(int key) {
        return array.get(key);
    }

    public int d(int index) {
        return array.keyAt(index);
    }
}
