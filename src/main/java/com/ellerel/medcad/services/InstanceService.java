package com.ellerel.medcad.services;

/**
 * Instance service handed to plugins; it declares nothing yet.
 */
public interface InstanceService {
}
