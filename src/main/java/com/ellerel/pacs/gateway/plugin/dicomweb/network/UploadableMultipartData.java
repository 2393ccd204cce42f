/*
 * Streams files as one multipart/related body of application/dicom parts separated by a random
 * UUID boundary. contentType() reports that same boundary, so the header and the body must come
 * from the same instance. The LinkedHashSet drops duplicate paths and keeps insertion order. Each
 * part is a delimiter, a Content-Type header, a blank line, the raw file bytes and a CRLF. One
 * closing delimiter follows the parts, and it alone is written for an empty collection.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class UploadableMultipartData {
  private final String boundary;
  private final Set<Path> files = new LinkedHashSet<>();

  public UploadableMultipartData(Collection<Path> files) {
    this.files.addAll(files);
    boundary = UUID.randomUUID().toString();
  }

  public String contentType() {
    return "multipart/related; type=\"application/dicom\"; boundary=" + boundary;
  }

  public String getBoundary() {
    return boundary;
  }

  public void writeTo(DataOutputStream out) {
    try {
      for (Path file : files) {
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Type: application/dicom" + "\r\n\r\n");
        Files.copy(file, out);
        out.writeBytes("\r\n");
      }
      out.writeBytes("--" + boundary + "--\r\n");
    } catch (IOException e) {
      throw new DicomWebPluginException(e);
    }
  }
}
