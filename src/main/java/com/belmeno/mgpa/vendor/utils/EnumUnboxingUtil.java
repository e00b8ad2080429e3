package com.belmeno.mgpa.vendor.utils;

/**
 * An enum kept as int ids 1 to n: values(n) lists the ids, ordinal(id) is id - 1.
 */
public class EnumUnboxingUtil {
    public static int[] values(int count) {
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = i + 1;
        }
        return ids;
    }

    public static int ordinal(int id) {
        return id - 1;
    }
}
