/*
 * Static helpers for log dumps, null-tolerant emptiness tests, byte-pattern matching in buffers,
 * and parsing of comma- or semicolon-separated setting strings. The parsers stop at the first item
 * that fails, log the whole input and return the entries gathered before it.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtils
{
   private static final String ESCAPES_RAW   = "";
   private static final String ESCAPES_CODED = "";
   private static final Logger LOG = LoggerFactory.getLogger(CommonUtils.class);

   private CommonUtils() {}

   public static String getDump(String value)
   {
      if (value == null)
      {
         return "null";
      } else
      {
         return "\'" + value + "\'";
      }
   }

   /**
    * Each byte becomes one escape pair, one character or one formatted piece. Java bytes are
    * signed, so bytes 0x80 and above compare below 31 and take the final branch instead of being
    * appended as characters.
    */
   public static String dump(byte[] bytes)
   {
      StringBuilder buf = new StringBuilder(bytes.length);

      for (byte chr : bytes)
      {
         int pos = ESCAPES_RAW.indexOf(chr);

         if (pos >= 0)
         {
            buf.append('\\');
            buf.append(ESCAPES_CODED.charAt(pos));
         } else if (chr > 31)
         { // dump anything reasonable
            buf.append((char)chr);
         } else
         {
            buf.append("");
            buf.append(String.format("", chr));
         }
      }

      return buf.toString();
   }

   /**
    * Whitespace-only strings count as empty here, unlike the collection and map overloads, which
    * only check size.
    */
   public static boolean isEmpty(String value)
   {
      if (value == null)
         return true;
      else
         return value.trim().isEmpty();
   }

   public static boolean isEmpty(Collection<?> value)
   {
      if (value == null)
         return true;
      else
         return value.isEmpty();
   }

   public static boolean isEmpty(Map<?, ?> value)
   {
      if (value == null)
         return true;
      else
         return value.isEmpty();
   }

   // Brute-force search for the pattern within buffer[offset, offset + length); returns its index or -1.
   public static int binsearch(byte[] buffer, int offset, int length, byte[] pattern) {
      int i, j = 0;

      // An empty buffer or pattern, a negative offset or a non-positive length return -1 without
      // scanning. The caller must keep offset plus length within the buffer.
      if (buffer.length != 0 && offset >= 0 && length > 0 && pattern.length != 0)
         for (i = offset; i + pattern.length <= offset + length; ++i)
         {
            // Bytes are compared from the pattern's last byte back to its first, and j dropping
            // below zero means every byte matched. For example, pattern "--b" in "x--b" matches at
            // index 1.
            for (j = pattern.length - 1; buffer[i+j] == pattern[j]; )
            {
               if (--j < 0)
               {
                  // match
                  return i;
               }
            }
         }

      return -1;
   }

   // Does the given buffer start with the given pattern?
   public static boolean bincmp(byte[] buffer, int offset, int length, byte[] pattern) {
      int i;

      // Returns false when fewer than pattern.length bytes are available, so a partial match at
      // the end of the range never counts.
      if (buffer.length != 0 && offset >= 0 && pattern.length != 0 && length >= pattern.length)
      {
         for (i = 0; i < pattern.length; ++i)
         {
            if (buffer[offset + i] != pattern[i])
            {
               return false;
            }
         }

         return true;
      } else
         return false;
   }

   public static boolean isBadUid(String value)
   {
      // Only the exact text "-1" is rejected besides null or blank, so " -1 " is not treated as
      // bad.
      return value == null || value.trim().isEmpty() || "-1".equals(value);
   }

   /**
    *
    * @param value comma separated set of the items
    * @return an {@link LinkedHashSet} where every member derived from the given string
    */
   public static Set<String> stringToList(final String value) {
      // Items are trimmed but empty ones are kept, and duplicates collapse in first-seen order,
      // e.g. "a, b,,a" gives {"a","b",""}.
      if (CommonUtils.isEmpty(value)) {
         return new LinkedHashSet<>();
      } else {
         return Arrays.stream(value.split(","))
               .map(String::trim)
               .collect(Collectors.toCollection(LinkedHashSet::new));
      }
   }

   /**
    * Items split on ';' and then ':'. An item without exactly one colon is skipped. Keys are
    * parsed as hexadecimal and reformatted, as are values when assumeHexValues is set. A later
    * duplicate key overwrites an earlier one.
    */
   public static Map<String, String> hexStringToMap(final String text, final boolean assumeHexValues) {
      final Map<String, String> result = new HashMap<>();

      if (isEmpty(text)) {
         return result;
      }

      try {
         final String[] items = text.split(";");
         for (final String item : items) {
            if (!isEmpty(item)) {
               final String [] parts = item.split(":");

               if (parts.length == 2) {
                  final String key = String.format("", Long.parseLong(parts[0].trim(), 16));
                  String value = parts[1].trim();

                  if (assumeHexValues)
                  {
                     value = String.format("", Long.parseLong(value, 16));
                  }

                  result.put(key, value);
               }
            }
         }

      } catch (Exception e) {
         LOG.error("Failed to parse '{}'", text, e);
      }

      return result;
   }

   /**
    *
    * @param value comma separated set of the items
    * @return an {@link LinkedHashSet} where every member derived from the given string
    */
   public static Set<Integer> decStringToList(final String value) {
      // Items are trimmed and parsed as decimal, and blank items are skipped, e.g. "1, 2,,2" gives
      // {1,2}. "1,x,3" gives {1} after logging.
      final Set<Integer> result = new LinkedHashSet<>();

      if (isEmpty(value)) {
         return result;
      }

      try {

         final String[] items = value.split(",");
         for (final String item : items) {
            if (!isEmpty(item)) {
               result.add(Integer.parseInt(item.trim()));
            }
         }

      } catch (Exception e) {

         LOG.error("Failed to parse '{}'", value, e);

      }

      return result;
   }
}
