/*
 * Active under the mysql-cache-db profile. It reads generated ids from the insert_id key as a
 * BigInteger and changes only the header delete statement.
 */
package com.ellerel.meddream.preparation.db.service;

import java.math.BigInteger;

import org.springframework.context.annotation.Profile;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Service;

@Service
@Profile("mysql-cache-db")
public class MysqlServiceImpl implements DbSpecificLogicService {

    @Override
    public Long getGeneratedId(KeyHolder keyHolder) {
        return ((BigInteger) keyHolder.getKeys().get("insert_id")).longValue();
    }

    @Override
    public String getHeaderDeleteSql() {
        return """
                DELETE FROM t_cacheh WHERE f_id IN (
                    SELECT * FROM (
                        SELECT h.f_id
                            FROM t_cacheh h LEFT JOIN t_cached d ON d.f_hid = h.f_id
                            WHERE h.f_status = 0
                            GROUP BY h.f_id, f_study_uid_or_search_key
                            HAVING count(d.f_id) = 0
                        ) AS tmp
                )
                """;
    }
}
