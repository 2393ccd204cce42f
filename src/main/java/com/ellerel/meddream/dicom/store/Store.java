package com.ellerel.meddream.dicom.store;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClass;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.Tag;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.Reject;
import com.garberex.dicom.network.ReleaseResponse;
import com.garberex.dicom.network.ULServiceMessage;
import com.ellerel.meddream.dicom.store.configuration.DicomServiceProperties;
import com.ellerel.meddream.util.DicomCreatorInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationEventPublisher;

/**
 * One association accepted by DicomStoreServer: negotiates it (called AE among localAETitle,
 * calling AE among acceptAETitles, storage and verification SOP classes), answers C-ECHO, saves
 * each C-STORE data set as a DICOM file under saveDirectory and announces it in a
 * PreparationEvent when preparation is enabled for the called AE title.
 */
public class Store implements Runnable
{
	private static final Logger LOG = LoggerFactory.getLogger(Store.class);

	/**
	 * The largest P-DATA-TF PDU announced to the peer.
	 */
	static final int MAX_PDU_LENGTH = 65536;

	private static final int STATUS_SUCCESS = 0x0000;
	private static final int STATUS_OUT_OF_RESOURCES = 0xA700;
	private static final int STATUS_CANNOT_UNDERSTAND = 0xC000;

	private final Socket socket;
	private final DicomServiceProperties properties;
	private final ApplicationEventPublisher applicationEventPublisher;
	private final BuildProperties buildProperties;

	public Store(Socket socket, DicomServiceProperties properties, ApplicationEventPublisher applicationEventPublisher,
			BuildProperties buildProperties)
	{
		this.socket = socket;
		this.properties = properties;
		this.applicationEventPublisher = applicationEventPublisher;
		this.buildProperties = buildProperties;
	}

	@Override
	public void run()
	{
		try (Socket s = socket)
			{
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			AssociationIO io = new AssociationIO(in, out);
			AssociateRequest rq = AssociateRequest.read(in);
			Acknowledge ack = negotiate(rq, io);
			if(ack != null)
				serve(io, rq, ack);
			}
		catch (Exception e)
			{
			LOG.warn("Association from {} ended with an error", socket.getInetAddress(), e);
			}
	}

	/**
	 * Rejects the association (and returns null) or accepts it with the presentation contexts
	 * this server takes.
	 */
	Acknowledge negotiate(AssociateRequest rq, AssociationIO io) throws IOException, DicomException
	{
		if(!Arrays.asList(properties.getLocalAETitle()).contains(rq.calledTitle))
			{
			LOG.warn("Rejected association: called AE title '{}' is not one of {}", rq.calledTitle,
					Arrays.toString(properties.getLocalAETitle()));
			io.write(new Reject(Reject.REJECTED_PERMANENT, Reject.SOURCE_SERVICE_USER, 7));
			return null;
			}
		if(!Arrays.asList(properties.getAcceptAETitles()).contains(rq.callingTitle))
			{
			LOG.warn("Rejected association: calling AE title '{}' is not one of {}", rq.callingTitle,
					Arrays.toString(properties.getAcceptAETitles()));
			io.write(new Reject(Reject.REJECTED_PERMANENT, Reject.SOURCE_SERVICE_USER, 3));
			return null;
			}

		Acknowledge ack = new Acknowledge();
		ack.setCalledTitle(rq.calledTitle);
		ack.setCallingTitle(rq.callingTitle);
		ack.setMaxPduSize(MAX_PDU_LENGTH);
		ack.setImplementationClassUID(DicomCreatorInfo.DICOM_IMPLEMENTATION_CLASS_UID);
		ack.setImplementationVersionName(DicomCreatorInfo.getNameAndVersion(buildProperties));

		// With preferSingleComprSyntaxInCtx, an abstract syntax also proposed in a context with
		// one compressed transfer syntax is accepted only in that context.
		Set<String> singleCompressed = new HashSet<>();
		if(properties.getPreferSingleComprSyntaxInCtx())
			for(ProposedContext pc : rq.contexts)
				if(pc.transferSyntaxes.size() == 1 && isCompressed(pc.transferSyntaxes.get(0)))
					singleCompressed.add(pc.abstractSyntax);

		for(ProposedContext pc : rq.contexts)
			{
			int result;
			int ts = TransferSyntax.ImplicitVRLittleEndian;
			if(!isAcceptedSopClass(pc.abstractSyntax))
				result = Acknowledge.ABSTRACT_SYNTAX_NOT_SUPPORTED;
			else if(singleCompressed.contains(pc.abstractSyntax)
					&& !(pc.transferSyntaxes.size() == 1 && isCompressed(pc.transferSyntaxes.get(0))))
				result = Acknowledge.USER_REJECTION;
			else
				{
				TransferSyntaxUID chosen = chooseTransferSyntax(pc.transferSyntaxes);
				result = chosen == null ? Acknowledge.TRANSFER_SYNTAXES_NOT_SUPPORTED : Acknowledge.ACCEPTANCE;
				if(chosen != null)
					ts = chosen.getConstant();
				}
			ack.addPresentationContext(pc.id, result, ts);
			}
		io.setMaxPduLength(rq.maxPduLength > 0 ? rq.maxPduLength : MAX_PDU_LENGTH);
		io.write(ack);
		LOG.info("Accepted association from {} to {}", rq.callingTitle, rq.calledTitle);
		return ack;
	}

	private void serve(AssociationIO io, AssociateRequest rq, Acknowledge ack) throws IOException, DicomException
	{
		while(true)
			{
			ULServiceMessage message = io.read();
			switch (message.getMessageType())
				{
				case ULServiceMessage.A_RELEASE_RQ:
					io.write(new ReleaseResponse());
					return;
				case ULServiceMessage.A_ABORT:
					LOG.warn("Association from {} aborted by the peer", rq.callingTitle);
					return;
				case ULServiceMessage.P_DATA_TF:
					Dimse dimse = (Dimse) message;
					int type = dimse.getCommand().getCommandType();
					if(type == Command.C_ECHO_REQUEST)
						io.write(new Dimse(dimse.getPresentationContextId(),
								Command.createCEchoRes(dimse.getCommand(), STATUS_SUCCESS), null));
					else if(type == Command.C_STORE_REQUEST)
						store(io, rq, ack, dimse);
					else
						{
						LOG.warn("Unsupported DIMSE command {} from {}", dimse.getCommand().getCommandName(),
								rq.callingTitle);
						io.write(new Abort(Abort.SOURCE_SERVICE_USER, 0));
						return;
						}
					break;
				default:
					LOG.warn("Unexpected {} from {}", message.getMessageTypeName(), rq.callingTitle);
					return;
				}
			}
	}

	private void store(AssociationIO io, AssociateRequest rq, Acknowledge ack, Dimse dimse)
			throws IOException, DicomException
	{
		DicomObject dataSet = dimse.getDataSet();
		Command command = dimse.getCommand();
		int status = STATUS_SUCCESS;
		File file = null;
		String studyUid = null, seriesUid = null, instanceUid = null, sopClassUid = null;
		try
			{
			studyUid = dataSet.getString(0x0020000D, 0);
			seriesUid = dataSet.getString(0x0020000E, 0);
			instanceUid = dataSet.getString(Tag.SOPInstanceUID, 0);
			sopClassUid = dataSet.getString(Tag.SOPClassUID, 0);
			Path target = getFile(rq.callingTitle, studyUid, seriesUid, instanceUid);
			if(target == null)
				{
				LOG.warn("C-STORE from {} refused: instance {} gives no valid file name", rq.callingTitle, instanceUid);
				status = STATUS_CANNOT_UNDERSTAND;
				}
			else
				{
				DicomObject fmi = new DicomObject();
				fmi.setString(0x00020012, DicomCreatorInfo.DICOM_IMPLEMENTATION_CLASS_UID, 0);
				fmi.setString(0x00020013, DicomCreatorInfo.getNameAndVersion(buildProperties), 0);
				fmi.setString(0x00020016, rq.callingTitle, 0);
				dataSet.setFileMetaInformation(fmi);
				Files.createDirectories(target.getParent());
				try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(target)))
					{
					dataSet.write(out, true,
							ack.findPresentationContext(dimse.getPresentationContextId()).getAcceptedTS().getConstant(), true);
					}
				file = target.toFile();
				LOG.info("Stored {} from {} as {}", instanceUid, rq.callingTitle, target);
				}
			}
		catch (IOException | DicomException | RuntimeException e)
			{
			LOG.error("Failed to store instance {} from {}", instanceUid, rq.callingTitle, e);
			status = STATUS_OUT_OF_RESOURCES;
			}
		finally
			{
			dataSet.clear();
			}
		io.write(new Dimse(dimse.getPresentationContextId(), Command.createCStoreRes(command, status), null));

		if(file != null && isPrepared(rq.calledTitle))
			applicationEventPublisher.publishEvent(new PreparationEvent(this, studyUid, seriesUid, instanceUid,
					getPrepareTitle(rq.callingTitle), file, sopClassUid));
	}

	/**
	 * saveDirectory[/folder of the calling AE]/study/series/instance.dcm, or null when the UIDs
	 * would lead outside saveDirectory.
	 */
	Path getFile(String callingTitle, String studyUid, String seriesUid, String instanceUid)
	{
		Path base = properties.getSaveDirectory().toAbsolutePath().normalize();
		String folder = properties.getAetToFolderMapping().get(callingTitle);
		Path dir = folder == null ? base : base.resolve(folder);
		if(studyUid == null || seriesUid == null || instanceUid == null)
			return null;
		Path file = dir.resolve(studyUid).resolve(seriesUid).resolve(instanceUid + ".dcm").normalize();
		return file.startsWith(base) && file.startsWith(dir.normalize())
				&& file.getNameCount() == dir.normalize().getNameCount() + 3 ? file : null;
	}

	private boolean isPrepared(String calledTitle)
	{
		return properties.isPrepareReceivedFile() && (properties.getPrepareForTheseLocalTitles().isEmpty()
				|| properties.getPrepareForTheseLocalTitles().contains(calledTitle));
	}

	private String getPrepareTitle(String callingTitle)
	{
		if(properties.isAetMappingAppliesToPrepare() && properties.getAetToFolderMapping().containsKey(callingTitle))
			return properties.getAetToFolderMapping().get(callingTitle);
		return callingTitle;
	}

	/**
	 * Verification and the storage SOP classes that the toolkit knows.
	 */
	static boolean isAcceptedSopClass(String uid)
	{
		try
			{
			UIDEntry entry = UID.getUIDEntry(uid);
			return entry.getConstant() == SOPClass.Verification
					|| entry instanceof SOPClassUID sopClass && sopClass.isStorageSOPClass();
			}
		catch (UnknownUIDException e)
			{
			return false;
			}
	}

	private static boolean isCompressed(String uid)
	{
		TransferSyntaxUID ts = TransferSyntax.get(uid);
		return ts != null && ts.isEncapsulated();
	}

	/**
	 * Explicit VR little endian, then implicit VR little endian, then the first other known
	 * syntax in the order proposed; null when none is known.
	 */
	static TransferSyntaxUID chooseTransferSyntax(List<String> proposed)
	{
		for(int preferred : new int[] {TransferSyntax.ExplicitVRLittleEndian, TransferSyntax.ImplicitVRLittleEndian})
			if(proposed.contains(TransferSyntax.get(preferred).getValue()))
				return TransferSyntax.get(preferred);
		for(String uid : proposed)
			if(TransferSyntax.get(uid) != null)
				return TransferSyntax.get(uid);
		return null;
	}

	static class ProposedContext
	{
		final int id;
		final String abstractSyntax;
		final List<String> transferSyntaxes = new ArrayList<>();

		ProposedContext(int id, String abstractSyntax)
		{
			this.id = id;
			this.abstractSyntax = abstractSyntax;
		}
	}

	/**
	 * The A-ASSOCIATE-RQ PDU (PS3.8 section 9.3.2): AE titles, proposed presentation contexts and
	 * the peer's maximum PDU length.
	 */
	static class AssociateRequest
	{
		String calledTitle;
		String callingTitle;
		int maxPduLength;
		final List<ProposedContext> contexts = new ArrayList<>();

		static AssociateRequest read(InputStream in) throws IOException
		{
			DataInputStream din = new DataInputStream(in);
			int type = din.readUnsignedByte();
			din.readUnsignedByte();
			long length = din.readInt() & 0xFFFFFFFFL;
			if(type != 1 || length < 68 || length > 1048576)
				throw new IOException("Expected an A-ASSOCIATE-RQ, got PDU type " + type + " of length " + length);
			byte[] b = new byte[(int) length];
			din.readFully(b);

			AssociateRequest rq = new AssociateRequest();
			rq.calledTitle = text(b, 4, 16);
			rq.callingTitle = text(b, 20, 16);
			int pos = 68;
			while(pos + 4 <= b.length)
				{
				int itemType = b[pos] & 0xFF;
				int itemLength = u16(b, pos + 2);
				int start = pos + 4;
				int end = Math.min(start + itemLength, b.length);
				if(itemType == 0x20)
					rq.contexts.add(readContext(b, start, end));
				else if(itemType == 0x50)
					for(int p = start; p + 4 <= end; p += 4 + u16(b, p + 2))
						if((b[p] & 0xFF) == 0x51 && p + 8 <= end)
							rq.maxPduLength = (int) Math.min(u32(b, p + 4), MAX_PDU_LENGTH);
				pos = end;
				}
			return rq;
		}

		private static ProposedContext readContext(byte[] b, int start, int end)
		{
			ProposedContext pc;
			List<String> syntaxes = new ArrayList<>();
			String abstractSyntax = "";
			for(int p = start + 4; p + 4 <= end; p += 4 + u16(b, p + 2))
				{
				String uid = text(b, p + 4, Math.min(u16(b, p + 2), end - p - 4));
				if((b[p] & 0xFF) == 0x30)
					abstractSyntax = uid;
				else if((b[p] & 0xFF) == 0x40)
					syntaxes.add(uid);
				}
			pc = new ProposedContext(b[start] & 0xFF, abstractSyntax);
			pc.transferSyntaxes.addAll(syntaxes);
			return pc;
		}

		private static String text(byte[] b, int pos, int length)
		{
			return new String(b, pos, length, StandardCharsets.US_ASCII).replace('\0', ' ').trim();
		}

		private static int u16(byte[] b, int pos)
		{
			return (b[pos] & 0xFF) << 8 | (b[pos + 1] & 0xFF);
		}

		private static long u32(byte[] b, int pos)
		{
			return (long) u16(b, pos) << 16 | u16(b, pos + 2);
		}
	}
}
