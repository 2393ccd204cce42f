/*
 * Carries a hash string and a list of per-time connection counts for statistic upload.
 */
package com.ellerel.license.runners.types;

import java.util.List;

public record StatisticData(String hash, List<StatisticItemData> items) {
}
