/*
 * Anonymizes a DICOM file by repeating a cycle: parse the source, apply tag changes, write the
 * destination, then check the written file with DICOM.valid. The cycle runs up to three times. The
 * two entry points share that loop and differ only in which tag map they apply and whether tag
 * removal runs.
 */
package com.ellerel.dicom.library.manual;

import com.ellerel.dicom.library.AnonymizerException;
import com.ellerel.dicom.library.AnonymizerMessages;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class Anonymizer {
    private Anonymizer() {}
    
    /**
     * Uses the config's own live modify map and remove set, so edits made through their getters
     * before the call take effect.
     */
    public static void anonymize(Config config, Path sourcePath, Path destinationPath) {
        
        // The DICOM instance is closed when the method exits, whether or not any attempt
        // validated.
        try (DICOM dicom = new DICOM(config)) {
            // Each of the up to three attempts re-parses the source. After the third invalid
            // result the method throws an AnonymizerException.
            for (int i = 0 ; i < 3 ; i++) {
                dicom.parse(sourcePath);
                dicom.setModifyTagsWithUids(config.getModifyTags());
                dicom.anonymizeModifyTags(config.getModifyTags());
                dicom.anonymizeRemoveTags(config.getRemoveTags());
                dicom.writeData(destinationPath);
                if (DICOM.valid(destinationPath)) {
                    return;
                }
            }
            throw new AnonymizerException(AnonymizerMessages.FAILED_ANONYMIZE.getTM());
        }
    }
    
    /**
     * Applies only three group 0x0002 tags, with values taken from Config's static defaults rather
     * than from config.getModifyTags(), and removes nothing.
     */
    public static void anonymizeUids(Config config, Path sourcePath, Path destinationPath) {
        
        try (DICOM dicom = new DICOM(config)) {
            for (int i = 0 ; i < 3 ; i++) {
                dicom.parse(sourcePath);
                // Rebuilt on each attempt; its keys are Config.toTag packed group/element ints.
                Map<Integer, Object> tags = new HashMap<>();
                config.copyTagFromModify(tags, 0x0002, 0x0012);
                config.copyTagFromModify(tags, 0x0002, 0x0013);
                config.copyTagFromModify(tags, 0x0002, 0x0016);
                dicom.setModifyTagsWithUids(tags);
                dicom.anonymizeModifyTags(tags);
                dicom.writeData(destinationPath);
                if (DICOM.valid(destinationPath)) {
                    return;
                }
            }
            throw new AnonymizerException(AnonymizerMessages.FAILED_ANONYMIZE.getTM());
        }
    }
}
