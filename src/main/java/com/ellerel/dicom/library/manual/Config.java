/*
 * Holds the per-run anonymization settings. These are a map from tags to replacement values and a
 * set of tags to delete, both keyed by a packed group/element int and seeded from static defaults.
 * It also holds a product, a version and a concurrent map of anonymized UIDs. Each Config copies
 * the defaults into its own collections at construction, so callers can add or drop entries
 * through the getters without affecting other instances. copyTagFromModify reads the static
 * defaults, not this instance's map. toString reports product and version and, depending on the
 * logger level, the size or full contents of the modify map.
 */
package com.ellerel.dicom.library.manual;

import com.ellerel.uid.Product;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok adds getters for the instance fields and setters only for the non-final ones. As a
 * result, modifyTags and removeTags cannot be replaced, only edited in place through their
 * getters, which return the live collections.
 */
@Getter
@Setter
public class Config {
    private static final Logger LOG = LoggerFactory.getLogger(Config.class);
    
    /**
     * A ConcurrentHashMap, so callers on several threads can share it; it rejects null keys and
     * null values.
     */
    private Map<String,String> anonymizedUIDs = new ConcurrentHashMap<>();

    private Product product = null;
    private String version = "";
    /**
     * Filled once in the static block and afterwards only read: by the instance copy below and by
     * copyTagFromModify.
     */
    private static final Map<Integer, Object> DEFAULT_MODIFY = new HashMap<>();
    private static final Set<Integer> DEFAULT_REMOVE;
    
    static {
        // Keys are packed ints, e.g. toTag(0x0002, 0x0012) is 0x00020012, which is 131090. These
        // first three entries are the ones Anonymizer.anonymizeUids copies. Only the six entries
        // up to the next block carry non-empty values.
        DEFAULT_MODIFY.put(toTag(0x0002, 0x0012), "1.3.6.1.4.1.44316");
        DEFAULT_MODIFY.put(toTag(0x0002, 0x0013), "DICOMLIBRARY-100");
        DEFAULT_MODIFY.put(toTag(0x0002, 0x0016), "DICOMLIBRARY");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x0010), "Anonymized^^");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x0020), "0");
        DEFAULT_MODIFY.put(toTag(0x0020, 0x0010), "1");
        // From here on, every default value is the empty string.
        DEFAULT_MODIFY.put(toTag(0x0002, 0x0100), "");
        DEFAULT_MODIFY.put(toTag(0x0002, 0x0102), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x0021), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x0022), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x0030), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x0032), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x1000), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x1001), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x1005), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x1040), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x1050), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x1060), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x1080), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x1081), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x1090), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x2150), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x2152), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x2154), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x2160), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x2180), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x21b0), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x21c0), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x21d0), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x2203), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x2295), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x2297), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x2298), "");
        DEFAULT_MODIFY.put(toTag(0x0010, 0x2299), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x0050), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x0070), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x0080), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x0081), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x0090), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x0092), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x0094), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x0116), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x1010), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x1040), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x1048), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x1050), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x1060), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x1070), "");
        DEFAULT_MODIFY.put(toTag(0x0008, 0x1090), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x0010), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x0011), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x0016), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x001a), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x001b), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x001c), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x001d), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x001e), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x0020), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x0021), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x0030), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x0032), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x0040), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x0300), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x0400), "");
        DEFAULT_MODIFY.put(toTag(0x0038, 0x0500), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x000a), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x000c), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x0012), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x0032), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x0033), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x0034), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x0035), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1000), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1001), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1010), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1011), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1020), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1021), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1030), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1032), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1033), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1040), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1041), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1050), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1051), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1055), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1060), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x1070), "");
        DEFAULT_MODIFY.put(toTag(0x0032, 0x4000), "");
        DEFAULT_MODIFY.put(toTag(0x0040, 0x2008), "");
        DEFAULT_MODIFY.put(toTag(0x0040, 0x2009), "");
        DEFAULT_MODIFY.put(toTag(0x0040, 0x2010), "");
        DEFAULT_MODIFY.put(toTag(0x0040, 0x0001), "");
        DEFAULT_MODIFY.put(toTag(0x0040, 0x0006), "");
        DEFAULT_MODIFY.put(toTag(0x0040, 0x0010), "");
        DEFAULT_MODIFY.put(toTag(0x0040, 0x0011), "");
        DEFAULT_MODIFY.put(toTag(0x0040, 0x0012), "");
        DEFAULT_MODIFY.put(toTag(0x0040, 0x0241), "");
        DEFAULT_MODIFY.put(toTag(0x0040, 0x0242), "");
        DEFAULT_MODIFY.put(toTag(0x0040, 0x0243), "");
        DEFAULT_MODIFY.put(toTag(0x4008, 0x0042), "");
        DEFAULT_MODIFY.put(toTag(0x4008, 0x010c), "");
        DEFAULT_MODIFY.put(toTag(0x4008, 0x0114), "");
        DEFAULT_MODIFY.put(toTag(0x4008, 0x0119), "");
        DEFAULT_MODIFY.put(toTag(0x4008, 0x011a), "");
        DEFAULT_MODIFY.put(toTag(0x4008, 0x0202), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x1000), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x1016), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x1017), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x1018), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x1019), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x101a), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x101b), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x1020), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x1200), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x1201), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x700c), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x700e), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x7010), "");
        DEFAULT_MODIFY.put(toTag(0x0018, 0x7011), "");
    
        // Twenty tags, none of which also appears in DEFAULT_MODIFY, so the defaults never both
        // blank and delete the same element. The HashSet would fold any repeated tag into one
        // entry.
        DEFAULT_REMOVE = new HashSet<>(Arrays.asList(
            toTag(0x0010, 0x0050),
            toTag(0x0010, 0x0101),
            toTag(0x0010, 0x0102),
            toTag(0x0010, 0x1002),
            toTag(0x0010, 0x21f0),
            toTag(0x0010, 0x2202),
            toTag(0x0010, 0x2293),
            toTag(0x0010, 0x2294),
            toTag(0x0010, 0x2296),
            
            toTag(0x0008, 0x0082),
            toTag(0x0008, 0x0096),
            toTag(0x0008, 0x1049),
            toTag(0x0008, 0x1052),
            toTag(0x0008, 0x1062),
            toTag(0x0008, 0x1072),
            
            toTag(0x0038, 0x0044),
            
            toTag(0x0032, 0x1031),
            toTag(0x0032, 0x1064),
            
            toTag(0x0040, 0x000b),
            toTag(0x0040, 0x0296)
        ));
    }
    /**
     * Each instance starts from its own copy of the defaults. Anonymizer.anonymize passes this
     * same map on, so entries put through getModifyTags() reach the DICOM calls. Values are typed
     * Object, so nothing here limits them to strings.
     */
    private final Map<Integer, Object> modifyTags = new HashMap<>(DEFAULT_MODIFY);
    /**
     * Same pattern as modifyTags: a per-instance copy of DEFAULT_REMOVE, edited through its
     * getter.
     */
    private final Set<Integer> removeTags = new HashSet<>(DEFAULT_REMOVE);
    
    /**
     * Shifts the group into the high 16 bits and adds the element, e.g. group 0x0010, element
     * 0x0020 gives 0x00100020. Both parts must lie in 0..0xFFFF for the result to be unambiguous,
     * because the element is added rather than masked.
     */
    public static int toTag(int group, int element) {
        return (group << 16) + element;
    }
    
    /**
     * Looks the tag up in the static defaults, not in this instance's modifyTags, so instance
     * edits do not show here. A tag missing from the defaults is still put into result, with a
     * null value.
     */
    public void copyTagFromModify(Map<Integer, Object> result, int group, int element) {
        int tag = toTag(group, element);
        result.put(tag, DEFAULT_MODIFY.get(tag));
    }
    
    @Override
    public String toString() {
        Map<String, Object> result = new HashMap<>();
        result.put("product", product);
        result.put("version", version);
        // At debug only the entry count is added. At trace the full map is also added, and with
        // SLF4J's ordered levels both entries appear together. The output comes from
        // HashMap.toString, so key order is not fixed.
        if (LOG.isDebugEnabled()) {
            result.put("modifyTags count", modifyTags.size());
        }
        if (LOG.isTraceEnabled()) {
            result.put("modifyTags", modifyTags);
        }
        return result.toString();
    }
}
