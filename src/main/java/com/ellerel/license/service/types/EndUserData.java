/*
 * End-user contact record that adds phone and specialty to UserData; both start as empty strings.
 */
package com.ellerel.license.service.types;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString(callSuper = true)
@Getter
@Setter
public class EndUserData extends UserData {
    private String phone = "";
    private String specialty = "";
}
