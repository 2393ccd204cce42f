/*
 * Holds one module's configuration switch; the no-arg constructor leaves it false.
 */
package com.ellerel.license.modules.config;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BaseModuleConfigData {

    private boolean enabled;

    public BaseModuleConfigData() {
    }

    public BaseModuleConfigData(boolean enabled) {
        this.enabled = enabled;
    }

}
