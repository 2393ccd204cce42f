/*
 * Pairs an Instance with its ImagePath; both are set in the constructor and read through generated
 * getters.
 */
package com.ellerel.meddream.forward.model;

import lombok.Getter;

@Getter
public class ForwardInstance {
    Instance instance;
    ImagePath imagePath;

    public ForwardInstance(Instance instance, ImagePath imagePath) {
        this.instance = instance;
        this.imagePath = imagePath;
    }
}
