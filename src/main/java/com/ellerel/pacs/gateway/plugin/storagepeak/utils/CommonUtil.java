package com.ellerel.pacs.gateway.plugin.storagepeak.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.pacs.gateway.plugin.storagepeak.StoragePeakPluginException;

import jakarta.persistence.Tuple;

import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtil {

	private static final Logger LOG = LoggerFactory.getLogger(CommonUtil.class);

	private CommonUtil() {
	}

	/** Check if String parameter is null or empty */
	public static boolean isEmpty(final String item) {
		return item == null || item.trim().isEmpty();
	}

	/** Check if Collection parameter is null or empty */
	public static boolean isEmpty(final Collection<?> item) {
		return item == null || item.isEmpty();
	}

	/** Check if Map parameter is null or empty */
	public static boolean isEmpty(final Map<?, ?> item) {
		return item == null || item.isEmpty();
	}

	/** Check if Path parameter is null or empty */
	public static boolean isEmpty(final Path item) {
		return item == null || item.toString().isEmpty();
	}

	/**
	 * Returns "" for null or blank data, and data unchanged when both encodings are blank or name
	 * the same charset. A blank encoding on one side means UTF-8. An unknown charset name is
	 * logged and the input is returned.
	 */
	public static String getEncoded(String data, String encodingFrom, String encodingTo) {
		if (isEmpty(data)) {
			return "";
		}
		final boolean noEncodingTo = isEmpty(encodingTo);
		final boolean noEncodingFrom = isEmpty(encodingFrom);
		if (!noEncodingFrom || !noEncodingTo) {
			if (noEncodingTo) {
				encodingTo = "UTF-8";
			}
			if (noEncodingFrom) {
				encodingFrom = "UTF-8";
			}
			if (encodingFrom.equals(encodingTo)) {
				return data;
			}
			try {
				// Takes the bytes of data in encodingFrom and reads them back as encodingTo; it
				// does not decode from the source charset.
				data = new String(data.getBytes(encodingFrom), encodingTo);
			} catch (UnsupportedEncodingException e) {
				LOG.error("Failed to encode: {}", data, e);
			}
		}
		return data;
	}

	public static String getStringVal(final Object item) {
		if (item == null) {
			return "";
		}
		return String.valueOf(item);
	}

	/**
	 * Parse string to integer value
	 * @param item string to parse
	 * @return parsed value, or 0 if empty or not a number
	 */
	public static int getIntVal(final String item) {
		if (!isEmpty(item)) {
			try {
				return Integer.parseInt(item.trim());
			} catch (final NumberFormatException e) {
				LOG.error("Failed to parse number:{}", item);
			}
		}
		return 0;
	}

	/**
	 * Parse string to long value
	 * @param item string to parse
	 * @return parsed value, or null if empty or not a number
	 */
	public static Long getLongVal(final String item) {
		return getLongVal(item, null);
	}

	/**
	 * Parse string to long value
	 * @param item parameter
	 * @param defaultValue in case of number parse fail
	 * @return parsed value, or defaultValue if empty or not a number
	 */
	public static Long getLongVal(final String item, Long defaultValue) {
		if (!isEmpty(item)) {
			try {
				return Long.parseLong(item.trim());
			} catch (final NumberFormatException e) {
				LOG.error("Failed to parse number:{}", item);
			}
		}
		return defaultValue;
	}

	/**
	 * Returns null for null or blank input or an empty pattern; formatFrom must not be null. A bad
	 * date or bad pattern throws StoragePeakPluginException.
	 */
	public static LocalDateTime reFormatDateTime(final String dateString, final String formatFrom) {
		final String validDateString = getStringVal(dateString).trim();
		if (validDateString.isBlank() || formatFrom.isEmpty()) {
			return null;
		}
		try {
			return LocalDateTime.parse(validDateString, DateTimeFormatter.ofPattern(formatFrom));
		} catch (DateTimeParseException | IllegalArgumentException e) {
			LOG.error("Failed to parse date {} format {}", validDateString, formatFrom);
			throw new StoragePeakPluginException("Failed to parse date", e);
		}
	}

	/**
	 * Returns null only for a null index. Index -1, a null tuple, or any error reading the tuple
	 * all give "".
	 */
	public static String getData(final Tuple dataMap, final Integer index) {
		try {
			if (index == null || index == -1 || dataMap == null) {
				return index != null ? "" : null;
			}
			return getStringVal(dataMap.get(index));
		} catch (final Exception e) {
			LOG.error(e.getMessage(), e);
			return "";
		}
	}

	public static String getDataDateTime(final Tuple dataMap, final Integer index, final String format) {
		try {
			// The cell must hold a LocalDateTime. Any other type fails the cast, is logged, and
			// gives null.
			if (index == null || index == -1 || dataMap == null || dataMap.get(index) == null) {
				return null;
			}
			return reformatDataDateTime((LocalDateTime) dataMap.get(index), format);
		} catch (final Exception e) {
			LOG.error(e.getMessage(), e);
			return null;
		}
	}

	private static String reformatDataDateTime(final LocalDateTime dataTime, final String format) {
		try {
			// An invalid pattern falls back to the ISO form from toString().
			return dataTime.format(DateTimeFormatter.ofPattern(format));
		} catch (DateTimeParseException | IllegalArgumentException e) {
			LOG.error("Failed to format date time {} to {}", dataTime, format);
			return dataTime.toString();
		}
	}

	/**
	 * Append string to string and use separator
	 * @param item1 left part
	 * @param item2 right part
	 * @return Combined string
	 */
	public static String combineItems(String item1, final String item2) {
		// A blank item2, or one already found as a substring of item1, is skipped. So "MRI" plus
		// "MR" stays "MRI", and "CT" plus "MR" gives "CT, MR". item1 must not be null when item2
		// is set.
		if (!isEmpty(item2) && !item1.contains(item2)) {
			if (!isEmpty(item1)) {
				item1 += ", ";
			}
			item1 += item2;
		}
		return item1;
	}

	/** Check does value is bad UID */
	public static boolean isBadUid(final String value) {
		// Only the exact text "-1" counts as bad; " -1" does not.
		return isEmpty(value) || "-1".equals(value);
	}

	/** Get mapper to parse JSON in relaxed mode, ignore unexisted properties during object creation */
	public static ObjectMapper getMapperToDeserialize() {
		// A new mapper is built on every call, so its settings are never shared.
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)
				.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true)
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

	/** Parse JSON to object from file */
	public static <T> T parseJson(final Path filePath, final TypeReference<T> responseType) {
		// Returns null both when the file is missing and when it fails to parse.
		if (PathUtils.pathExist(filePath)) {
			try {
				return getMapperToDeserialize().readValue(filePath.toFile(), responseType);
			} catch (final Exception e) {
				LOG.error("Failed to parse string for {}", filePath, e);
			}
		}
		return null;
	}

	/** Save Object as JSON to file */
	public static boolean saveJson(final Path filePath, final Object data) {
		if (data != null) {
			try {
				// Overwrites an existing file. An IO failure, such as a missing parent folder, is
				// logged and returns false.
				getMapperToDeserialize().writeValue(filePath.toFile(), data);
				return true;
			} catch (final Exception e) {
				LOG.error("Failed get to json string for {}", data, e);
			}
		}
		return false;
	}

	/** Parse location string - splits to key and value -> put on map */
	public static void parseLocation(final String location, final Map<String, String> mappedPaths) {
		if (isEmpty(location)) {
			return;
		}
		// "a=b=c" stores a to b and drops the rest. "a=" gives one part and is ignored. A repeated
		// key overwrites the earlier value.
		String[] parts = location.split("=");
		if (parts.length > 1) {
			mappedPaths.put(parts[0], parts[1]);
		}
	}

	/**
	 * Compare two maps
	 * @param map1 first map to compare
	 * @param map2 second map to compare
	 * @return true if maps contain same items
	 */
	public static boolean theSameMap(final Map<String, Long> map1, final Map<String, Long> map2) {
		boolean map1Empty = isEmpty(map1);
		boolean map2Empty = isEmpty(map2);
		// Null and empty maps count as equal to each other.
		if (map1Empty && !map2Empty || !map1Empty && map2Empty) {
			return false;
		} else if (map1 == null || map2 == null) {
			return true;
		}
		if (map1.size() != map2.size()) {
			return false;
		}
		// The key sets are compared first so that a missing key is not taken as a match for a key
		// mapped to null.
		Set<String> map1Keys = new HashSet<>(map1.keySet());
		Set<String> map2Keys = new HashSet<>(map2.keySet());
		map1Keys.removeAll(map2.keySet());
		map2Keys.removeAll(map1.keySet());

		return map1Keys.isEmpty() && map2Keys.isEmpty()
				&& map1.entrySet().stream()
				.allMatch(item -> Objects.equals(map2.get(item.getKey()), item.getValue()));

	}

	/**
	 * Create path to file in cache location
	 * @param cacheFile Path to cache location
	 * @param sessionId parameter for session id
	 * @param storageId parameter for storage id
	 * @param stringData stringData to create folder structure
	 * @param fileName name of file
	 * @return Path to cache file location
	 */
	public static Path getCacheFile(Path cacheFile, final String sessionId, final String storageId,
			final String stringData, final String fileName) {
		if (cacheFile != null) {
			if (!isEmpty(sessionId)) {
				cacheFile = cacheFile.resolve(sessionId);
			}
			// The 40-character SHA-1 hex is split 2/2/2/34, so "abcdef…" becomes ab/cd/ef/<34
			// chars>. The result is root/[sessionId]/storageId/ab/cd/ef/<rest>/fileName.
			String hash = DigestUtils.sha1Hex(stringData);
			Path path = Paths.get(hash.substring(0, 2)).resolve(hash.substring(2, 4)).resolve(hash.substring(4, 6))
					.resolve(hash.substring(6));
			cacheFile = cacheFile.resolve(storageId).resolve(path).resolve(fileName);
		}
		return cacheFile;
	}

}
