package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import java.nio.file.Path;

/**
 * The plugin on a PostgreSQL database (jdbc:postgresql).
 */
class PostgreSqlGatewayTest extends Dcm4chee2GatewayTest {
    @Override
    Dcm4chee2Database startDatabase(Path dir) throws Exception {
        return Dcm4chee2Database.postgresql(dir);
    }

    @Override
    String id() {
        return "dcm4chee2-postgresql";
    }
}
