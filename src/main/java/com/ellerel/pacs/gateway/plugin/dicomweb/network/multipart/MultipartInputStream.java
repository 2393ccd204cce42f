package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.LoggingInputStream;

import java.io.IOException;
import java.time.Instant;

public class MultipartInputStream extends LoggingInputStream {
  private final StreamingDecoder decoder;
  private final LoggingInputStream source;

  public MultipartInputStream(LoggingInputStream source, String contentTypeHeader) {
    super(source, 0);
    this.source = source;
  
    // Get the boundary from the Content-Type header of the incoming multipart body
    String boundary = StreamingDecoder.extractBoundaryFromHeader(contentTypeHeader);

    // Use the Decoder to find and deal with the individual parts of the full Multipart body
    decoder = new StreamingDecoder(source, boundary, StreamingDecoder.getRecommendedBufferSize(boundary));
  }

  @Override
  public int read() throws IOException {
    return -1; /* Single-byte reads are not supported,
                  the Decoder scans through the underlying Source directly */
  }

  @Override
  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    return decoder.decode(b, off, len);
  }

  @Override
  public void close() throws IOException {
    decoder.flush(); // Flush the decoder before closing
    super.close();
  }
  
  @Override
  public void logCollectedData() {
    source.logCollectedData();
  }
  
  @Override
  public void setReferenceDetails(Instant startTime, String referenceIds, String context) {
    source.setReferenceDetails(startTime, referenceIds, context);
  }
}
