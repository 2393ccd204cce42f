package org.dcm4che3.net;

/**
 * Stand-in for dcm4che3's org.dcm4che3.net.State (library not served by any registry): the states
 * of the DICOM Upper Layer state machine (PS3.8 9.2), Sta1 idle to Sta13 awaiting close.
 */
public enum State {
    Sta1, Sta2, Sta3, Sta4, Sta5, Sta6, Sta7, Sta8, Sta9, Sta10, Sta11, Sta12, Sta13
}
