/*
 * Converts between an Acknowledge and the byte layout of an association acceptance PDU. The
 * constructor that takes an Acknowledge builds the item objects and precomputes the body length.
 * These are an application context item, one response item per presentation context, and a user
 * info item with its sub-items. write then emits them, so it depends on that constructor having
 * run. read works the other way: it parses items until the declared length is used up, then calls
 * fillAcknowledge, whose result getAcknowledge returns.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.List;

class AssociateAcknowledgePdu {
	private int pdutype = 0x02;

	/**
	 * Body length without the six-byte header (type, reserved byte, four-byte length). During read
	 * it counts down the bytes still to be consumed.
	 */
	private int length;

	private int protocolversion;

	private String calledtitle, callingtitle;

	private ApplicationContextItem acitem;

	private UserInfoItem uiitem;

	private PresentationContextResponseItem pcritem;

	/**
	 * Response items in the order they were added or received.
	 */
	private List<PresentationContextResponseItem> pcritems;

	private Acknowledge ack;

	public AssociateAcknowledgePdu() {
		pcritems = new ArrayList<PresentationContextResponseItem>();
	}

	public AssociateAcknowledgePdu(Acknowledge ack) throws IllegalValueException {
		this.calledtitle = ack.getCalledTitle();
		this.callingtitle = ack.getCallingTitle();
		acitem = new ApplicationContextItem();
		pcritems = new ArrayList<PresentationContextResponseItem>();
		for (int i = 0; i < ack.getPresentationContexts(); i++) {
			UIDEntry tsentry = ack.getTransferSyntax(i);
			// A presentation context with no transfer syntax gets a response item built without a
			// transfer syntax sub-item.
			if(tsentry == null)
				pcritem = new PresentationContextResponseItem(ack.getID(i), ack.getResult(i), null);
			else
				pcritem = new PresentationContextResponseItem(ack.getID(i), ack.getResult(i), new TransferSyntaxItem(tsentry));
			pcritems.add(pcritem);
		}
		uiitem = new UserInfoItem(false);
		MaximumLengthSubItem mlitem = new MaximumLengthSubItem(ack.getMaxPduSize());
		ImplementationClassUIDSubItem icitem = new ImplementationClassUIDSubItem(
				ack.getImplementationClassUID());
		ImplementationVersionNameSubItem ivitem = new ImplementationVersionNameSubItem(
				ack.getImplementationVersionName());
		uiitem.addSubItem(mlitem);
		uiitem.addSubItem(icitem);
		uiitem.addSubItem(ivitem);
		for (int i = 0; i < ack.getRoles(); i++) {
			UIDEntry asentry = ack.getAbstractSyntaxForRole(i);
			int scurole = ack.getScuRole(asentry.getConstant()), scprole = ack
					.getScpRole(asentry.getConstant());
			// A role sub-item is sent only when both roles are explicit. An abstract syntax with
			// either role left at DEFAULT is omitted.
			if ((scurole != Acknowledge.DEFAULT)
					&& (scprole != Acknowledge.DEFAULT)) {
				ScuScpRoleSubItem roleitem = new ScuScpRoleSubItem(asentry,
						scurole, scprole);
				uiitem.addSubItem(roleitem);
			}
		}
		// add extended Negotiations
		ExtendedNegotiation[] extendedNegotiations = ack
				.getExtendedNegotiations();
		if (extendedNegotiations != null) {
			for (int i = 0; i < extendedNegotiations.length; i++) {
				ExtendedNegotiationSubItem extnegitem = new ExtendedNegotiationSubItem(
						extendedNegotiations[i].getAbstractSyntax(),
						extendedNegotiations[i].getData());
				uiitem.addSubItem(extnegitem);
			}
		}
		// The window sub-item is needed only when a value differs from 1, the starting value in
		// Acknowledge.
		if ((ack.getMaxOperationsInvoked() != 1)
				|| (ack.getMaxOperationsPerformed() != 1)) {
			AsynchronousOperationsWindowSubItem asyncitem = new AsynchronousOperationsWindowSubItem();
			asyncitem.setMaxNumberInvoked(ack.getMaxOperationsInvoked());
			asyncitem.setMaxNumberPerformed(ack.getMaxOperationsPerformed());
			uiitem.addSubItem(asyncitem);
		}
		// add user identity
		if(ack.getUserIdentityNegotiationResponse() != null) {
			uiitem.addSubItem(new UserIdentityNegotiationResponseSubItem(ack.getUserIdentityNegotiationResponse()));
		}

		// protocol version, reserved, called title, calling title, reserved
		length = 2 + 2 + 16 + 16 + 32;
		// Adds to the 68 fixed bytes: version 2, reserved 2, two titles of 16 each, reserved 32.
		// With the 25-byte application context item, no presentation contexts and a U-byte user
		// info item, length is 93 + U.
		length += acitem.getLength();
		for (int i = 0; i < pcritems.size(); i++) {
			length += pcritems.get(i).getLength();
		}
		length += uiitem.getLength();
	}

	public Acknowledge getAcknowledge() {
		return ack;
	}

	/**
	 * Rebuilds an Acknowledge from the parsed items, presentation contexts first. Each recognised
	 * user info sub-item type then sets its matching field, and other sub-item types are passed
	 * over.
	 */
	private void fillAcknowledge() throws IllegalValueException {
		ack = new Acknowledge();
		ack.setCalledTitle(calledtitle);
		ack.setCallingTitle(callingtitle);
		List<SubItem> subitems = uiitem.getSubItems();
		for (int i = 0; i < pcritems.size(); i++) {
			PresentationContextResponseItem pcritem = pcritems.get(i);
			if (pcritem.getResult() == Acknowledge.ACCEPTANCE) {
				ack.addPresentationContext(
						pcritem.getID(),
						pcritem.getResult(),
						pcritem.getTransferSyntax().getConstant());
			}
			else {
				// Rejected contexts are given Implicit VR Little Endian as a placeholder, because
				// addPresentationContext resolves a transfer syntax id through UID.getUIDEntry.
				ack.addPresentationContext(pcritem.getID(), pcritem
						.getResult(), TransferSyntax.ImplicitVRLittleEndian);
			}
		}
		// parse extended subitems from userinformation item
		List<ExtendedNegotiation> exnegs = new ArrayList<ExtendedNegotiation>();
		for (int i = 0; i < subitems.size(); i++) {
			SubItem subitem = subitems.get(i);
			if (subitem instanceof ImplementationClassUIDSubItem) {
				ack.setImplementationClassUID(((ImplementationClassUIDSubItem) subitem)
						.getImplementationClassUID());
			}
			else if (subitem instanceof ImplementationVersionNameSubItem) {
				ack.setImplementationVersionName(((ImplementationVersionNameSubItem) subitem)
						.getImplementationVersionName());
			}
			else if (subitem instanceof MaximumLengthSubItem) {
				ack.setMaxPduSize(((MaximumLengthSubItem) subitem)
						.getMaxPduSize());
			}
			else if (subitem instanceof ScuScpRoleSubItem) {
				ScuScpRoleSubItem roleitem = (ScuScpRoleSubItem) subitem;
				// If the same abstract syntax appears in more than one role sub-item,
				// setScuScpRoleSelection overwrites the earlier roles instead of adding a second
				// entry.
				ack.setScuScpRoleSelection(roleitem.getAbstractSyntax()
						.getConstant(), roleitem.getScuRole(), roleitem
						.getScpRole());
			}
			else if (subitem instanceof AsynchronousOperationsWindowSubItem) {
				AsynchronousOperationsWindowSubItem asyncitem = (AsynchronousOperationsWindowSubItem) subitem;
				ack.setMaxOperationsInvoked(asyncitem.getMaxNumberInvoked());
				ack.setMaxOperationsPerformed(asyncitem.getMaxNumberPerformed());
			}
			else if (subitem instanceof ExtendedNegotiationSubItem) {
				ExtendedNegotiationSubItem enitem = (ExtendedNegotiationSubItem) subitem;
				ExtendedNegotiation en = new ExtendedNegotiation();
				en.setAbstractSyntax(enitem.getUIDEntry());
				en.setData(enitem.getApplicationInfo());
				exnegs.add(en);
			}
			else if (subitem instanceof UserIdentityNegotiationResponseSubItem) {
				UserIdentityNegotiationResponseSubItem uinitem = (UserIdentityNegotiationResponseSubItem) subitem;
				ack.setUserIdentityNegotiationResponse(uinitem.getUserIdentityNegotiationResponse());
			}
		}
		// An array is always passed, even when empty. After read, getExtendedNegotiations
		// therefore returns an empty array rather than null when no such sub-items arrived.
		ExtendedNegotiation[] extendedNegotiations = new ExtendedNegotiation[exnegs
				.size()];
		for (int i = 0; i < exnegs.size(); i++)
			extendedNegotiations[i] = exnegs.get(i);
		ack.setExtendedNegotiations(extendedNegotiations);
	}

	public int getLength() {
		// Adds the six header bytes back, so a 93-byte body gives 99.
		return length + 6;
	}

	public List<PresentationContextResponseItem> getPresentationContextResponseItems() {
		return pcritems;
	}

	public void write(OutputStream out) throws IOException, IllegalValueException {
		DataOutputStream dout = new DataOutputStream(out);
		out.write(pdutype);
		out.write(0);
		// The length field covers only the bytes after it, hence the header is subtracted again.
		dout.writeInt(getLength() - 6);
		// Protocol version 1, followed by the two reserved bytes.
		dout.writeChar(1);
		dout.writeChar(0);
		out.write(calledtitle.getBytes());
		// Pads each title with spaces to its 16-byte slot, so a 5-character title is followed by
		// 11 spaces.
		for (int i = 0; i < 16 - calledtitle.length(); i++)
			out.write(0x20);
		out.write(callingtitle.getBytes());
		for (int i = 0; i < 16 - callingtitle.length(); i++)
			out.write(0x20);
		// The 32-byte reserved block, written as zeros.
		out.write(new byte[32]);
		// Item order is application context, presentation context responses, then user info. This
		// is the same set summed into length by the constructor.
		acitem.write(dout);
		for (int i = 0; i < pcritems.size(); i++) {
			PresentationContextResponseItem pcritem = pcritems.get(i);
			pcritem.write(dout);
		}
		uiitem.write(dout);
	} // end of write

	public void read(InputStream in) throws IOException, IllegalValueException,
			UnknownUIDException {
		// The pushback stream lets the loop peek at an item's type byte and return it. Each item's
		// read method then reads and checks that byte itself.
		PushbackInputStream pbin = new PushbackInputStream(in);
		DataInputStream din = new DataInputStream(pbin);
		int b = din.read();
		if (b != pdutype)
			throw new IllegalValueException(
					"PDU-type field of Associate Acknowledge PDU not "
							+ pdutype);
		int r;
		din.read();
		length = din.readInt();
		protocolversion = din.readChar();
		// The two version bytes count against the declared body length.
		length -= 2;
		// Skips the reserved field, both 16-byte titles and the 32-byte reserved block (2 + 16 +
		// 16 + 32 = 66).
		din.readFully(new byte[66]);
		length -= 66;
		boolean applicationContextItemRead = false;
		boolean userInfoItemRead = false;
		// Each branch subtracts the byte count returned by the item's read, so the loop stops once
		// the declared length is consumed.
		while (this.length > 0) {
			b = din.read();
			if (b == Item.APPLICATION_CONTEXT_ITEM_TYPE) {
				// The application context and user info items may each appear only once, and a
				// repeat throws. Presentation context response items may repeat.
				if(applicationContextItemRead)
					throw new IllegalValueException(String.format("Unexpected item type %02X when parsing assocation request, application context item already read", Item.APPLICATION_CONTEXT_ITEM_TYPE));
				pbin.unread(Item.APPLICATION_CONTEXT_ITEM_TYPE);
				ApplicationContextItem acitem = new ApplicationContextItem();
				r = acitem.read(din);
				length -= r;
				applicationContextItemRead = true;
			} else if (b == Item.PRESENTATION_CONTEXT_RESPONSE_ITEM_TYPE) {
				pbin.unread(Item.PRESENTATION_CONTEXT_RESPONSE_ITEM_TYPE);
				pcritem = new PresentationContextResponseItem();
				r = pcritem.read(din);
				pcritems.add(pcritem);
				length -= r;
			} else if (b == Item.USER_INFO_ITEM_TYPE) {
				if(userInfoItemRead)
					throw new IllegalValueException(String.format("Unexpected item type %02X when parsing assocation request, user info item already read", Item.USER_INFO_ITEM_TYPE));
				pbin.unread(Item.USER_INFO_ITEM_TYPE);
				uiitem = new UserInfoItem(true);
				r = uiitem.read(pbin);
				length -= r;
				userInfoItemRead = true;
			} else
				throw new IllegalValueException(String.format("Unexpected item type %02X when parsing association request", b));
		}
		// Runs only after every item is parsed, since it reads both the response items and the
		// user info sub-items.
		fillAcknowledge();
	}
}
