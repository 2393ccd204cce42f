package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.log.JdtLogger;
import com.garberex.tool.StringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class representing the accept response (A-ASSOCIATE-AC) to an association request with a remote node.
 */

public class Acknowledge extends Response implements ULServiceMessage {

	/** indicating that scu-sided roles are set to unsupported. */
	public final static int NO_SUPPORT_SCU_ROLE = 0;

	/** indicating that scu-sided roles are set to supported. */
	public final static int SUPPORT_SCU_ROLE = 1;

	/** indicating that scp-sided roles are set to unsupported. */
	public final static int NO_SUPPORT_SCP_ROLE = 0;

	/** indicating that scp-sided roles are set to supported. */
	public final static int SUPPORT_SCP_ROLE = 1;

	/** indicating that scu and scp role is not known and thus default roles are assumed. */
	public final static int DEFAULT = -1;

	/** indicating that the reject result is set to acceptance. */
	public final static int ACCEPTANCE = 0;

	/** indicating that the reject result is set to rejected-permanent and the source is set to service-user. */
	public final static int USER_REJECTION = 1;

	/** indicating that the reject result is set to rejected-permanent and the source is set to service-provider. */
	public final static int NO_REASON = 2;

	/** indicating that the reject result is set to rejected-permanent and the source is set to abstract-syntax-not-supported. */
	public final static int ABSTRACT_SYNTAX_NOT_SUPPORTED = 3;

	/** indicating that the reject result is set to rejected-permanent and the source is set to transfer-syntaxes-not-supported. */
	public final static int TRANSFER_SYNTAXES_NOT_SUPPORTED = 4;
	/**
	 * Titles are not filled in when this object comes from a received PDU; they stay null there.
	 */
	private String calledtitle;

	private String callingtitle;

	private List<PresentationContext> pcContexts;

	private Map<Integer, PresentationContext> pcContextsMap;

	private String implclassuid;

	private String implversionname;

	private ExtendedNegotiation[] extendedNegotiations;

	private int maxpdusize;

	/**
	 * Both default to 1; while both remain 1 no asynchronous operations window sub-item is sent.
	 */
	private int maxopinvoked = 1, maxopperformed = 1;

	/**
	 * asroles, scuroles and scproles are parallel lists: index i in each describes the same
	 * abstract syntax.
	 */
	private List<UIDEntry> asroles;

	private List<Integer> scuroles, scproles;

	private UserIdentityNegotiationResponse userIdentityNegotiationResponse;
	protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(Acknowledge.class);

	/**
	 * Constructor.
	 */
	public Acknowledge() {
		// All collections start empty, so counts are 0 and lookups return DEFAULT or null until
		// something is added.
		pcContexts = new ArrayList<PresentationContext>();
		pcContextsMap = new HashMap<Integer, PresentationContext>();
		asroles = new ArrayList<UIDEntry>();
		scuroles = new ArrayList<Integer>();
		scproles = new ArrayList<Integer>();
		// Defaults from Jdt; when built from a received PDU these are overwritten only if the
		// matching sub-items were present.
		setImplementationClassUID(Jdt.getImplementationClassUID());
		setImplementationVersionName(Jdt.getImplementationVersionName());
	}

	/**
	 * Returns message type.
	 * @return 2
	 */
	@Override
	public int getType() {
		// PDU type of an associate accept.
		return 2;
	}

	/**
	 * Returns a constant corresponding to the message identifier. See class <code>ULServiceMessage</code> for possible values.
	 * @return 1002 (A-ASSOCIATE-AC)
	 */
	@Override
	public int getMessageType() {
		return A_ASSOCIATE_AC;
	}

	/**
	 * Returns a userfriendly string for the message type entry.
	 * @return <code>A-ASSOCIATE-AC</code>
	 */
	@Override
	public String getMessageTypeName() {
		return "A-ASSOCIATE-AC";
	}

	/**
	 * Returns the calling application title of this associate response.
	 * @return calling application title
	 */
	public String getCallingTitle() {
		return callingtitle;
	}

	/**
	 * Returns the called application title of this associate response.
	 * @return called application title
	 */
	public String getCalledTitle() {
		return calledtitle;
	}

	/**
	 * Sets the called application title of this associate response.
	 * @param calledtitle
	 */
	public void setCalledTitle(String calledtitle) {
		this.calledtitle = calledtitle;
	}

	/**
	 * Sets the calling application title of this associate response.
	 * @param callingtitle
	 */
	public void setCallingTitle(String callingtitle) {
		this.callingtitle = callingtitle;
	}

	/**
	 * Returns the implementation class uid.
	 * @return implementation class uid
	 */
	public String getImplementationClassUID() {
		return implclassuid;
	}

	/**
	 * Returns the implementation version name.
	 * @return implementation version name
	 */
	public String getImplementationVersionName() {
		return implversionname;
	}

	/**
	 * Sets the implementation class UID.
	 * @param s
	 */
	public void setImplementationClassUID(String s) {
		implclassuid = s;
	}

	/**
	 * Sets the implementation version name.
	 * @param s
	 */
	public void setImplementationVersionName(String s) {
		implversionname = s;
	}

	/**
	 * Returns maximum length received.<br>
	 * @return maximum length received
	 */
	public int getMaxPduSize() {
		return maxpdusize;
	}

	/**
	 * Sets maximum length received.<br>
	 * @param maxpdusize maximum length received
	 */
	public void setMaxPduSize(int maxpdusize) {
		this.maxpdusize = maxpdusize;
	}

	/**
	 * Sets the maximum number of operations invoked. See part 8 Section 9 of the DICOM standard for more information. Default 1.<br>
	 */
	public void setMaxOperationsInvoked(int n) {
		maxopinvoked = n;
	}

	/**
	 * Returns the maximum number of outstanding operations that the association acceptor (i.e. SCP) is prepared to allow the SCU to invoke. 
	 * Default 1.<br>
	 * @return maximum number of operations invoked
	 */
	public int getMaxOperationsInvoked() {
		return maxopinvoked;
	}

	/**
	 * Sets the maximum number of operations performed that are sent in response to operations received.
	 * See part 8 Section 9 of the DICOM standard for more information. Default 1.<br>
	 */
	public void setMaxOperationsPerformed(int n) {
		maxopperformed = n;
	}

	/**
	 * Returns the maximum number of outstanding operations that may be performed. 
	 * Default 1.<br>
	 * @return maximum number of operations performed
	 */
	public int getMaxOperationsPerformed() {
		return maxopperformed;
	}

	/**
	 * Sets the role of an abstract syntax.<br>
	 * @param asid abstract syntax id
	 * @param scurole scu role to be negotiated. Choose from <code>Acknowledge.SUPPORT_SCU_ROLE</code> or 
	 * <code>Acknowledge.NO_SUPPORT_SCU_ROLE</code>.
	 * @param scprole scp role to be negotiated. Choose from <code>Acknowledge.SUPPORT_SCP_ROLE</code> or 
	 * <code>Acknowledge.NO_SUPPORT_SCP_ROLE</code>.
	 * @exception IllegalValueException illegal value specified
	 * @see com.garberex.dicom.UID
	 */
	public void setScuScpRoleSelection(int asid, int scurole, int scprole)
			throws IllegalValueException {
		// Resolving the id first means an unknown abstract syntax throws before any list is
		// changed.
		UIDEntry asentry = UID.getUIDEntry(asid);
		// Setting the same abstract syntax again replaces its roles in place instead of adding a
		// second entry, keeping the three lists the same length.
		int index = asroles.indexOf(asentry);
		if (index != -1) {
			scuroles.set(index, scurole);
			scproles.set(index, scprole);
		} else {
			asroles.add(asentry);
			scuroles.add(scurole);
			scproles.add(scprole);
		}
	}

	/**
	 * Returns the scu role of an abstract syntax. See part8 section 9.2 for more details.
	 * @param asid abstract syntax id
	 * @return DEFAULT, SUPPORT_SCU_ROLE or NO_SUPPORT_SCU_ROLE.
	 * @exception IllegalValueException unknown abstract syntax
	 * @see com.garberex.dicom.UID
	 */
	public int getScuRole(int asid) throws IllegalValueException {
		// An abstract syntax with no role selection reports DEFAULT (-1), not an error.
		int index = asroles.indexOf(UID.getUIDEntry(asid));
		if (index == -1) {
			return DEFAULT;
		}
		return (scuroles.get(index)).intValue();
	}

	/**
	 * Returns the scp role of an abstract syntax. See part8 section 9.2 for more details.
	 * @param asid abstract syntax id
	 * @return DEFAULT, SUPPORT_SCP_ROLE or NO_SUPPORT_SCP_ROLE.
	 * @exception IllegalValueException unknown abstract syntax
	 * @see com.garberex.dicom.UID
	 */
	public int getScpRole(int asid) throws IllegalValueException {
		int index = asroles.indexOf(UID.getUIDEntry(asid));
		if (index == -1) {
			return DEFAULT;
		}
		return (scproles.get(index)).intValue();
	}

	/**
	 * Package-level access for building the PDU: valid indexes are 0 to getRoles() - 1, in
	 * insertion order.
	 */
	UIDEntry getAbstractSyntaxForRole(int index) {
		return asroles.get(index);
	}

	int getRoles() {
		return asroles.size();
	}

	/**
	 * Returns an array of extended negotiations, one for each requested SOP class extended negotiation.
	 * The returned array should be a one-to-one mapping of the array that was given as input in the <code>setExtendedNegotiations</code> method.
	 * A null value is returned if there are no negotiated extensions.<br>
	 * @return array of extended negotiations, null if no negotiations are present
	 * @see #setExtendedNegotiations
	 */
	public ExtendedNegotiation[] getExtendedNegotiations() {
		return extendedNegotiations;
	}

	/**
	 * Sets an array of extended negotiations, one for each requested SOP class extended negotiation. A null value is ignored.<br>
	 * @param extendedNegotiations array, one extended negotiation for every requested SOP class extended negotiation
	 * @see #getExtendedNegotiations
	 */
	public void setExtendedNegotiations(
			ExtendedNegotiation[] extendedNegotiations) {
		// A null argument leaves any earlier array in place, so this setter cannot clear it.
		if (extendedNegotiations != null) {
			this.extendedNegotiations = extendedNegotiations;
		}
	}

	/**
	 * Returns a certain PresentationContext.
	 * @param i index of the PresentationContext
	 * @return PresentationContext
	 */
	public PresentationContext getPresentationContext(int i) {
		// Index is the insertion order, not the presentation context ID; out of range throws
		// IndexOutOfBoundsException.
		return pcContexts.get(i);
	}
	
	public PresentationContext findPresentationContext (int pcid){	
		// Lookup by presentation context ID; returns null when no context with that ID was added.
		// With duplicate IDs the map holds the last one while the list holds all.
		return pcContextsMap.get(pcid);
	}

	/**
	 * Returns the presentation context identifier used in this associate response. See part 8 section 9.3.2 for more details.
	 * @param n presentation context sequence number
	 * @return presentation context id.
	 */
	public byte getPresentationContextID(int n) {
		// Narrowing keeps only the low byte, so an ID of 129 comes back as -127.
		return (byte) getPresentationContext(n).getID();
	}
	
	/**
	 * Returns the presentation context identifier used in this associate response. See part 8 section 9.3.2 for more details.
	 * @param n presentation context sequence number
	 * @return presentation context id.
	 */
	public int getID(int n) {
		return getPresentationContext(n).getID();
	}
	
	/**
	 * Returns the result of this presentation context negotiation. See part 8 section 9.3.2 for more details.
	 * @param n presentation context sequence number
	 * @return result.
	 */
	public int getResult(int n) {
		return getPresentationContext(n).getResult();
	}

	/**
	 * Returns the number of presentation contexts that are part of the associate response.<br>
	 * @return number of presentation contexts
	 */
	public int getPresentationContexts() {
		return pcContexts.size();
	}

	/**
	 * Returns the transfer syntax negotiated for a certain presentation context
	 * @param n presentation context sequence number
	 * @return transfer syntax.
	 */
	public UIDEntry getTransferSyntax(int n) {
		return getPresentationContext(n).getAcceptedTS();
	}

	/**
	 * Adds a presentation context to the associate response. See part 8 section 9.3.2 for more details on the possible values. 
	 * See part 6 section 10.1.1 for possible transfer syntax values.
	 * @param pcid presentation context identifier (odd)
	 * @param result result of negotiation
	 * @param tsid transfer syntax id
	 * @exception IllegalValueException illegal presentation context value specified
	 */
	public void addPresentationContext(byte pcid, int result, int tsid)
			throws IllegalValueException {
		addPresentationContext(pcid & 0xFF, result, tsid);
	}

	/**
	 * Adds a presentation context to the associate response. See part 8 section 9.3.2 for more details on the possible values. 
	 * See part 6 section 10.1.1 for possible transfer syntax values.
	 * @param pcid presentation context identifier (odd)
	 * @param result result of negotiation
	 * @param tsid transfer syntax id
	 * @exception IllegalValueException illegal syntax specified
	 */
	public void addPresentationContext(int pcid, int result, int tsid)
			throws IllegalValueException {
		// Transfer syntax is resolved before anything is stored, so an unknown id leaves both
		// collections unchanged.
		UIDEntry tsentry = UID.getUIDEntry(tsid);
		PresentationContext pc = new PresentationContext(pcid, result, tsentry);
		// List and map are updated together; list keeps order for indexed access, map serves
		// findPresentationContext.
		pcContexts.add(pc);
		pcContextsMap.put(pc.getID(), pc);
	}
	
	public UserIdentityNegotiationResponse getUserIdentityNegotiationResponse() {
		return userIdentityNegotiationResponse;
	}

	public void setUserIdentityNegotiationResponse(
			UserIdentityNegotiationResponse userIdentityNegotiationResponse) {
		this.userIdentityNegotiationResponse = userIdentityNegotiationResponse;
	}

	/**
	 * Prints formatted, human-readable contents of this PDU.
	 */
	@Override
	public String toString() {
		String s = "";

		// Label column width; labels are padded by StringTool.fstr to this many characters.
		int labelWidth = 30;
		s += "-------------------- " + getMessageTypeName() + " --------------------\n";
		s += StringTool.fstr("implementation class UID:", labelWidth) + implclassuid
				+ "\n";
		s += StringTool.fstr("implementation version name:", labelWidth)
				+ implversionname + "\n";
		if(userIdentityNegotiationResponse != null){
			s += "User Identity Negotiation\n";
			s += StringTool.fstr("  server reponse length:", labelWidth) + userIdentityNegotiationResponse.getServerResponse().length + "\n";
		}
		s += StringTool.fstr("max PDU size:", labelWidth) + maxpdusize + "\n";
		s += StringTool.fstr("max operations invoked:", labelWidth) + maxopinvoked + "\n";
		s += StringTool.fstr("max operations performed:", labelWidth) + maxopperformed + "\n";
		s += StringTool.fstr("# presentation contexts:", labelWidth) + pcContexts.size() + "\n";
		s += StringTool.fstr("pcid", 6) + "result\n";
		for (int i = 0; i < getPresentationContexts(); i++) {
			s += StringTool.fstr("" + getID(i), 6);
			// A result value outside the listed constants prints only its ID with no text.
			if (getResult(i) == ACCEPTANCE) {
				s += "accepted " + getTransferSyntax(i).getName() + "("
						+ getTransferSyntax(i).getValue() + ")\n";
			} else if (getResult(i) == ABSTRACT_SYNTAX_NOT_SUPPORTED)
				s += "unsupported abstract syntax\n";
			else if (getResult(i) == TRANSFER_SYNTAXES_NOT_SUPPORTED)
				s += "unsupported transfer syntaxes\n";
			else if (getResult(i) == USER_REJECTION)
				s += "user rejection\n";
			else if (getResult(i) == NO_REASON)
				s += "no reason\n";
		}
		s += "non-default roles set:\n";
		boolean rolesListed = false;
		try {
			for (int i = 0; i < getRoles(); i++) {
				UIDEntry as = getAbstractSyntaxForRole(i);
				// An entry is listed if either role is non-default; roles set explicitly to
				// DEFAULT are skipped.
				if ((getScpRole(as.getConstant()) != -1)
						|| (getScuRole(as.getConstant()) != -1)) {
					rolesListed = true;
					s += StringTool.fstr("" + as.getName(), 65) + " ";
					String roles = "";
					if (getScuRole(as.getConstant()) == SUPPORT_SCU_ROLE)
						roles = "SCU";
					else if (getScuRole(as.getConstant()) == NO_SUPPORT_SCU_ROLE)
						roles = "NO-SCU";
					else if (getScuRole(as.getConstant()) == DEFAULT)
						roles = "DEFAULT";
					roles += "/";
					if (getScpRole(as.getConstant()) == SUPPORT_SCP_ROLE)
						roles += "SCP";
					else if (getScpRole(as.getConstant()) == NO_SUPPORT_SCP_ROLE)
						roles += "NO-SCP";
					else if (getScpRole(as.getConstant()) == DEFAULT)
						roles += "DEFAULT";
					s += StringTool.fstr(roles, 30) + "\n";
				}
			}
			// Printed only when no entry above qualified.
			if (rolesListed == false)
				s += "none\n";
		} catch (IllegalValueException ex) {
			// On a lookup failure the role section is left partial but the closing separator is
			// still added.
			log.error("", ex);
		}
		s += "--------------------------------------------------------";

		return s;
	}
}
