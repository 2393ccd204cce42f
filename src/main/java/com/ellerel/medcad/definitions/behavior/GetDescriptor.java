/*
 * Lets a plugin report the single descriptor that describes it.
 */
package com.ellerel.medcad.definitions.behavior;

import com.ellerel.medcad.definitions.BaseDescriptor;

public interface GetDescriptor<T extends BaseDescriptor> {

    T getDescriptor();

}
