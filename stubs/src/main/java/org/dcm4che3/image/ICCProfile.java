package org.dcm4che3.image;

import java.awt.image.BufferedImage;

/**
 * Stand-in for dcm4che3's org.dcm4che3.image.ICCProfile (library not served by any registry): the
 * choice of ICC profile handling; the project only asks for none, which leaves an image as it is.
 */
public final class ICCProfile {

    private ICCProfile() {
    }

    public enum Option {
        none;

        public BufferedImage adjust(BufferedImage image) {
            return image;
        }
    }
}
