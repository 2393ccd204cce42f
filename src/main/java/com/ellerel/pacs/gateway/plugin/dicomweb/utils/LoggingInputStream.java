package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The custom {@link java.io.InputStream} wrapper for debugging and diagnostics
 * purposes, it is capable to capture a starting chunk of the stream bytes for
 * logging them later.
 *
 *
 */
public class LoggingInputStream extends java.io.InputStream
{
    private final static Logger LOG = LoggerFactory.getLogger(LoggingInputStream.class);

    public final static int DEFAULT_LIMIT_FOR_TEXT = 512*1024;
    public final static int DEFAULT_LIMIT_FOR_BINARY = 512;
    private final static String INCOMPLETE = ", INCOMPLETE";

    // --- Data members ---

    private final InputStream source;
    /**
     * Remaining capture capacity in bytes, which shrinks as data is stored; 0 means no further
     * capture.
     */
    private int limit;
    private final ByteArrayOutputStream sink;  // for data capture
    private String incompleteMark;
    private boolean alreadyLogged;  // only the first call will produce logging to ensure single logging event
    private boolean bufferExhausted;  // we stop capture (but keep counting) when we get all available capacity
    private int numBytesRead;  // for statistics for the elapsed time based logging
    private Instant referenceStartTime;
    private String referenceIds;
    private String referenceContext;

    // --- Methods ---

    /**
     * The trivial constructor that does nothing but initialize the wrapped stream
     * reference and the capture buffer capacity.
     * @param source the underlying actual InputStream instance that will be wrapped
     * @param limit the capture data amount in bytes
     */
    public LoggingInputStream(InputStream source, int limit)
    {
        // everything is done here
        this.source = source;

        // get logging level decision first thing
        if (LOG.isDebugEnabled())
            this.limit = limit;
        else
            this.limit = 0;  // set passive state if informational or no logging is enabled

        // reset everything else to the defaults
        alreadyLogged = false;
        bufferExhausted = false;
        incompleteMark = "";
        sink = new ByteArrayOutputStream();
        numBytesRead = 0;
        referenceStartTime = null;
    }

    /**
     * Single-byte reads are not supported, this always reports the end of the stream.
     * @return always -1
     * @throws IOException never
     */
    @Override
    public int read() throws IOException
    {
        return -1;
    }

    /**
     * Reads from the wrapped stream and captures the data read.
     * @param buffer the destination buffer
     * @return the number of bytes read, or -1 at the end of the stream
     * @throws IOException if the wrapped stream fails
     */
    @Override
    public int read(byte[] buffer) throws IOException
    {
        int numRead = source.read(buffer);
        interceptData(buffer, 0, numRead);
        return numRead;
    }

    /**
     * Reads from the wrapped stream and captures the data read.
     * @param buffer the destination buffer
     * @param offset the start offset in the buffer
     * @param length the maximum number of bytes to read
     * @return the number of bytes read, or -1 at the end of the stream
     * @throws IOException if the wrapped stream fails
     */
    @Override
    public int read(byte[] buffer, final int offset, final int length) throws IOException
    {
        int numRead = source.read(buffer, offset, length);
        interceptData(buffer, offset, numRead);
        return numRead;
    }

    /**
     * Logs the collected data and closes the wrapped stream.
     * @throws IOException if the wrapped stream fails to close
     */
    @Override
    public void close() throws IOException
    {
        // time to (finally) the log data and then
        logCollectedData();

        // close the wrapped stream
        source.close();
    }

    /**
     * This object can be used to log data size and the elapsed stream transfer time for the transfers,
     * so this supplementary method provides this object with the transfer details to use in the
     * final logging.
     * These must be set before {@link #close()} or {@link #logCollectedData()} is called.
     * @param startTime the transfer start time
     * @param referenceIds some reference object IDs like StudyInstanceUID
     * @param referenceContext some reference context like "encapsulated pixel data"
     */
    public void setReferenceDetails(Instant startTime, String referenceIds, String referenceContext)
    {
        referenceStartTime = startTime;
        this.referenceIds = referenceIds;
        this.referenceContext = referenceContext;
    }

    /**
     * {@code close()} does this automatically, so this public method is optional to call and,
     * in fact, it can only render the collected data as a human-readable text after
     * the wrapped stream is read out, but in contrast to {@code close()} it does not
     * close the source.
     * Any subsequent call has no effect.
     */
    public void logCollectedData()
    {
        // only log data once in any case
        if (!alreadyLogged)
        {
            // time to (finally) the log data
            try
            {
                int numBytes = sink.size();
                if (LOG.isDebugEnabled() && numBytes > 0)
                    LOG.debug("Captured {} byte(s){}: {}", numBytes, incompleteMark, CommonUtils.dump(sink.toByteArray()));
            }
            catch (Exception e)
            {
                // Failures are swallowed here, so close() still reaches source.close() and the
                // timing line is still logged.
                LOG.debug("Warning: can't log the captured part of a stream", e);
            }
            // The timing line appears only after setReferenceDetails was given a non-null start
            // time.
            if (referenceStartTime != null)
                LOG.debug("Downloaded {} byte(s) of {} {}, done in {} ms", numBytesRead, referenceIds, referenceContext, Duration.between(referenceStartTime, Instant.now()).toMillis());
            // Set after logging, so repeated close() or logCollectedData() calls log nothing more.
            alreadyLogged = true;
        }
    }

    /**
     * The destination for data capture.
     * @param buffer the buffer holding the data just read
     * @param offset the start offset of the data in the buffer
     * @param actualLength number of bytes actually read (negative means no data read)
     */
    private void interceptData(byte[] buffer, int offset, int actualLength)
    {
        // End of stream (-1) and empty reads are ignored, so the count and the capture never
        // change on them.
        if (actualLength > 0)
        {
            // Data arriving after the capture filled up means the dump lacks bytes, even when the
            // filling read fit exactly.
            if (bufferExhausted)
                incompleteMark = INCOMPLETE;

            // The limit is 0 when debug logging was off at construction or capture failed, so
            // nothing is stored, but bytes are still counted below.
            if (limit > 0)
            try
            {
                // Example: with limit 512, reads of 300 then 400 store 300 (limit 212), then 212
                // (limit 0), and mark the capture incomplete because 400 > 212.
                int chunkSize = Math.min(actualLength, limit);

                // store the new arrived data ...
                sink.write(buffer, offset, chunkSize);

                // ... and keep the track of the available capacity
                limit -= chunkSize;
                if (limit == 0)
                {
                    // An exact fit is not marked here, since the stream may already be at its end;
                    // a later non-empty read marks it above.
                    if (actualLength > chunkSize)  // note that "chunkSize" will always <= "actualLength" here!
                        incompleteMark = INCOMPLETE;
                    bufferExhausted = true;
                }
            }
            catch (Exception e)
            {
                // After a write failure the capture stays off for this instance, and the
                // incomplete mark follows on the next read.
                limit = 0;
                bufferExhausted = true;
                LOG.debug("Warning: can't capture an InputStream, disabling further attempts for this instance", e);
            }

            // remember the total amount of bytes transferred for the logging deferral
            numBytesRead += actualLength;
        }
    }
}
