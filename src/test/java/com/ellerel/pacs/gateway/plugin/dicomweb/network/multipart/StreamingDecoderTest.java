package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.MultipartDecoder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.LoggingInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class StreamingDecoderTest {
    private static final String CONTENT = "DICM\r\n--b\r\n--bY-- data\r\n";

    /** Serves a few bytes per read, so markers arrive split across reads. */
    private static InputStream trickle(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3));
            }
        };
    }

    private static String decode(String body, int bufferSize) throws IOException {
        var decoder = new StreamingDecoder(trickle(body), "bX", bufferSize);
        var out = new StringBuilder();
        byte[] buf = new byte[5];
        for (int n; (n = decoder.decode(buf, 0, buf.length)) > 0; ) {
            out.append(new String(buf, 0, n, StandardCharsets.US_ASCII));
        }
        return out.toString();
    }

    @Test
    void yieldsTheFirstPartWithoutPreambleHeadersAndBoundaries() throws IOException {
        String body = "preamble --bXtra\r\n--bX\r\nContent-Type: application/dicom\r\n\r\n" + CONTENT + "\r\n--bX\r\n\r\nsecond\r\n--bX--\r\nepilogue";
        assertThat(decode(body, 16)).isEqualTo(CONTENT);
        assertThat(StreamingDecoder.extractBoundaryFromHeader("multipart/related; type=\"application/dicom\"; boundary=\"bX\"")).isEqualTo("bX");
    }

    @Test
    void truncatedResponseFails() {
        assertThatThrownBy(() -> decode("--bX\r\n\r\n" + CONTENT, 16)).isInstanceOf(IOException.class).hasMessageContaining("BODY");
    }

    @Test
    void onlyMultipartResponsesAreUnwrapped() throws IOException {
        var plain = new LoggingInputStream(trickle(CONTENT), 0);
        assertThat(new MultipartDecoder("application/dicom").decapsulate(plain)).isSameAs(plain);
        var part = new MultipartDecoder("multipart/related; boundary=bX").decapsulate(new LoggingInputStream(trickle("--bX\r\n\r\n" + CONTENT + "\r\n--bX--"), 0));
        assertThat(part.readAllBytes()).asString(StandardCharsets.US_ASCII).isEqualTo(CONTENT);
    }
}
