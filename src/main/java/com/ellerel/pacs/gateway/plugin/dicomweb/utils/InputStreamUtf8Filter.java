package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.input.ReaderInputStream;

/**
 * With badUtf8Filter, byte sequences that are not valid UTF-8 (e.g. Latin-1 names) are replaced
 * with U+FFFD so that the JSON parser accepts the response; without it, bytes pass unchanged.
 */
public class InputStreamUtf8Filter extends FilterInputStream {

    public InputStreamUtf8Filter(InputStream source, boolean badUtf8Filter) {
        super(badUtf8Filter ? toValidUtf8(source) : source);
    }

    private static InputStream toValidUtf8(InputStream source) {
        // A reader made with a Charset replaces malformed input instead of failing.
        return ReaderInputStream.builder()
                .setReader(new InputStreamReader(source, StandardCharsets.UTF_8))
                .setCharset(StandardCharsets.UTF_8)
                .getUnchecked();
    }
}
