/*
 * Plain holder of a PACS's name, version and manufacturer strings, with nested
 * manufacturer-contact and expiring-signature types.
 */
package com.ellerel.gateway.pacs;

import java.time.Instant;

public class PacsMetadata {

    String name;

    String version;

    String manufacturer;

    private static final class Manufacturer {
        String name;
        String email;
        String url;
    }

    private static final class Signature {
        Instant expirationDate;

        /**
         * A null expiration date counts as invalid.
         */
        boolean isValid() {
            return (expirationDate != null && expirationDate.isAfter(Instant.now()));
        }
    }
}
