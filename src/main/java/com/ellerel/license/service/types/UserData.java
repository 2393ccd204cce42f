/*
 * Base contact record for distributors and end users. Every field is a string that defaults to
 * empty, and toString lists all of them.
 */
package com.ellerel.license.service.types;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class UserData {
    private String name = "";
    private String city = "";
    private String country = "";
    private String state = "";
    private String zip = "";
    private String address = "";
    private String email = "";
    private String webUrl = "";
}
