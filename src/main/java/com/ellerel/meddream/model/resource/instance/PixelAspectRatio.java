/*
 * Holds a pixel aspect ratio as two integers defaulting to 1:1. The builder reads them from tag
 * 00280034 or takes them from explicit setters.
 */
package com.ellerel.meddream.model.resource.instance;

import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Getter;

public class PixelAspectRatio implements Serializable {

    @Getter
    private int x = 1;
    @Getter
    private int y = 1;

    public static final class Builder {
        private final PixelAspectRatio aspectRatio;

        public Builder() {
            aspectRatio = new PixelAspectRatio();
        }

        public Builder buildFromDicomTag(final Map<String, DicomTag> map) {
            List<Integer> items = TagUtils.getIntegers(map.get("00280034"));
            // Any value count other than two keeps the defaults. For example, values 4 and 3 give
            // y = 4 and x = 3, while a single value 2 leaves 1:1.
            if (items.size() == 2) {
                //the first value is the vertical size, the second the horizontal one
                aspectRatio.y = items.get(0);
                aspectRatio.x = items.get(1);
            }
            //invalid data must be ignored
            if (aspectRatio.y <= 0) {
                aspectRatio.y = 1;
            }
            if (aspectRatio.x <= 0) {
                aspectRatio.x = 1;
            }

            return this;
        }

        /**
         * withX and withY store the value as given, without the replacement of zero or negative
         * values that buildFromDicomTag applies.
         */
        public Builder withX(int x) {
            this.aspectRatio.x = x;
            return this;
        }

        public Builder withY(int y) {
            this.aspectRatio.y = y;
            return this;
        }

        public PixelAspectRatio build() {
            return aspectRatio;
        }
    }
}
