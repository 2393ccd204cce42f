package com.ellerel.meddream.statistics.model;

import java.io.Serializable;

/**
 * Base of the statistic records (UserConnection, SystemInfo) that StatisticEventListener writes, one JSON line each.
 */
public abstract class AbstractEvent implements Serializable {
}
