/*
 * Builds the form groups for a submission from that submission's information.
 */
package com.ellerel.medcad.definitions.behavior;

import com.ellerel.medcad.definitions.SubmitInformation;
import com.ellerel.medcad.definitions.modal.FormGroup;

import java.util.List;

public interface GetForm {

    List<FormGroup> getForm(SubmitInformation submissionInformation);

}
