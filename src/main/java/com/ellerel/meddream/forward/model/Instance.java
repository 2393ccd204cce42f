/*
 * Carries one instance's cache id, SOP class and transfer syntax UIDs, patient name and ID, and
 * its ForwardItem, exposed through getters only.
 */
package com.ellerel.meddream.forward.model;

import com.ellerel.meddream.cache.model.InstanceId;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@AllArgsConstructor
@NoArgsConstructor
public class Instance {
    InstanceId instanceId;
    String sopClassUid;
    String transferSyntaxUid;

    String patientName;
    String patientId;

    ForwardItem forwardItem;
}
