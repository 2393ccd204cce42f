/*
 * Enumerates the virtualization kinds a machine can report, each with a readable display name.
 */
package com.ellerel.license.pc.types;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor
@Getter
@ToString
public enum Virtual {
    NONE("Not virtual"),
    VIRTUAL_BOX("VirtualBox"),
    DOCKER("Docker container"),
    VMWARE("VMWare");

    private final String name;
}
