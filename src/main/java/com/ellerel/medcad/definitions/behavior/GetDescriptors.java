/*
 * Lets a plugin report several descriptors of one type.
 */
package com.ellerel.medcad.definitions.behavior;

import com.ellerel.medcad.definitions.BaseDescriptor;

import java.util.List;

public interface GetDescriptors<T extends BaseDescriptor> {

    List<T> getDescriptors();

}
