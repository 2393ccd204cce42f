/*
 * Exposes the class of the pixel reader a decoder wraps.
 */
package com.ellerel.toolkit.jdt.decoder;

public interface CustomPixelDecoder {
    Class<?> getPixelReaderClass();
}
