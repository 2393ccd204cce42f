/*
 * Holds the modules returned by a license check in a list that starts empty rather than null, and
 * prints them in its string form.
 */
package com.ellerel.license.service.types;

import com.ellerel.license.modules.types.BaseModuleData;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CheckResponse {
    private List<BaseModuleData> modules = new ArrayList<>();

    @Override
    public String toString() {
        return "CheckResponse{modules=" + modules + "}";
    }
}
