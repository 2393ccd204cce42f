/*
 * Bundles one print job: the task id, a colour flag, the target device id, the session settings
 * and the parameter list for each page.
 */
package com.ellerel.meddream.print.model;

import java.util.List;

public record TaskParameters(String taskId, boolean colorPrint, String deviceId,
                             PrintSessionParameters sessionParameters, List<PrintPageTaskParameters> printPageData) {
}
