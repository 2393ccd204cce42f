package com.garberex.tool;

import com.garberex.dicom.DumpUtils;
import com.garberex.log.JdtLogger;

/**
 * Logging helpers that build a message only when the level is enabled.
 */
public final class LogUtil {

    private LogUtil() {
    }

    /**
     * Logs, at debug level, the tag (group,element) followed by the given parts joined together.
     */
    public static void debug(JdtLogger log, int group, int element, Object... parts) {
        if (log == null || !log.isDebugEnabled()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(DumpUtils.tagString(group, element)).append(' ');
        for (Object part : parts) {
            sb.append(part);
        }
        log.debug(sb.toString());
    }
}
