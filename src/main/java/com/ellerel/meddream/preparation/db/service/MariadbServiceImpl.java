/*
 * Active under the mariadb-cache-db profile. It keeps the default SQL and reads the generated id
 * from the insert_id key as a BigInteger.
 */
package com.ellerel.meddream.preparation.db.service;

import java.math.BigInteger;

import org.springframework.context.annotation.Profile;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Service;

@Service
@Profile("mariadb-cache-db")
public class MariadbServiceImpl implements DbSpecificLogicService {

    @Override
    public Long getGeneratedId(KeyHolder keyHolder) {
        return ((BigInteger) keyHolder.getKeys().get("insert_id")).longValue();
    }
}
