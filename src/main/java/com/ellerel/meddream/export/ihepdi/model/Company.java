/*
 * Holds company contact details with a nested address. Builder creates the instance either by
 * Jackson reading a JSON stream or by copying licence end-user data, and build hands that instance
 * back.
 */
package com.ellerel.meddream.export.ihepdi.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.license.service.types.EndUserData;

import java.io.IOException;
import java.io.InputStream;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class Company {
    public static class Builder {
        Company company;

        /**
         * Jackson fills the fields through the Lombok setters and, with default settings, fails on
         * unknown JSON properties.
         */
        public Builder(InputStream inputStream) throws IOException {
            ObjectMapper objectMapper = new ObjectMapper();
            this.company = objectMapper.readValue(inputStream, Company.class);
        }

        /**
         * Always creates an Address, mapping webUrl to site, zip to postCode and address to
         * street.
         */
        public Builder(EndUserData endUserData) {
            this.company = new Company();
            this.company.name = endUserData.getName();
            this.company.email = endUserData.getEmail();
            this.company.site = endUserData.getWebUrl();
            this.company.address = new Address();
            this.company.address.setCity(endUserData.getCity());
            this.company.address.setCountry(endUserData.getCountry());
            this.company.address.setPostCode(endUserData.getZip());
            this.company.address.setStreet(endUserData.getAddress());
        }

        /**
         * Returns the same instance on every call, so setter changes show in every result.
         */
        public Company build() {
            return this.company;
        }
    }

    private String name;
    private String site;
    private String email;
    private Address address;
}
