/*
 * Mutable postal address holder whose getters, setters and toString are generated by Lombok.
 */
package com.ellerel.meddream.export.ihepdi.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class Address {
    private String city;
    private String country;
    private String postCode;
    private String street;
}
