/*
 * Active under the postgres-cache-db profile. It reads the generated id from the f_id column and
 * writes header updates in PostgreSQL's UPDATE ... FROM form.
 */
package com.ellerel.meddream.preparation.db.service;

import org.springframework.context.annotation.Profile;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Service;

@Service
@Profile("postgres-cache-db")
public class PostgresServiceImpl implements DbSpecificLogicService {

    @Override
    public Long getGeneratedId(KeyHolder keyHolder) {
        return (Long) keyHolder.getKeys().get("f_id");
    }

    @Override
    public String makeHeaderUpdateSql(String sql, int status) {
        return "UPDATE t_cacheh h " +
                "SET f_status_time = now(), f_status = " + status + " " +
                "FROM (" +
                sql +
                ") s WHERE s.hid = h.f_id";
    }
}
