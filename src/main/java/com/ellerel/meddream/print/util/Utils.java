/*
 * Static helpers that clamp integers, choose between supplied and default option sets, and trim
 * integer lists to one value or a list.
 */
package com.ellerel.meddream.print.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Utils {

    private Utils() {
    }

    public static Integer validateIntValue(Integer value, Integer defaultMinValue, Integer defaultMaxValue) {
        if (value == null) {
            return null;
        }
        // Clamps the value into whichever bounds are given. For example, 150 with min 1 and max
        // 100 gives 100. A null value stays null, and a null bound is ignored.
        if (defaultMinValue != null && value < defaultMinValue) {
            return defaultMinValue;
        }
        if (defaultMaxValue != null && value > defaultMaxValue) {
            return defaultMaxValue;
        }
        return value;
    }

    public static <T> boolean isSupportedData(T value, Set<T> dataOptions, Set<T> defaultOptions) {
        // Only a null dataOptions falls back to the defaults; an empty set is used as it is.
        if (dataOptions == null) {
            return defaultOptions.contains(value);
        }

        return dataOptions.contains(value);
    }

    public static <T> T getFirst(Set<T> dataOptions, Set<T> defaultOptions) {
        if (dataOptions == null) {
            return defaultOptions.iterator().next();
        }

        return dataOptions.iterator().next();
    }

    /**
     * Returns data if not null, otherwise returns defaultData.
     */
    public static <T> T requireNonNullElse(T data, T defaultData) {
        if (data == null) {
            return defaultData;
        }
        return data;
    }

    public static Object getSingleOrMultipleOption(List<Integer> dataList, Integer maxItems) {
        if (dataList == null || dataList.isEmpty() || maxItems == null || maxItems == 0) {
            return null;
        }

        // For example, [4, 5, 6] with maxItems 2 gives the list [4, 5], while maxItems 1 gives the
        // single Integer 4.
        List<Integer> list = new ArrayList<>(dataList.subList(0, Math.min(maxItems, dataList.size())));
        return list.size() == 1 ? list.get(0) : list;
    }
}
