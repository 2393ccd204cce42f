package com.garberex.dicom.scu.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.dicom.scu.AbortException;
import com.garberex.dicom.scu.AssociationItem;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.BasicMultiCStoreProgressListener;
import com.garberex.dicom.scu.CStoreItemRequest;
import com.garberex.dicom.scu.CStoreItemResult;
import com.garberex.dicom.scu.DeferredCStoreItemRequest;
import com.garberex.dicom.scu.MultiCStoreProgressListener;
import com.garberex.dicom.scu.MultiCStoreResult;
import com.garberex.dicom.scu.MultiCStoreSCU;
import com.garberex.dicom.scu.SCUException;
import com.garberex.dicom.scu.SCUFactory;
import com.garberex.dicom.scu.SCUPresentationContext;
import com.garberex.dicom.scu.StoreContinueVetoException;
import com.garberex.log.JdtLogger;
import com.garberex.tool.IOUtil;
import com.garberex.util.tuple.ImmutablePair;

import java.io.IOException;
import java.util.Iterator;

/**
 * Stores items taken one at a time from an iterator, each streamed from its input stream on one
 * association; it proposes one presentation context per (SOP class, transfer syntax) pair.
 */
public class DeferredMultiCStoreSCU extends BasicSCU implements MultiCStoreSCU {
    private static final JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(DeferredMultiCStoreSCU.class);

    private ImmutablePair<SOPClassUID, TransferSyntaxUID>[] presentationContexts;
    private Iterator<DeferredCStoreItemRequest> deferredCStoreItemRequestIterator;

    /**
     * Constructs a DeferredMultiCStoreSCU.
     */
    public DeferredMultiCStoreSCU(String host, int port,
                                  String calledAE, String callingAE,
                                  Iterator<DeferredCStoreItemRequest> deferredCStoreItemRequestIterator,
                                  ImmutablePair<SOPClassUID, TransferSyntaxUID>[] presentationContexts) {
        super(host, port, calledAE, callingAE);
        // Fails at construction, before any association is attempted: 127 pairs are allowed, 128
        // throw.
        if (presentationContexts.length > 127) {
            throw new IllegalArgumentException("The maximum number of presentation contexts is 127");
        }
        this.presentationContexts = presentationContexts;
        this.deferredCStoreItemRequestIterator = deferredCStoreItemRequestIterator;
    }

    protected void addSCUSpecificDetails(BasicAssociationRequest associationRequest) {
        // add all presentation contexts
        for (ImmutablePair<SOPClassUID, TransferSyntaxUID> presentationContext : presentationContexts) {
            // Each pair becomes its own context with a single transfer syntax. If pairs repeat,
            // contexts repeat, and the lookup uses the first accepted match.
            associationRequest.addPresentationContext(
                    new BasicSCUPresentationContext(associationRequest.nextId(), presentationContext.getLeft(), presentationContext.getRight()));
        }
    }

    /**
     * Implement the C-STORE service. Sends the specified items to the SCP.
     */
    public MultiCStoreResult executeStore(AssociationItem[] items) throws SCUException {
        return executeStore(items, 0);
    }

    /**
     * Implement the C-STORE service. Sends the specified items to the SCP.
     */
    public MultiCStoreResult executeStore(AssociationItem[] items, int priority) throws SCUException {
        return executeStore(items, priority, new BasicMultiCStoreProgressListener());
    }

    /**
     * Implement the C-STORE service. Sends the specified items to the SCP.
     * When send progress is required, an instance of this class can be
     * supplied by the caller of the SCU. The callers instance will be called
     * to report the progress of the C-STORE operations.
     */
    public MultiCStoreResult executeStore(
            AssociationItem[] items, MultiCStoreProgressListener dataSetSendProgress) throws SCUException {
        return executeStore(items, 0, dataSetSendProgress);
    }

    /**
     * Implement the C-STORE service. Sends the specified items to the SCP.
     * When send progress is required, an instance of this class can be
     * supplied by the caller of the SCU. The callers instance will be called
     * to report the progress of the C-STORE operations.
     */
    public MultiCStoreResult executeStore(
            AssociationItem[] items,
            int priority,
            MultiCStoreProgressListener dataSetSendProgress)
            throws SCUException {
        // Stores from the constructor's iterator on the current association; unlike execute(), it
        // neither associates nor releases.
        return executeCStore(priority, dataSetSendProgress);
    }

    /**
     * Implement the C-STORE service. Use the items for which the constructor
     * is invoked.
     */
    public MultiCStoreResult execute() throws SCUException, IOException {
        return execute(0, new BasicMultiCStoreProgressListener());
    }

    /**
     * Implement the C-STORE service. Use the items for which the constructor
     * is invoked. When send progress is required, an instance of this class
     * can be supplied by the caller of the SCU. The callers instance will be
     * called to report the progress of the C-STORE operations.
     */
    public MultiCStoreResult execute(int priority, MultiCStoreProgressListener dataSetSendProgress)
            throws SCUException, IOException {
        // release() runs in finally, so it also runs when association or storing fails.
        try {
            createAssociationRequest();
            associate();
            return executeCStore(priority, dataSetSendProgress);
        } finally {
            release();
        }
    }

    /**
     * Stores all deferred items from the iterator on the current association.
     */
    private MultiCStoreResult executeCStore(int priority, MultiCStoreProgressListener dataSetSendProgress) throws SCUException {
        // The iterator is consumed, so a second run finds it exhausted and returns a result with
        // no items and a total of 0.
        try {
            BasicMultiCStoreResult multiCStoreResult = new BasicMultiCStoreResult();

            long startTime = System.currentTimeMillis();

            // The check here and the one in the loop condition stop between items; items already
            // sent stay in the result.
            checkCancelled();

            long dataBytesTotal = 0;

            // iterate deferred cstore item requests
            while (deferredCStoreItemRequestIterator.hasNext() && !isCancelled()) {

                // send the deferred cstore item
                DeferredCStoreItemRequest deferredCStoreItemRequest = deferredCStoreItemRequestIterator.next();
                CStoreItemResult storeItemResult = storeDeferredCStoreItem(getAssociationResult(), deferredCStoreItemRequest, priority, dataSetSendProgress);
                multiCStoreResult.addItemResult(storeItemResult);
                // Read after the store because storeDeferredCStoreItem sets the size to the number
                // of bytes actually copied.
                dataBytesTotal += storeItemResult.getAssociationItem().getCStoreItemRequest().getSize();
            }

            long timeElapsed = System.currentTimeMillis() - startTime;
            // Bytes per second: 2,000,000 bytes in 500 ms gives 4,000,000.
            double averageSpeed = (double) dataBytesTotal / Math.max(timeElapsed, 1L) * 1000.0;

            multiCStoreResult.setTotalSizeStored(dataBytesTotal);
            multiCStoreResult.setAverageSpeed(averageSpeed);

            return multiCStoreResult;
        } catch (Exception ex) {
            // Every failure, including SCUException and AbortException, reaches the caller wrapped
            // in a new SCUException.
            throw new SCUException(ex);
        }
    }

    /**
     * Counts only valid items on accepted contexts; a size of -1 is skipped. Sizes 100, -1 and 50
     * give 150.
     */
    private long calculateTotalBytes(AssociationItem[] items) {
        long total = 0;
        long itemLength = 0;

        for (int i = 0; i < items.length; i++) {
            AssociationItem associationItem = items[i];

            if (associationItem.getCStoreItemRequest().getStatus() == CStoreItemRequest.VALID
                    && associationItem.isAccepted()) {
                itemLength = items[i].getCStoreItemRequest().getSize();

                // items of unknown size are not counted
                if (itemLength != -1) total += itemLength;
            }
        }

        return total;
    }

    /**
     * Sends one C-STORE whose data set is copied from the item's input stream, then waits for its
     * response. Any failure ends the whole run, leaving the remaining items unsent.
     */
    private CStoreItemResult storeDeferredCStoreItem(AssociationResult associationResult, DeferredCStoreItemRequest itemRequest,
                                                     int priority, MultiCStoreProgressListener progressListener)
            throws DicomException, IOException, SCUException, StoreContinueVetoException {
        SOPClassUID sopClassUID;
        TransferSyntaxUID transferSyntaxUID;
        SCUPresentationContext presentationContext;

        try {
            // An unregistered UID raises UnknownUIDException, rethrown as SCUException. A UID of
            // the wrong kind fails the cast.
            sopClassUID = (SOPClassUID) UID.getUIDEntry(itemRequest.getSopClass());
            transferSyntaxUID = (TransferSyntaxUID) UID.getUIDEntry(itemRequest.getTransferSyntax());

            presentationContext = findPresentationContext(associationResult.getPresentationContexts(), sopClassUID, transferSyntaxUID);
        } catch (UnknownUIDException ex) {
            throw new SCUException(ex);
        }

        // The pair must match an accepted context exactly; a proposed but rejected or unproposed
        // pair ends the run.
        if (presentationContext == null) throw new SCUException(
                String.format("No proposed presentation context for deferred store item request with abstract syntax %s and transfer syntax %s", sopClassUID, transferSyntaxUID)
        );

        AssociationItem acceptedAssociationItem = new BasicAssociationItem(itemRequest, presentationContext);

        // The listener is notified before any bytes are sent.
        progressListener.itemWillStore(acceptedAssociationItem, null);

        // request the C-STORE, use the next message id
        Command storereq = Command.createCStoreReq(
                SCUFactory.getMessageID(),
                sopClassUID.getConstant(),
                priority,
                itemRequest.getSopInstanceUID());

        // No data set is passed here; it is streamed after the command through deferred writing.
        Dimse dimse = new Dimse(
                presentationContext.getPresentationContextId(),
                storereq,
                null);

        // set the deferred writing to true for deferred copy
        dimse.setDeferredWriting(true);

        fireSCUProgressStart(9, dimse);
        // Order matters: command first, then the data set is copied and its stream closed, and
        // only then is the response read.
        getAssociationIO().write(dimse);
        log.info("copying deferred inputstream to outputstream...");
        long bytesTransferred = IOUtil.transferTo(itemRequest.getInputStream(), dimse.getDataSetOutputStream());
        dimse.getDataSetOutputStream().close();
        // Replaces the item's size with the bytes actually copied; the run's total uses this
        // value.
        itemRequest.setSize(bytesTransferred);
        log.info(String.format("%s bytes copied from inputstream to outputstream", bytesTransferred ));
        fireSCUProgressEnd(9, dimse);

        fireSCUProgressStart(18, null);
        ULServiceMessage ulServiceMessage = getAssociationIO().read();
        fireSCUProgressEnd(18, ulServiceMessage);

        switch (ulServiceMessage.getMessageType()) {
            case ULServiceMessage.P_DATA_TF :
                Dimse resDimse = (Dimse) ulServiceMessage;
                CStoreItemResult cStoreItemResult = new BasicCStoreItemResult(resDimse.getCommand(), acceptedAssociationItem);

                progressListener.itemStored(cStoreItemResult);
                return cStoreItemResult;
            case ULServiceMessage.A_ABORT :
                log.error("abort received when expecting dimse: " + ulServiceMessage);
                throw new AbortException((Abort) ulServiceMessage);
            // Any message type other than the two handled ends the run with SCUException.
            default :
                log.error("unexpected pdu received when expecting dimse: " + ulServiceMessage);
                throw new SCUException("unexpected pdu received when expecting dimse: " + ulServiceMessage);
        }
    }

    private SCUPresentationContext findPresentationContext(
            SCUPresentationContext[] presentationContexts, SOPClassUID sopClassUID, TransferSyntaxUID transferSyntaxUID) {
        for (SCUPresentationContext scuPresentationContext : presentationContexts) {
            // The first accepted context whose abstract syntax and accepted transfer syntax both
            // equal the item's wins; null if none.
            if (scuPresentationContext.isAccepted() &&
                            scuPresentationContext.getAbstractSyntax().equals(sopClassUID) &&
                            scuPresentationContext.getAcceptedTransferSyntax().equals(transferSyntaxUID)) {
                return scuPresentationContext;
            }
        }
        return null;
    }

}
