package com.ellerel.license.modules.types;

import com.ellerel.license.modules.Modules;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * One licensed module as a license lists it and as the license info shows it. The id is matched
 * against Modules ids; the no-argument constructor and setters let a server reply be read into it.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
public class BaseModuleData {

    private int id;
    private String name = "";

    public BaseModuleData(Modules module) {
        this.id = module.getId();
        this.name = module.getName();
    }
}
