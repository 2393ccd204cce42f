package org.dcm4che3.net;

import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Stand-in for dcm4che3's org.dcm4che3.net.DimseRSP (library not served by any registry): the
 * responses to one DIMSE request, read in turn with next(); after the last, command and data set
 * of the final response stay readable.
 */
public class DimseRSP {

    private final List<Attributes[]> responses;
    private int index = -1;

    DimseRSP(List<Attributes[]> responses) {
        this.responses = responses;
    }

    /**
     * Moves to the next response; false when there is none left.
     */
    public boolean next() {
        if (index + 1 < responses.size()) {
            index++;
            return true;
        }
        return false;
    }

    public Attributes getCommand() {
        return index < 0 ? null : responses.get(index)[0];
    }

    public Attributes getDataset() {
        return index < 0 ? null : responses.get(index)[1];
    }
}
