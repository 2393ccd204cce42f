package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart.Parser.State;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Decodes a multipart/related body while it streams: yields the content of its first part,
 * without the preamble, part headers, boundaries and epilogue.
 */
public class StreamingDecoder {

    private static final int MIN_BUFFER_SIZE = 64 * 1024;

    private final InputStream source;
    private final GlobalData globals;
    private final Map<State, Parser> parsers = new EnumMap<>(State.class);
    private State state = State.PREAMBLE;

    public StreamingDecoder(InputStream source, String boundary, int bufferSize) {
        this.source = source;
        this.globals = new GlobalData(boundary, bufferSize);
        parsers.put(State.PREAMBLE, new Preamble(globals));
        parsers.put(State.CHOICE1, new Choice(globals, true));
        parsers.put(State.HEADERS, new Headers(globals));
        parsers.put(State.BODY, new Body(globals));
        parsers.put(State.CHOICE2, new Choice(globals, false));
    }

    /**
     * The boundary parameter of a Content-Type header, without quotes.
     */
    public static String extractBoundaryFromHeader(String contentTypeHeader) {
        if (contentTypeHeader != null) {
            String[] params = contentTypeHeader.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] nameAndValue = params[i].split("=", 2);
                if (nameAndValue.length == 2 && "boundary".equals(nameAndValue[0].trim().toLowerCase(Locale.ROOT))) {
                    String value = nameAndValue[1].trim();
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    if (!value.isEmpty()) {
                        return value;
                    }
                }
            }
        }
        throw new DicomWebPluginException("No boundary in multipart Content-Type " + CommonUtils.getDump(contentTypeHeader));
    }

    /**
     * Room for large reads and several boundaries.
     */
    public static int getRecommendedBufferSize(String boundary) {
        return Math.max(MIN_BUFFER_SIZE, 8 * (boundary.length() + 4));
    }

    /**
     * Like InputStream.read: at least one byte of part content, or -1 after the last one.
     */
    public int decode(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int decoded = 0;
        while (decoded == 0) {
            if (state == State.EPILOGUE) {
                return -1;
            }
            Parser parser = parsers.get(state);
            if (!fill(parser.getMinLength())) {
                if (state == State.CHOICE2) {
                    // the last boundary was not followed by "--"
                    state = State.EPILOGUE;
                    continue;
                }
                throw new IOException("Multipart response ended unexpectedly (" + state + ")");
            }
            decoded = parser.export(b, off, len);
            state = parser.next();
        }
        return decoded;
    }

    /**
     * Makes the window hold at least minLength bytes; false at the end of the source.
     */
    private boolean fill(int minLength) throws IOException {
        GlobalData.Window window = globals.fromBuffer;
        while (window.getLength() < minLength) {
            if (window.getOffset() + window.getLength() == globals.getSize() || window.getLength() == 0) {
                System.arraycopy(globals.buffer, window.getOffset(), globals.buffer, 0, window.getLength());
                window.setOffset(0);
            }
            int end = window.getOffset() + window.getLength();
            int numRead = source.read(globals.buffer, end, globals.getSize() - end);
            if (numRead < 0) {
                return false;
            }
            window.addAmount(numRead);
        }
        return true;
    }

    /**
     * Called when the stream is closed.
     */
    public void flush() {
        parsers.values().forEach(parser -> parser.flush(true));
    }
}
