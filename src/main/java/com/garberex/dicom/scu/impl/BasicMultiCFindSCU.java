package com.garberex.dicom.scu.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.scu.MultiCFindResult;
import com.garberex.dicom.scu.MultiCFindSCU;
import com.garberex.dicom.scu.SCUException;
import com.garberex.dicom.scu.SCUFactory;
import com.garberex.dicom.scu.SCUPresentationContext;

import java.io.IOException;

/**
 * C-FIND SCU of the Study Root query/retrieve information model (PS3.4 annex C).
 */
public class BasicMultiCFindSCU extends QueryRetrieveSCU implements MultiCFindSCU {

    static final String STUDY_ROOT_FIND = "1.2.840.10008.5.1.4.1.2.2.1";

    public BasicMultiCFindSCU(String host, int port, String calledAE, String callingAE) {
        super(host, port, calledAE, callingAE, sopClass(STUDY_ROOT_FIND));
    }

    public MultiCFindResult executeFind(DicomObject identifier) throws DicomException, IOException, SCUException {
        SCUPresentationContext pc = acceptedPresentationContext();
        Command request = Command.createCFindReq(SCUFactory.getMessageID(), getInformationModel().getConstant(),
                Command.MEDIUM_PRIORITY);
        Dimse dimse = new Dimse(pc.getPresentationContextId(), request, identifier);
        fireSCUProgressStart(9, dimse);
        getAssociationIO().write(dimse);
        fireSCUProgressEnd(9, dimse);

        BasicMultiCFindResult result = new BasicMultiCFindResult();
        while (true) {
            Dimse response = readResponse();
            int status = response.getCommand().getStatus();
            // FF00 and FF01 carry a match; 0000 ends the matches, FE00 ends them after a cancel.
            if (status == 0xFF00 || status == 0xFF01) {
                result.addResult(new BasicCFindItemResult(response.getCommand(), response.getDataSet()));
            } else if (status == 0x0000 || status == 0xFE00) {
                return result;
            } else {
                throw new SCUException(String.format("C-FIND failed with status %04XH", status));
            }
        }
    }
}
