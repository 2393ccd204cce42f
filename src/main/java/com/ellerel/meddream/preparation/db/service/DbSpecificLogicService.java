/*
 * Keeps the SQL and generated-key handling that differ between databases. The defaults use UPDATE
 * ... INNER JOIN syntax, which implementations override where needed.
 */
package com.ellerel.meddream.preparation.db.service;

import org.springframework.jdbc.support.KeyHolder;

public interface DbSpecificLogicService {
    /**
     * Returns the id of the t_cacheh row just inserted, read from the driver's key map.
     */
    Long getGeneratedId(KeyHolder keyHolder);

    /**
     * Sets the status and status time of every header whose id appears as hid in the given select.
     */
    default String makeHeaderUpdateSql(String sql, int status) {
        return "UPDATE t_cacheh h " +
                " INNER JOIN (" + sql + ") s ON s.hid = h.f_id " +
                " SET f_status_time = now(), f_status = " + status;
    }

    /**
     * Deletes headers in status 0 that have no detail rows, found by a left join whose count is
     * zero.
     */
    default String getHeaderDeleteSql() {
        return """
                DELETE FROM t_cacheh WHERE f_id IN (
                    SELECT h.f_id
                        FROM t_cacheh h LEFT JOIN t_cached d ON d.f_hid = h.f_id
                        WHERE h.f_status = 0
                        GROUP BY h.f_id, f_study_uid_or_search_key
                        HAVING count(d.f_id) = 0
                )
                """;
    }
}
