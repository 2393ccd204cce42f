/*
 * Turns institution contact details into address lines. Info copies fields from either a Company
 * or a user's institution record into a private Institution. getInfo then returns the non-blank
 * values as an ordered list of lines.
 */
package com.ellerel.meddream.export.ihepdi.model;

import com.ellerel.meddream.model.User;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import org.springframework.util.StringUtils;

/**
 * The private constructor means only Info creates instances, and Info reads their fields directly.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Institution {
    public static class Info {
        private final Institution institution = new Institution();

        /**
         * company.getAddress() must be non-null. Department and phone stay null.
         */
        public Info(Company company) {

            this.institution.name = company.getName();
            this.institution.street = company.getAddress().getStreet();
            this.institution.city = company.getAddress().getCity();
            this.institution.country = company.getAddress().getCountry();
            this.institution.postCode = company.getAddress().getPostCode();
            this.institution.email = company.getEmail();
            this.institution.webSiteUrl = company.getSite();
        }

        /**
         * Maps the address string to street and phones to phone. City, country, post code and web
         * site stay null, so those lines never appear.
         */
        public Info(User.Institution institution) {

            this.institution.department = institution.getDepartment();
            this.institution.name = institution.getName();
            this.institution.street = institution.getAddress();
            this.institution.phone = institution.getPhones();
            this.institution.email = institution.getEmail();
        }

        /**
         * Line order is department, name, street, city, country with post code, phone, email, web
         * site. Spring's hasText skips null, empty and whitespace-only values, so the list may be
         * empty but is never null.
         */
        public List<String> getInfo() {
            List<String> info = new ArrayList<>();
            String country = "";
            if (StringUtils.hasText(institution.country)) {
                country += institution.country;
            }
            // LT and 01234 give "LT 01234", while a post code alone gives " 01234" with its
            // leading space.
            if (StringUtils.hasText(institution.postCode)) {
                country += " " + institution.postCode;
            }
            if (StringUtils.hasText(institution.department)) {
                info.add(institution.department);
            }
            if (StringUtils.hasText(institution.name)) {
                info.add(institution.name);
            }
            if (StringUtils.hasText(institution.street)) {
                info.add(institution.street);
            }
            if (StringUtils.hasText(institution.city)) {
                info.add(institution.city);
            }
            if (StringUtils.hasText(country)) {
                info.add(country);
            }
            if (StringUtils.hasText(institution.phone)) {
                info.add(institution.phone);
            }
            if (StringUtils.hasText(institution.email)) {
                info.add(institution.email);
            }
            if (StringUtils.hasText(institution.webSiteUrl)) {
                info.add(institution.webSiteUrl);
            }
            return info;
        }
    }

    private String name;
    private String department;
    private String street;
    private String city;
    private String country;
    private String postCode;
    private String phone;
    private String email;
    private String webSiteUrl;
}
