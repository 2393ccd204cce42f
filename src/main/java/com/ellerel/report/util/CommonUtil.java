package com.ellerel.report.util;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class CommonUtil {

  // Matches a Windows drive letter in a URI path, e.g. "/C:/"
  private static final Pattern WIN_DISK_PART_IN_URI = Pattern.compile("/[a-zA-Z]:/");

  private CommonUtil() {
  }

  public static String resolvePathFromUri(String uriString) {
    if (uriString == null || uriString.isEmpty()) {
      return "";
    }
    if (uriString.contains("file:")) {
      URI uri = URI.create(uriString);
      if (uri.getHost() != null && !uri.getHost().isEmpty()) {
        return uriString.replace("file:", "");
      }
      if (WIN_DISK_PART_IN_URI.matcher(uri.normalize().getPath()).find()) {
        // Drop the leading slash in front of the drive letter
        return uri.normalize().getPath().substring(1);
      }
      return uri.normalize().getPath();
    }
    return uriString;
  }

  public static int calculateContentSize(String content) {
    // Counts UTF-8 bytes, not chars: "é" counts 2. Null content throws NullPointerException.
    return content.getBytes(StandardCharsets.UTF_8).length;
  }

}
