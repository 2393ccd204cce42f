/*
 * Sends a batch of DICOM C-STORE requests over one association. While the association request is
 * built, each item request gets a presentation context for its SOP class and transfer syntax; a
 * matching context is reused if one exists. executeStore then walks the accepted, valid items in
 * order: it reads each dataset, writes it as a DIMSE, reads back the response command and reports
 * progress to a listener. An inner listener attached to the association I/O counts the data bytes
 * sent, and the total size and average speed come from that count. execute() runs the whole
 * sequence: build the request, associate, store, release.
 */
package com.garberex.dicom.scu.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DumpUtils;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.Tag;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.AssociationIOProgressListener;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.dicom.scu.AbortException;
import com.garberex.dicom.scu.AssociationItem;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.BasicMultiCStoreProgressListener;
import com.garberex.dicom.scu.CStoreItemRequest;
import com.garberex.dicom.scu.MultiCStoreProgressListener;
import com.garberex.dicom.scu.MultiCStoreResult;
import com.garberex.dicom.scu.MultiCStoreSCU;
import com.garberex.dicom.scu.SCUException;
import com.garberex.dicom.scu.SCUFactory;
import com.garberex.dicom.scu.SCUPresentationContext;
import com.garberex.log.JdtLogger;

import java.io.IOException;

public class BasicMultiCStoreSCU
	extends BasicSCU
	implements MultiCStoreSCU
{

	private static final JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(
		BasicMultiCStoreSCU.class);

	/**
	 * Supplied at construction; addSCUSpecificDetails turns each request into one association
	 * item, in array order.
	 */
	private CStoreItemRequest[] itemRequests;

	public BasicMultiCStoreSCU(String host, int port, String calledAE,
		String callingAE,
		CStoreItemRequest[] itemRequests)
	{

		super(host, port, calledAE, callingAE);
		this.itemRequests = itemRequests;

	}

	/**
	 * Invoked from createAssociationRequest in the base class; every item request yields an
	 * association item, even one that failed, which then has no presentation context.
	 */
	protected void addSCUSpecificDetails(BasicAssociationRequest associationRequest)
	{
		for (int i = 0; i < itemRequests.length; i++)
		{
			addItemRequest(associationRequest, itemRequests[i]);
		}
	}

	/**
	 * The shorter overloads default to priority 0 and a fresh BasicMultiCStoreProgressListener.
	 */
	public MultiCStoreResult executeStore(AssociationItem[] associationItems)
		throws SCUException
	{
		return executeStore(associationItems, 0);
	}

	public MultiCStoreResult executeStore(AssociationItem[] associationItems,
		int priority)
		throws SCUException
	{
		return executeStore(associationItems, priority,
			new BasicMultiCStoreProgressListener());
	}

	public MultiCStoreResult executeStore(AssociationItem[] associationItems,
		MultiCStoreProgressListener storeProgressListener)
		throws SCUException
	{
		return executeStore(
			associationItems, 0, storeProgressListener);
	}

	/**
	 * Needs an established association, because the byte-counting listener is attached to
	 * getAssociationIO() before the loop starts.
	 */
	public MultiCStoreResult executeStore(AssociationItem[] associationItems,
		int priority, MultiCStoreProgressListener storeProgressListener)
		throws SCUException
	{

		BasicMultiCStoreResult result =
			new BasicMultiCStoreResult();

		long startTime = System.currentTimeMillis();

		// The announced total uses the same valid-and-accepted filter as the loop below, so it
		// covers only the items that will actually be sent.
		storeProgressListener.bytesTotal(
			calculateTotalBytes(associationItems));

		// Checked before the listener is attached, so a cancelled SCU throws without touching the
		// association I/O.
		checkCancelled();
		StoreAssociationIOProgressListener associationIOProgressListener =
			new StoreAssociationIOProgressListener(storeProgressListener);
		getAssociationIO().addProgressListener(associationIOProgressListener);
		try
		{

			// Cancellation is rechecked before each item; on cancel the loop stops and the partial
			// result is still returned with its statistics.
			for (int i = 0;
				i < associationItems.length && !(isCancelled());
				i++)
			{
				AssociationItem associationItem = associationItems[i];

				// Items marked invalid or failed while the request was built, and items the peer
				// did not accept, are skipped and get no entry in the result.
				if (associationItem.getCStoreItemRequest().getStatus() == CStoreItemRequest.VALID && associationItem
					.isAccepted())
				{
					try
					{
						DicomObject dataset =
							associationItem.getCStoreItemRequest().readDicomObject();
						// A null dataset counts as a failure of the whole batch.
						if (dataset == null)
							throw new SCUException(
								"CStoreItemRequest.readDicomObject() returns null for dataset");
						storeProgressListener.itemWillStore(
							associationItem, dataset);
						Command command = storeDataset(
							dataset, associationItem.getCStoreItemRequest().getSopInstanceUID(),
							associationItem.getPresentationContext(),
							priority);
						BasicCStoreItemResult storeItemResult =
							new BasicCStoreItemResult(command, associationItem);
						storeProgressListener.itemStored(storeItemResult);
						result.addItemResult(storeItemResult);
					}
					catch (Exception e)
					{
						// Any failure here, including an abort from the peer, ends the whole batch
						// wrapped in SCUException; results gathered for earlier items are not
						// returned.
						throw new SCUException(e);
					}
				}
			}
		}
		finally
		{
			// The association I/O may have been cleared meanwhile, for example by a graceful
			// cancel that released the association.
			if (getAssociationIO() != null)
				getAssociationIO().removeProgressListener(
					associationIOProgressListener);
		}

		long timeElapsed = (System.currentTimeMillis() - startTime);
		long dataBytesTotal = associationIOProgressListener.getDataBytesTotal();
		// Bytes per second over the whole run, including dataset reading time; elapsed time is
		// floored at 1 ms. Example: 5,000,000 bytes in 2,500 ms gives 2,000 bytes/ms × 1000 =
		// 2,000,000 bytes/s.
		double averageSpeed =
			((double) dataBytesTotal / Math.max(timeElapsed, 1l)) * 1000;
		result.setTotalSizeStored(dataBytesTotal);
		result.setAverageSpeed(averageSpeed);

		return result;

	}

	public MultiCStoreResult execute()
		throws SCUException, IOException
	{
		return execute(0, new BasicMultiCStoreProgressListener());
	}

	/**
	 * release() sits in finally, so the association is released, or the socket closed, even when
	 * associating or storing fails.
	 */
	public MultiCStoreResult execute(int priority,
		MultiCStoreProgressListener storeProgressListener)
		throws SCUException, IOException
	{
		try
		{
			// Must come before associate(), which sends the presentation contexts created here.
			createAssociationRequest();
			AssociationResult result = associate();
			return executeStore(result.getAssociationItems(), priority,
				storeProgressListener);
		}
		finally
		{
			release();
		}
	}

	/**
	 * A size of -1 is treated as unknown and left out; for example, accepted items of 100, -1 and
	 * 300 bytes give a total of 400.
	 */
	private long calculateTotalBytes(AssociationItem[] associationItems)
	{
		long total = 0l;
		long itemLength = 0l;

		for (int i = 0; i < associationItems.length; i++)
		{
			AssociationItem associationItem = associationItems[i];
			if (associationItem.getCStoreItemRequest().getStatus() == CStoreItemRequest.VALID && associationItem
				.isAccepted())
			{
				itemLength = associationItems[i].getCStoreItemRequest().getSize();
				if (itemLength != -1l)
					total += itemLength;
			}
		}
		return total;
	}

	private SCUPresentationContext addPresentationContextIfNecessary(
		BasicAssociationRequest associationRequest,
		DicomObject fileMetaInfo)
		throws DicomException, UnknownUIDException
	{

		// (0002,0010) transfer syntax UID
		String ts = fileMetaInfo.getS(Tag.TransferSyntaxUID);
		// (0002,0002) media storage SOP class UID
		String sc = fileMetaInfo.getS(Tag.MediaStorageSOPClassUID);
		return addPresentationContextIfNecessary(associationRequest, sc, ts);
	}

	private SCUPresentationContext addPresentationContextIfNecessary(
		BasicAssociationRequest associationRequest,
		String sopClass,
		String transferSyntax)
		throws DicomException, UnknownUIDException
	{

		TransferSyntaxUID transferSyntaxUID =
			(TransferSyntaxUID) UID.getUIDEntry(transferSyntax);

		SOPClassUID sopClassUID =
			(SOPClassUID) UID.getUIDEntry(sopClass);

		// A new context with the next id is created only when none exists for this SOP class and
		// transfer syntax pair, so items sharing a pair share a context.
		SCUPresentationContext presentationContext =
			associationRequest.findPresentationContext(sopClassUID, transferSyntaxUID);

		if (presentationContext == null)
		{
			presentationContext =
				new BasicSCUPresentationContext(associationRequest.nextId(), sopClassUID, transferSyntaxUID);
			associationRequest.addPresentationContext(presentationContext);
		}

		return presentationContext;
	}

	private void addItemRequest(BasicAssociationRequest associationRequest,
		CStoreItemRequest itemRequest)
	{

		try
		{
			SCUPresentationContext presentationContext =
				addPresentationContextIfNecessary(
					associationRequest, itemRequest.getSopClass(), itemRequest.getTransferSyntax());

			BasicAssociationItem associationItem =
				new BasicAssociationItem(itemRequest, presentationContext);

			associationRequest.addAssociationItem(associationItem);
		}
		catch (DicomException e)
		{

			log.warn(
				"error adding CStoreItemRequest " + itemRequest.getName(),
				e);

			// The failed item stays in the request with EXCEPTION status and a null presentation
			// context, so executeStore's VALID check skips it later.
			itemRequest.setStatus(CStoreItemRequest.EXCEPTION);
			associationRequest.addAssociationItem(
				new BasicAssociationItem(itemRequest, null));

		}
		catch (UnknownUIDException e)
		{

			log.warn(
				"error adding CStoreItemRequest " + itemRequest.getName(),
				e);

			itemRequest.setStatus(CStoreItemRequest.EXCEPTION);
			associationRequest.addAssociationItem(
				new BasicAssociationItem(itemRequest, null));

		}

	}

	private Command storeDataset(DicomObject dataset,
		String sopInstanceUID,
		SCUPresentationContext presentationContext,
		int priority)
		throws DicomException, IOException, SCUException
	{

		// The message id comes from SCUFactory, and the affected SOP class is the abstract syntax
		// of the item's presentation context.
		Command storereq =
			Command.createCStoreReq(
				SCUFactory.getMessageID(), presentationContext
				.getAbstractSyntax().getConstant(), priority, sopInstanceUID);

		Dimse dimse = new Dimse(
			presentationContext.getPresentationContextId(), storereq,
			dataset);

		// step 9: sending the data
		fireSCUProgressStart(9, dimse);
		getAssociationIO().write(dimse);
		fireSCUProgressEnd(9, dimse);

		// step 18: receiving the response
		fireSCUProgressStart(18, null);
		ULServiceMessage ulServiceMessage = getAssociationIO().read();
		fireSCUProgressEnd(18, ulServiceMessage);

		// Only a P-DATA-TF reply is taken as the response; its DIMSE command is returned whatever
		// status it carries, and the caller wraps it in a BasicCStoreItemResult.
		switch (ulServiceMessage.getMessageType())
		{
			case ULServiceMessage.P_DATA_TF :
				Dimse resDimse = (Dimse) ulServiceMessage;
				DumpUtils dmpUtils = new DumpUtils(true, false);
				StringBuffer sb = new StringBuffer();
				dmpUtils.dump(resDimse.getCommand(), sb);
				return resDimse.getCommand();
			// An A-ABORT is logged and surfaced as AbortException, which executeStore then wraps
			// in SCUException.
			case ULServiceMessage.A_ABORT :
				log.error(
					"abort received when expecting dimse: "
						+ ulServiceMessage);
				throw new AbortException((Abort) ulServiceMessage);
			default :
				log.error(
					"unexpected pdu received when expecting dimse: "
						+ ulServiceMessage);
				throw new SCUException(
					"unexpected pdu received when expecting dimse: "
						+ ulServiceMessage);
		}

	}

	/**
	 * Adds up the data-byte counts reported by the association I/O and forwards the running total,
	 * not the increment, to the store listener; reports of 16000 then 8000 bytes give
	 * bytesSent(16000) then bytesSent(24000).
	 */
	private class StoreAssociationIOProgressListener
		implements AssociationIOProgressListener
	{

		private long dataBytesTotal = 0;
		private MultiCStoreProgressListener storeProgressListener;

		private StoreAssociationIOProgressListener(MultiCStoreProgressListener storeProgressListener)
		{
			this.storeProgressListener = storeProgressListener;
		}

		public void dataBytesSent(long numberOfBytes)
		{
			dataBytesTotal += numberOfBytes;
			storeProgressListener.bytesSent(dataBytesTotal);
		}

		public long getDataBytesTotal()
		{
			return dataBytesTotal;
		}

	}

}
