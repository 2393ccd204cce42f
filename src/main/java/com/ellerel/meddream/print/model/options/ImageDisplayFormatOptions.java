/*
 * Builds display format strings from a format name and optional column and row counts. Each
 * constant holds two limits: how many column values and how many row values getValue may append
 * after a backslash. Constants with both limits at zero yield just their name.
 */
package com.ellerel.meddream.print.model.options;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

public enum ImageDisplayFormatOptions {

    STANDARD(1, 1),

    ROW(0, 100),

    COL(100, 0),

    SLIDE(0, 0),

    SUPERSLIDE(0, 0),

    CUSTOM(1, 0);

    @Getter
    private final int combineWithC;

    @Getter
    private final int combineWithR;

    private ImageDisplayFormatOptions(int combineWithC, int combineWithR) {
        this.combineWithC = combineWithC;
        this.combineWithR = combineWithR;
    }

    public String getValue(List<Integer> c, List<Integer> r) {
        if (combineWithC <= 0 && combineWithR <= 0) {
            return this.name();
        }

        // A zero limit gives an empty string, which the filter below drops. For example, ROW with
        // r = [2, 3] gives ROW\2,3, and STANDARD with null lists gives STANDARD\1,1.
        String sc = String.join(",", getItemList(c, combineWithC));
        String sr = String.join(",", getItemList(r, combineWithR));

        return this.name() + "\\"
                + String.join(",", Stream.of(sc, sr)
                .filter(i -> !StringUtils.isBlank(i))
                .toList());
    }

    public boolean requiresParameters() {
        return combineWithC > 0 || combineWithR > 0;
    }

    private List<String> getItemList(List<Integer> v, int limit) {
        if (limit > 0) {
            List<String> result = new ArrayList<>();
            if (v != null && !v.isEmpty()) {
                List<String> texts = v.stream()
                        .filter(Objects::nonNull)
                        .map(Object::toString)
                        .toList();

                // Nulls are removed before the list is cut to the limit, so the limit counts only
                // non-null values.
                result.addAll(texts.subList(0, Math.min(texts.size(), limit)));
            }

            // A positive limit always yields at least one item, defaulting to 1 when the input is
            // null, empty or holds only nulls.
            if (result.isEmpty()) {
                result.add("1");
            }

            return result;
        }

        return new ArrayList<>(0);
    }
}
