/*
 * One statistic entry: a date-time string paired with its connection count.
 */
package com.ellerel.license.runners.types;

public record StatisticItemData(String dateTime, long connections) {
}
