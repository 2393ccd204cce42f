/*
 * Distributor contact record that carries only the inherited UserData fields.
 */
package com.ellerel.license.service.types;

import lombok.ToString;

@ToString(callSuper = true)
public class DistributorData extends UserData {
}
