/*
 * Serializable, read-only user identity made of an id, a name and an optional institution. The
 * two-argument constructor leaves institution null, so callers must check getInstitution before
 * using it.
 */
package com.ellerel.meddream.model;

import java.io.Serializable;

public class User implements Serializable {

    private final String id;
    private final String name;
    private final Institution institution;

    public User(String id, String name) {
        this.id = id;
        this.name = name;
        this.institution = null;
    }

    public User(String id, String name, Institution institution) {
        this.id = id;
        this.name = name;
        this.institution = institution;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Institution getInstitution() {
        return institution;
    }

    /**
     * Nested value holder for institution contact details; its fields are package-private and have
     * no setters, so only code in this package can change them after construction.
     */
    public static class Institution implements Serializable {

        String name;
        String department;
        String address;
        String phones;
        String email;

        public Institution(String name, String department, String address, String phones, String email) {
            this.name = name;
            this.department = department;
            this.address = address;
            this.phones = phones;
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public String getDepartment() {
            return department;
        }

        public String getAddress() {
            return address;
        }

        public String getPhones() {
            return phones;
        }

        public String getEmail() {
            return email;
        }

    }
}
