/*
 * Stateful scanner that finds one brace placeholder per call and stores where it starts and ends,
 * its name and its optional default. The getters are meaningful only after findFrom returns true.
 * To find the next placeholder, the caller passes an index past getEndsAt. Each call resets the
 * results first, so a failed search leaves -1 and null.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.util;

public class PlaceholderParser {

  private int startsAt;
  private int endsAt;
  private String placeholderName;
  private String defaultValue;

  public PlaceholderParser() {
    resetResults();
  }
  /**
   * Finds the next {name} or {name:default} placeholder starting at fromIndex.
   */
  public boolean findFrom(int fromIndex, String line) {
    resetResults();
    if (line == null) {
      return false;
    }
    int index = fromIndex;
    while (true) {
      startsAt = line.indexOf('{', index);
      if (startsAt < 0) {
        return false;
      }
      // This takes the first '}' after the '{', even if another '{' comes before it.
      endsAt = line.indexOf('}', startsAt + 1);
      if (endsAt < 0) {
        index = startsAt + 1;
        continue;
      }
      break;
    }
    // Both indexes point at the braces themselves. For "x{host:local}y", startsAt is 1, endsAt is
    // 12, the name is "host" and the default is "local".
    String insideBrackets = line.substring(startsAt + 1, endsAt);
    int colonPos = insideBrackets.indexOf(':');
    if (colonPos < 0) {
      // no ':' means no default value
      placeholderName = insideBrackets;
    }
    else {
      // The text is split at the first colon only, so a default may contain more colons. "{a:}"
      // gives an empty default rather than null.
      placeholderName = insideBrackets.substring(0, colonPos);
      defaultValue = insideBrackets.substring(colonPos + 1);
    }
    return true;
  }

  public int getStartsAt() {
    return startsAt;
  }

  public int getEndsAt() {
    return endsAt;
  }

  public String getPlaceholderName() {
    return placeholderName;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  private void resetResults() {
    startsAt = endsAt = -1;
    placeholderName = defaultValue = null;
  }
}
