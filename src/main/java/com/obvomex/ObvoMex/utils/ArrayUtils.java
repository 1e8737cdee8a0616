package com.obvomex.ObvoMex.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small array helpers.
 */
public class ArrayUtils {

    /** The array's items as a modifiable list (empty for null). */
    public static <T> List<T> from(T[] array) {
        return array == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(array));
    }
}
