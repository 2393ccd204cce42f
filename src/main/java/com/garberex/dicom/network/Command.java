package com.garberex.dicom.network;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.SOPClass;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;

/**
 * The class Command implements a command object that combines a DicomObject with a strict set of
 * elements and a command name.
 *
 */

public class Command extends DicomObject {
    /**
     * Command field value: N-EVENT-REPORT-REQUEST
     */
    public static final int N_EVENT_REPORT_REQUEST = 0x0100; // 256

    /**
     * Command field value: N-EVENT-REPORT-RESPONSE
     */
    public static final int N_EVENT_REPORT_RESPONSE = 0x8100; // 33024

    /**
     * Command field value: N-GET-REQUEST
     */
    public static final int N_GET_REQUEST = 0x0110; // 272

    /**
     * Command field value: N-GET-RESPONSE
     */
    public static final int N_GET_RESPONSE = 0x8110; // 33040

    /**
     * Command field value: N-SET-REQUEST
     */
    public static final int N_SET_REQUEST = 0x0120; // 288

    /**
     * Command field value: N-SET-RESPONSE
     */
    public static final int N_SET_RESPONSE = 0x8120; // 33056

    /**
     * Command field value: N-ACTION-REQUEST
     */
    public static final int N_ACTION_REQUEST = 0x0130; // 304

    /**
     * Command field value: N-ACTION-RESPONSE
     */
    public static final int N_ACTION_RESPONSE = 0x8130; // 33072

    /**
     * Command field value: N-CREATE-REQUEST
     */
    public static final int N_CREATE_REQUEST = 0x0140; // 320

    /**
     * Command field value: N-CREATE-RESPONSE
     */
    public static final int N_CREATE_RESPONSE = 0x8140; // 33088

    /**
     * Command field value: N-DELETE-REQUEST
     */
    public static final int N_DELETE_REQUEST = 0x0150; // 336

    /**
     * Command field value: N-DELETE-RESPONSE
     */
    public static final int N_DELETE_RESPONSE = 0x8150; // 33104

    /**
     * Command field value: C-STORE-REQUEST
     */
    public static final int C_STORE_REQUEST = 0x0001; // 1

    /**
     * Command field value: C-STORE-RESPONSE
     */
    public static final int C_STORE_RESPONSE = 0x8001; // 32769

    /**
     * Command field value: C-GET-REQUEST
     */
    public static final int C_GET_REQUEST = 0x0010; // 16

    /**
     * Command field value: C-GET-RESPONSE
     */
    public static final int C_GET_RESPONSE = 0x8010; // 32784

    /**
     * Command field value: C-FIND-REQUEST
     */
    public static final int C_FIND_REQUEST = 0x0020; // 32

    /**
     * Command field value: C-FIND-RESPONSE
     */
    public static final int C_FIND_RESPONSE = 0x8020; // 32800

    /**
     * Command field value: C-MOVE-REQUEST
     */
    public static final int C_MOVE_REQUEST = 0x0021; // 33

    /**
     * Command field value: C-MOVE-RESPONSE
     */
    public static final int C_MOVE_RESPONSE = 0x8021; // 32801

    /**
     * Command field value: C-ECHO-REQUEST
     */
    public static final int C_ECHO_REQUEST = 0x0030; // 48

    /**
     * Command field value: C-ECHO-RESPONSE
     */
    public static final int C_ECHO_RESPONSE = 0x8030; // 32816

    /**
     * Command field value: C-CANCEL-REQUEST
     */
    public static final int C_CANCEL_REQUEST = 0x0FFF; // 4095

    /**
     * 
     * Priority field value: MEDIUM
     * 
     */
    public static final int MEDIUM_PRIORITY = 0x0000;

    /**
     * 
     * Priority field value: HIGH
     * 
     */
    public static final int HIGH_PRIORITY = 0x0001;

    /**
     * 
     * Priority field value: LOW
     * 
     */
    public static final int LOW_PRIORITY = 0x0002;

    /**
     * Default ctor (hidden for users)
     */
    Command() {};

    // ----------------------------------------------------

    /**
     * Get the value of the 'Command Field' attribute.
     **/
    public int getCommandType() throws DicomException {

        // Mandatory: throws DicomException when the command has no command field value.
        return parseAsInt(256);
    }

    // ----------------------------------------------------

    /**
     * Set the value of the 'Command Field' attribute.
     **/
    public void setCommandType(int commandType) throws DicomException {

        set(256, Integer.valueOf(commandType));
    }

    // ----------------------------------------------------

    /**
     * Get the value of the 'Message ID' attribute.
     **/
    public int getMessageID() throws DicomException {

        // Mandatory; responses and cancels built here have no value under this key, so calling
        // this on them throws.
        return parseAsInt(272);
    }

    // ----------------------------------------------------

    /**
     * Set the value of the 'Message ID' attribute.
     **/
    public void setMessageID(int messageID) throws DicomException {

        set(272, Integer.valueOf(messageID));
    }

    // ----------------------------------------------------

    /**
     * Get the value of the 'Message ID Being Responded To' attribute.
     **/
    public int getResponseMessageID() throws DicomException {

        // Mandatory; only responses and C-CANCEL commands built here fill this slot.
        return parseAsInt(288);
    }

    // ----------------------------------------------------

    /**
     * Set the value of the 'Message ID Being Responded To' attribute.
     **/
    public void setResponseMessageID(int messageID) throws DicomException {

        set(288, Integer.valueOf(messageID));
    }

    // ----------------------------------------------------

    /**
     * Get the value of the 'Status' attribute.
     **/
    public int getStatus() throws DicomException {

        // Mandatory; only response commands built here carry a status.
        return parseAsInt(2304);
    }

    // ----------------------------------------------------

    /**
     * Set the value of the 'Status' attribute.
     **/
    public void setStatus(int status) throws DicomException {

        set(2304, Integer.valueOf(status));
    }

    // ----------------------------------------------------

    /**
     * Get the affected SOP-Class-UID
     */
    public int getAffectedSOPClass() throws DicomException {

        // Returns the dictionary constant, not the UID string. Throws if the slot is empty or the
        // UID is unknown to SOPClass.
        return parseAsSOPClass(2);
    }

    // ----------------------------------------------------

    /**
     * Set the affected SOP-Class-UID; the UID is looked up in the UID dictionary. A
     * DicomException is thrown if no UID was found.
     */
    public void setAffectedSOPClass(int affectedSOPClassUID) throws DicomException {

        // The int constant is turned into its UID string through the UID dictionary. The command
        // stores the string, not the constant.
        try {
            set(2, UID.getUIDEntry(affectedSOPClassUID).getValue());
        }
        catch (IllegalValueException ex) {
            // The lookup's IllegalValueException is rewrapped so the method only throws
            // DicomException; initCause keeps the original exception attached as the cause.
            DicomException dcmex = new DicomException("" + ex);
            dcmex.initCause(ex);
            throw dcmex;
        }
    }

    // ----------------------------------------------------

    /**
     * Get the requested SOP-Class-UID
     */
    public int getRequestedSOPClass() throws DicomException {

        // Returns the dictionary constant; throws if the slot is empty or the UID is unknown to
        // SOPClass.
        return parseAsSOPClass(3);
    }

    // ----------------------------------------------------

    /**
     * Set the requested SOP-Class-UID; the UID is looked up in the UID dictionary. A
     * DicomException is thrown if no UID was found.
     */
    public void setRequestedSOPClass(int requestedSOPClassUID) throws DicomException {

        // Same lookup as setAffectedSOPClass, but the UID string goes into the requested slot.
        try {
            set(3, UID.getUIDEntry(requestedSOPClassUID).getValue());
        }
        catch (IllegalValueException ex) {
            // Same rewrapping as in setAffectedSOPClass.
            DicomException dcmex = new DicomException("" + ex);
            dcmex.initCause(ex);
            throw dcmex;
        }
    }

    // ----------------------------------------------------

    /**
     * Get the value of the 'Affected SOP Instance UID' attribute.
     */
    public String getAffectedSOPInstance() throws DicomException {

        // Mandatory: throws when absent rather than returning null.
        return parseAsString(4096);
    }

    // ----------------------------------------------------

    /**
     * Set the value of the 'Requested SOP Instance UID' attribute.
     */
    public void setRequestedSOPInstance(String sopInstanceUID) throws DicomException {

        set(4097, sopInstanceUID);
    }

    // ----------------------------------------------------

    /**
     * Get the value of the 'Requested SOP Instance UID' attribute.
     */
    public String getRequestedSOPInstance() throws DicomException {

        // Mandatory; only requests that use the requested slot fill this value.
        return parseAsString(4097);
    }

    // ----------------------------------------------------

    /**
     * Set the value of the 'Affected SOP Instance UID' attribute.
     */
    public void setAffectedSOPInstance(String sopInstanceUID) throws DicomException {

        set(4096, sopInstanceUID);
    }

    // ----------------------------------------------------

    /**
     * Set the hasData flag.
     */
    public void hasData(boolean b) throws DicomException {

        // The flag is stored inverted. False writes 257 and true writes 0, so hasData(false)
        // followed by hasData() reads 257 back and yields false. Only 257 means "no data set"; the
        // reader treats every other stored number as data present.
        if (!b) set(2048, Integer.valueOf(257));
        else set(2048, Integer.valueOf(0));
    }

    // ----------------------------------------------------

    /**
     * Check whether ('Command Data Set Type' is 0000H) a command has data. Therefore: a value
     * different from 0101H (257 decimal) means: a) identifier present (C-xxx-request command) b)
     * result present (c-xxx-response command)
     */
    public boolean hasData() throws DicomException {

        // Both writers in this class store an Integer here, and the cast below needs that. A value
        // of another type stored under this key would fail the cast instead of raising a
        // DicomException.
        Object obj = get(2048);

        if (obj == null) throw new DicomException(errorString(2048, "tag value missing"));

        // if obj != null we can safely cast it to an int
        return ((Integer) obj).intValue() != 257;
    }

    // ----------------------------------------------------

    /**
     * Get the priority of the command.
     * 
     * @return MEDIUM_PRIORITY, HIGH_PRIORITY or LOW_PRIORITY.
     */
    public int getPriority() throws DicomException {

        // Priority values are not ordered by urgency: MEDIUM is 0, HIGH is 1 and LOW is 2.
        // Comparing them numerically does not rank them.
        return parseAsInt(1792);
    }

    // ----------------------------------------------------

    /**
     * Set the priority of the command.
     * 
     * @param priority
     *            MEDIUM_PRIORITY, HIGH_PRIORITY or LOW_PRIORITY.
     */
    public void setPriority(int priority) throws DicomException {

        set(1792, Integer.valueOf(priority));
    }

    // ----------------------------------------------------

    /**
     * 
     * Get the 'Move Originator Application Entity Title'.
     * 
     */
    public String getMoveOriginatorAE() throws DicomException {

        return parseAsString(4144);
    }

    // ----------------------------------------------------

    /**
     * 
     * Set the 'Move Originator Application Entity Title' to the specified value.
     * 
     * @param moveAE
     *            The Application Entity Title of the move originator.
     * 
     */
    public void setMoveOriginatorAE(String moveAE) throws DicomException {

        set(4144, moveAE);
    }

    // ----------------------------------------------------

    /**
     * 
     * Get the 'Number of Remaining Suboperations'.
     * 
     */
    public int getRemainingSuboperations() throws DicomException {

        // Optional: an absent count returns -1 instead of throwing, so -1 means "not present"
        // rather than a count.
        return parseAsInt(4128, false);
    }

    // ----------------------------------------------------

    /**
     * 
     * Set the 'Number of Remaining Suboperations' to the specified value.
     * 
     * @param remainingSubops
     *            The number of remaining suboperations.
     * 
     */
    public void setRemainingSuboperations(int remainingSubops) throws DicomException {

        set(4128, Integer.valueOf(remainingSubops));
    }

    // ----------------------------------------------------

    /**
     * 
     * Get the 'Number of Completed Suboperations'.
     * 
     */
    public int getCompletedSuboperations() throws DicomException {

        // Returns -1 when absent, like the other suboperation counts.
        return parseAsInt(4129, false);
    }

    // ----------------------------------------------------

    /**
     * 
     * Set the 'Number of Completed Suboperations' to the specified value.
     * 
     * @param completedSubops
     *            The number of completed suboperations.
     * 
     */
    public void setCompletedSuboperations(int completedSubops) throws DicomException {

        set(4129, Integer.valueOf(completedSubops));
    }

    // ----------------------------------------------------

    /**
     * 
     * Get the 'Number of Failed Suboperations'.
     * 
     */
    public int getFailedSuboperations() throws DicomException {

        // Returns -1 when absent, like the other suboperation counts.
        return parseAsInt(4130, false);
    }

    // ----------------------------------------------------

    /**
     * 
     * Set the 'Number of Failed Suboperations' to the specified value.
     * 
     * @param failedSubops
     *            The number of failed suboperations.
     * 
     */
    public void setFailedSuboperations(int failedSubops) throws DicomException {

        set(4130, Integer.valueOf(failedSubops));
    }

    // ----------------------------------------------------

    /**
     * 
     * Get the 'Number of Warning Suboperations'.
     * 
     */
    public int getWarningSuboperations() throws DicomException {

        // Returns -1 when absent, like the other suboperation counts.
        return parseAsInt(4131, false);
    }

    // ----------------------------------------------------

    /**
     * 
     * Set the 'Number of Warning Suboperations' to the specified value.
     * 
     * @param warningSubops
     *            The number of warning suboperations.
     * 
     */
    public void setWarningSuboperations(int warningSubops) throws DicomException {

        set(4131, Integer.valueOf(warningSubops));
    }

    // ----------------------------------------------------

    /**
     * 
     * Get the 'Move Originator Message ID'.
     * 
     */
    public int getMoveOriginatorID() throws DicomException {

        // Unlike the suboperation counts, this value is mandatory; an absent one throws instead of
        // returning -1.
        return parseAsInt(4145);
    }

    // ----------------------------------------------------

    /**
     * 
     * Set the 'Move Originator Message ID' to the specified value.
     * 
     * @param moveOriginatorMessageID
     *            The Message ID of the move originator.
     * 
     */
    public void setMoveOriginatorMessageID(int moveOriginatorMessageID) throws DicomException {

        set(4145, Integer.valueOf(moveOriginatorMessageID));
    }

    // ----------------------------------------------------

    /**
     * 
     * Sets the 'Move Destination' to the specified value.
     * 
     * @param moveDestinationAE
     *            The Application Entity Title of the destination
     * 
     */
    public void setMoveDestination(String moveDestinationAE) throws DicomException {

        set(1536, moveDestinationAE);
    }

    // ----------------------------------------------------

    /**
     * 
     * Get the 'Event Type ID' in an N-Event Report.
     * 
     */
    public int getEventTypeID() throws DicomException {

        // Optional: returns -1 when no event type is present.
        return parseAsInt(4098, false);
    }

    // ----------------------------------------------------

    /**
     * 
     * Set the 'Event Type ID' in an N-Event Report to the specified value.
     * 
     * @param eventTypeID
     *            The Event Type ID
     * 
     */
    public void setEventTypeID(int eventTypeID) throws DicomException {

        set(4098, Integer.valueOf(eventTypeID));
    }

    // ----------------------------------------------------

    /**
     * 
     * Get the 'Action Type ID' in an N-Action Request/Response.
     * 
     */
    public int getActionTypeID() throws DicomException {

        // Optional: returns -1 when no action type is present.
        return parseAsInt(4104, false);
    }

    // ----------------------------------------------------

    /**
     * 
     * Set the 'Action Type ID' in an N-Action Request/Response to the specified value.
     * 
     * @param actionTypeID
     *            The Action Type ID
     * 
     */
    public void setActionTypeID(int actionTypeID) throws DicomException {

        set(4104, Integer.valueOf(actionTypeID));
    }

    // ----------------------------------------------------

    /**
     * Return the command name; the name is derived from the CommandField element in the command
     * object
     */

    public String getCommandName() throws DicomException {

        // A missing command field throws from getCommandType before the switch is reached.
        int commandType = getCommandType();

        // Each case matches one of the public command field constants; a constant added above
        // without a case here makes getCommandName throw for it. Response values are the request
        // value with bit 0x8000 set, e.g. C-STORE 0x0001 becomes 0x8001. C-CANCEL has no response
        // value.
        switch (commandType) {
        case C_STORE_REQUEST:
            return "C-STORE-REQUEST";
        case C_STORE_RESPONSE:
            return "C-STORE-RESPONSE";
        case C_GET_REQUEST:
            return "C-GET-REQUEST";
        case C_GET_RESPONSE:
            return "C-GET-RESPONSE";
        case C_FIND_REQUEST:
            return "C-FIND-REQUEST";
        case C_FIND_RESPONSE:
            return "C-FIND-RESPONSE";
        case C_MOVE_REQUEST:
            return "C-MOVE-REQUEST";
        case C_MOVE_RESPONSE:
            return "C-MOVE-RESPONSE";
        case C_ECHO_REQUEST:
            return "C-ECHO-REQUEST";
        case C_ECHO_RESPONSE:
            return "C-ECHO-RESPONSE";
        case C_CANCEL_REQUEST:
            return "C-CANCEL-REQUEST";

        case N_EVENT_REPORT_REQUEST:
            return "N-EVENT-REPORT-REQUEST";
        case N_EVENT_REPORT_RESPONSE:
            return "N-EVENT-REPORT-RESPONSE";
        case N_GET_REQUEST:
            return "N-GET-REQUEST";
        case N_GET_RESPONSE:
            return "N-GET-RESPONSE";
        case N_SET_REQUEST:
            return "N-SET-REQUEST";
        case N_SET_RESPONSE:
            return "N-SET-RESPONSE";
        case N_ACTION_REQUEST:
            return "N-ACTION-REQUEST";
        case N_ACTION_RESPONSE:
            return "N-ACTION-RESPONSE";
        case N_CREATE_REQUEST:
            return "N-CREATE-REQUEST";
        case N_CREATE_RESPONSE:
            return "N-CREATE-RESPONSE";
        case N_DELETE_REQUEST:
            return "N-DELETE-REQUEST";
        case N_DELETE_RESPONSE:
            return "N-DELETE-RESPONSE";

        default:
            // Unlisted values throw, so no name is ever produced for an unknown command field.
            throw new DicomException("Unknown command field: " + commandType);
        }
    }

    // ----------------------------------------------------
    // ----------------------------------------------------

    private static Command newReqCommand(int commandField, int msgid, boolean hasData, int sopclassuid)
            throws DicomException {

        Command cmd = new Command();

        // Command field, data-set flag and Message ID are written before the SOP class, whose
        // dictionary lookup can throw. On failure no command is returned.
        cmd.setCommandType(commandField);
        cmd.hasData(hasData);
        cmd.setMessageID(msgid);

        // The slot chosen here decides which getter works on the request later. The N-GET, N-SET,
        // N-ACTION and N-DELETE response factories read getRequestedSOPClass and
        // getRequestedSOPInstance from the request, and throw if the request holds only affected
        // attributes.
        switch (commandField) {

        // N-GET-REQ, N-SET-REQ, N-ACTION-REQ, and N-DELETE-REQ always use
        // REQUESTED attributes

        case N_GET_REQUEST: // N-GET-REQ
        case N_SET_REQUEST: // N-SET-REQ
        case N_ACTION_REQUEST: // N-ACTION-REQ
        case N_DELETE_REQUEST: // N-DELETE-REQ

            cmd.setRequestedSOPClass(sopclassuid);
            break;

        // all other commands use AFFECTED attributes

        default:
            // This covers every C-* request plus N-EVENT-REPORT and N-CREATE requests; their
            // response factories read getAffectedSOPClass from the request.
            cmd.setAffectedSOPClass(sopclassuid);
        }

        return cmd;
    }

    // ----------------------------------------------------

    private static Command newResCommand(int commandField, int msgid, boolean hasData, int sopclassuid)
            throws DicomException {

        Command cmd = new Command();

        cmd.setCommandType(commandField);
        cmd.hasData(hasData);
        // Responses carry no Message ID of their own. The request's Message ID goes into 'Message
        // ID Being Responded To', which ties the response to its request.
        cmd.setResponseMessageID(msgid);
        // Every response fills the affected SOP Class slot, even for N-GET, N-SET, N-ACTION and
        // N-DELETE, whose requests use the requested slot. Those response factories copy the
        // request's requested class into this affected slot.
        cmd.setAffectedSOPClass(sopclassuid);

        return cmd;
    }

    // ----------------------------------------------------
    //
    // Command request category: C-ECHO
    //
    // ----------------------------------------------------

    public static Command createCEchoReq(int messageID, int affectedSOPClassUID) throws DicomException {

        // build a minimal C-ECHO request command

        return newReqCommand(Command.C_ECHO_REQUEST, messageID, false, // hasData
                affectedSOPClassUID // verification sop class
        );
    }

    // ----------------------------------------------------

    public static Command createCEchoRes(Command cechoreqcmd, int status) throws DicomException {

        // build a minimal C-ECHO response command

        Command cmd = newResCommand(Command.C_ECHO_RESPONSE, cechoreqcmd.getMessageID(), false, cechoreqcmd
                .getAffectedSOPClass());

        // The Message ID and affected SOP Class were copied from the request just before this. If
        // the request lacks either, building the response throws before the status is set.
        cmd.setStatus(status);

        return cmd;
    }

    // ----------------------------------------------------
    //
    // Command request category: C-STORE
    //
    // ----------------------------------------------------

    public static Command createCStoreReq(int messageID, int affectedSOPClassUID, int priority,
            String affectedSOPInstanceUID) throws DicomException {

        // build a minimal C-STORE request command

        Command cmd = newReqCommand(Command.C_STORE_REQUEST, messageID, true, // hasData
                affectedSOPClassUID);

        cmd.setAffectedSOPInstance(affectedSOPInstanceUID);
        // Priority is written only for C-STORE, C-FIND, C-GET and C-MOVE requests.
        cmd.setPriority(priority);

        return cmd;
    }

    // ----------------------------------------------------

    public static Command createCStoreRes(Command cStoreReq, int status) throws DicomException {

        // build a minimal C-STORE response command

        Command cmd = newResCommand(Command.C_STORE_RESPONSE, cStoreReq.getMessageID(), false, cStoreReq
                .getAffectedSOPClass());

        // The response echoes the request's affected SOP instance, so the request must have one or
        // this throws. The response's data-set flag is false whatever the request carried.
        cmd.setAffectedSOPInstance(cStoreReq.getAffectedSOPInstance());
        cmd.setStatus(status);

        return cmd;
    }

    // ----------------------------------------------------
    //
    // Command request category: C-FIND
    //
    // ----------------------------------------------------

    public static Command createCFindReq(int messageID, int affectedSOPClassUID, int priority) throws DicomException {

        // build a minimal C-FIND request command

        Command cmd = newReqCommand(Command.C_FIND_REQUEST, messageID, true, // hasData
                affectedSOPClassUID);

        // The data-set flag is true because a C-FIND request carries an identifier.
        cmd.setPriority(priority);

        return cmd;
    }

    // ----------------------------------------------------

    public static Command createCFindRes(Command cFindReq, int status, boolean identifier) throws DicomException {

        // build a minimal C-FIND response command

        Command cmd = newResCommand(Command.C_FIND_RESPONSE, cFindReq.getMessageID(), identifier, cFindReq
                .getAffectedSOPClass());

        cmd.setStatus(status);

        return cmd;
    }

    // ----------------------------------------------------
    //
    // Command request category: C-CANCEL
    //
    // ----------------------------------------------------

    public static Command createCCancel(Command cReq) throws DicomException {

        // build a minimal C-CANCEL request command

        Command cmd = new Command();

        cmd.setCommandType(Command.C_CANCEL_REQUEST);
        cmd.hasData(false); // CANCEL-RQ has no data set
        // C-CANCEL names the request being cancelled through 'Message ID Being Responded To'. It
        // gets no Message ID and no SOP class of its own. The request must carry a Message ID, or
        // getMessageID throws.
        cmd.setResponseMessageID(cReq.getMessageID());

        return cmd;
    }

    // ----------------------------------------------------
    //
    // Command request category: C-GET
    //
    // ----------------------------------------------------

    public static Command createCGetReq(int messageID, int affectedSOPClassUID, int priority) throws DicomException {

        // build a minimal C-GET request command

        Command cmd = newReqCommand(Command.C_GET_REQUEST, messageID, true, // hasData
                affectedSOPClassUID);

        // The data-set flag is true because a C-GET request carries an identifier.
        cmd.setPriority(priority);

        return cmd;
    }

    // ----------------------------------------------------

    public static Command createCGetRes(Command cGetReq, int status, boolean identifier) throws DicomException {

        // build a minimal C-GET response command

        Command cmd = newResCommand(Command.C_GET_RESPONSE, cGetReq.getMessageID(), identifier, cGetReq
                .getAffectedSOPClass());

        cmd.setStatus(status);

        return cmd;
    }

    // ----------------------------------------------------
    //
    // Command request category: C-MOVE
    //
    // ----------------------------------------------------

    public static Command createCMoveReq(int messageID, int affectedSOPClassUID, int priority, String moveDestinationAE)
            throws DicomException {

        // build a minimal C-MOVE request command

        Command cmd = newReqCommand(Command.C_MOVE_REQUEST, messageID, true, // hasData
                affectedSOPClassUID);
        // The C-MOVE response factory copies neither priority nor move destination from the
        // request.
        cmd.setPriority(priority);
        // Only C-MOVE requests built here carry a move destination.
        cmd.setMoveDestination(moveDestinationAE);

        return cmd;
    }

    // ----------------------------------------------------

    public static Command createCMoveRes(Command cMoveReq, int status, boolean identifier) throws DicomException {

        // build a minimal C-MOVE response command

        Command cmd = newResCommand(Command.C_MOVE_RESPONSE, cMoveReq.getMessageID(), identifier, cMoveReq
                .getAffectedSOPClass());

        cmd.setStatus(status);

        return cmd;
    }

    // ----------------------------------------------------
    //
    // Command request category: N-EVENT-REPORT
    //
    // ----------------------------------------------------

    public static Command createNEventReportReq(int messageID, int affectedSOPClassUID,
            String affectedSOPInstanceUID, int eventTypeID, boolean identifier) throws DicomException {

        // build a minimal N-EVENT request command

        Command cmd = newReqCommand(Command.N_EVENT_REPORT_REQUEST, messageID, identifier, affectedSOPClassUID);

        // N-EVENT-REPORT requests use the affected slots, so the instance UID goes into the
        // affected slot as well. createNEventReportRes reads only the SOP class back, not the
        // instance.
        cmd.setAffectedSOPInstance(affectedSOPInstanceUID);
        // Read back with getEventTypeID, which returns -1 when absent.
        cmd.setEventTypeID(eventTypeID);

        return cmd;
    }

    // ----------------------------------------------------

    public static Command createNEventReportRes(Command nEventReportReq, int status, boolean identifier)
            throws DicomException {

        // build a minimal N-EVENT response command

        Command cmd = newResCommand(Command.N_EVENT_REPORT_RESPONSE, nEventReportReq.getMessageID(), identifier,
                nEventReportReq.getAffectedSOPClass());
        cmd.setStatus(status);
        cmd.hasData(identifier);

        return cmd;
    }

    // ----------------------------------------------------
    //
    // Command request category: N-GET
    //
    // ----------------------------------------------------

    public static Command createNGetReq(int messageID, int requestedSOPClassUID, String requestedSOPInstanceUID)
            throws DicomException {

        // build a minimal N-GET request command

        Command cmd = newReqCommand(Command.N_GET_REQUEST, messageID, false, // hasData
                requestedSOPClassUID);

        // The N-GET request names its instance in the requested slot; createNGetRes reads it from
        // there.
        cmd.setRequestedSOPInstance(requestedSOPInstanceUID);

        return cmd;
    }

    // ----------------------------------------------------

    public static Command createNGetRes(Command nGetReq, int status, boolean identifier) throws DicomException {

        // build a minimal N-GET response command

        Command cmd = newResCommand(Command.N_GET_RESPONSE, nGetReq.getMessageID(), identifier, nGetReq
                .getRequestedSOPClass());
        // The instance the request named in its requested slot is reported in the response's
        // affected slot.
        cmd.setAffectedSOPInstance(nGetReq.getRequestedSOPInstance());
        cmd.setStatus(status);

        return cmd;
    }

    // ----------------------------------------------------
    //
    // Command request category: N-SET
    //
    // ----------------------------------------------------

    public static Command createNSetReq(int messageID, int requestedSOPClassUID, String requestedSOPInstanceUID)
            throws DicomException {

        // build a minimal N-SET request command

        Command cmd = newReqCommand(Command.N_SET_REQUEST, messageID, true, // hasData
                requestedSOPClassUID);

        // N-SET requests name their instance in the requested slot; createNSetRes copies it into
        // the response's affected slot.
        cmd.setRequestedSOPInstance(requestedSOPInstanceUID);

        return cmd;
    }

    // ----------------------------------------------------

    public static Command createNSetRes(Command nSetReq, int status, boolean identifier) throws DicomException {

        // build a minimal N-SET response command

        Command cmd = newResCommand(Command.N_SET_RESPONSE, nSetReq.getMessageID(), identifier, nSetReq
                .getRequestedSOPClass());
        // Requested instance from the request becomes the response's affected instance; throws if
        // the request has none.
        cmd.setAffectedSOPInstance(nSetReq.getRequestedSOPInstance());
        cmd.setStatus(status);

        return cmd;
    }

    // ----------------------------------------------------
    //
    // Command request category: N-ACTION
    //
    // ----------------------------------------------------

    public static Command createNActionReq(int messageID, int requestedSOPClassUID, String requestedSOPInstanceUID,
            int actionTypeID, boolean identifier) throws DicomException {

        // build a minimal N-ACTION request command

        Command cmd = newReqCommand(Command.N_ACTION_REQUEST, messageID, identifier, requestedSOPClassUID);

        // N-ACTION requests name their instance in the requested slot; createNActionRes reads it
        // from there.
        cmd.setRequestedSOPInstance(requestedSOPInstanceUID);
        cmd.setActionTypeID(actionTypeID);

        return cmd;
    }

    // ----------------------------------------------------

    public static Command createNActionRes(Command nActionReq, int status, boolean identifier)
            throws DicomException {

        // build a minimal N-ACTION response command

        Command cmd = newResCommand(Command.N_ACTION_RESPONSE, nActionReq.getMessageID(), identifier,
                nActionReq.getRequestedSOPClass());
        // Requested instance from the request becomes the response's affected instance; throws if
        // the request has none.
        cmd.setAffectedSOPInstance(nActionReq.getRequestedSOPInstance());
        cmd.setStatus(status);

        return cmd;
    }

    // ----------------------------------------------------
    //
    // Command request category: N-CREATE
    //
    // ----------------------------------------------------

    public static Command createNCreateReq(int messageID, int affectedSOPClassUID, String affectedSOPInstanceUID,
            boolean identifier) throws DicomException {

        // build a minimal N-CREATE request command

        Command cmd = newReqCommand(Command.N_CREATE_REQUEST, messageID, identifier, affectedSOPClassUID);

        // N-CREATE requests use the affected slot; createNCreateRes reads the instance back from
        // there.
        cmd.setAffectedSOPInstance(affectedSOPInstanceUID);

        return cmd;
    }

    // ----------------------------------------------------

    public static Command createNCreateRes(Command nCreateReq, int status, boolean identifier)
            throws DicomException {

        // build a minimal N-CREATE response command

        Command cmd = newResCommand(Command.N_CREATE_RESPONSE, nCreateReq.getMessageID(), identifier,
                nCreateReq.getAffectedSOPClass());
        // The N-CREATE response echoes the instance UID from the request's affected slot. A
        // request built without one makes this throw.
        cmd.setAffectedSOPInstance(nCreateReq.getAffectedSOPInstance());
        cmd.setStatus(status);

        return cmd;
    }

    // ----------------------------------------------------
    //
    // Command request category: N-DELETE
    //
    // ----------------------------------------------------

    public static Command createNDeleteReq(int messageID, int requestedSOPClassUID, String requestedSOPInstanceUID)
            throws DicomException {

        // build a minimal N-DELETE request command

        Command cmd = newReqCommand(Command.N_DELETE_REQUEST, messageID, false, // hasData
                requestedSOPClassUID);
        // N-DELETE requests name their instance in the requested slot; createNDeleteRes copies it
        // from there.
        cmd.setRequestedSOPInstance(requestedSOPInstanceUID);

        return cmd;
    }

    // ----------------------------------------------------

    public static Command createNDeleteRes(Command nDeleteReq, int status) throws DicomException {

        // build a minimal N-DELETE response command

        Command cmd = newResCommand(Command.N_DELETE_RESPONSE, nDeleteReq.getMessageID(), false, nDeleteReq
                .getRequestedSOPClass());
        // Requested instance from the request becomes the response's affected instance; throws if
        // the request has none.
        cmd.setAffectedSOPInstance(nDeleteReq.getRequestedSOPInstance());
        cmd.setStatus(status);

        return cmd;
    }

    // ===================================================================
    //
    // Helper methods
    //
    // ===================================================================
    //
    // Extracting different kinds of values may raise an exception.
    // Therefore: extraction methods should only be called
    // by other methods that are prepared for this.
    //
    // ----------------------------------------------------

    private int parseAsInt(int tag) throws DicomException {

        // The one-argument form treats the tag as mandatory: an absent value throws.
        return parseAsInt(tag, true);
    }

    // ----------------------------------------------------

    private int parseAsInt(int tag, boolean mandatory) throws DicomException {

        Object value = this.get(tag);

        if (value == null) {
            if (mandatory) {
                throw new DicomException(errorString(tag, "tag value missing"));
            } else {
                // -1 marks "absent" for the optional getters: the suboperation counts and the
                // event and action type IDs. A stored -1 cannot be told apart from a missing
                // value.
                return -1;
            }
        }

        // The stored value must be an Integer. Every int setter in this class stores
        // Integer.valueOf, so values written here pass the cast.
        return ((Integer) value).intValue();
    }

    // ----------------------------------------------------

    private String parseAsString(int tag) throws DicomException {

        Object value = this.get(tag);

        if (value == null) throw new DicomException(errorString(tag, "tag value missing"));

        // The stored value must be a String; the string setters here store their argument as
        // given.
        return (String) value;
    }

    // ----------------------------------------------------

    private int parseAsSOPClass(int tag) throws DicomException {

        Object value = this.get(tag);

        if (value == null) throw new DicomException(errorString(tag, "tag value missing"));

        // an unknown UID is reported as a DicomException
        try {
            // The string is mapped back to a constant through the SOPClass dictionary, while the
            // setters map constants to strings through the UID dictionary. A value written by
            // setAffectedSOPClass or setRequestedSOPClass reads back only if its UID string is
            // also known to SOPClass; otherwise this getter throws.
            return SOPClass.getUIDEntry((String) value).getConstant();
        }
        catch (UnknownUIDException ex) {
            // The message names the UID string that had no dictionary entry.
            throw new DicomException("SOP Class/Meta SOP Class '" + value + "' not found in dictionary");
        }
    }

    // ----------------------------------------------------

    private String errorString(int tag, String error) {

        StringBuffer sb = new StringBuffer();
        sb.append("unable to extract ");
        // DDict.getDescription supplies the attribute's name, so a message reads "unable to
        // extract <description> tag value from command: tag value missing".
        sb.append(DDict.getDescription(tag));
        sb.append(" tag value from command");

        // A null error omits the ": ..." suffix, leaving just "unable to extract ... tag value
        // from command".
        if (error != null) {
            sb.append(": ");
            sb.append(error);
        }

        return sb.toString();
    }

    // ----------------------------------------------------

}
