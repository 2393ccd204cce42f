/*
 * Sends DICOM files to a remote storage peer with C-STORE, over a direct socket or through a SOCKS
 * proxy when one is configured. For a batch, each file's header is scanned first for its SOP class
 * and transfer syntax. One association is then negotiated with a presentation context for each
 * distinct pair, and each file is fully read and stored through the CStoreSCU whose context the
 * peer accepted. Per-file outcomes go to caller callbacks, and a termination supplier is polled
 * between files. Single-file sends load the whole object first and negotiate just its own pair.
 */
package com.ellerel.meddream.util;

import com.garberex.dicom.CustomDicomReader;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.DumpUtils;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.Tag;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.ResponsePolicy;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.dicom.scu.CStoreSCU;
import com.garberex.dicom.scu.CStoreSCUFactory;
import com.garberex.dicom.scu.SCUException;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DicomFileSender extends CStoreSCUFactory
{

    /**
     * Runs once when the class loads and sets a static library flag, so it applies to every later
     * read in the process that consults JdtConfig, not only to reads made here.
     */
    static
    {
        JdtConfig.IGNORE_EOF_IN_FRAGMENTS = true;
    }


    /**
     * Header facts of one file; path is null when the object is already in memory and is never
     * reread from disk.
     */
    record FileMeta(SOPClassUID sopClassUID, TransferSyntaxUID transferSyntaxUID, Path path)
    {
    }

    /**
     * Pairs an accepted SOP class/transfer syntax key with the CStoreSCU bound to that
     * presentation context, letting sendByMeta pick the SCU for a file by key.
     */
    record CStoreSCUData(SopClassAndTs key,  CStoreSCU storeSCU)
    {
    }

    /**
     * Record equality on both UIDs makes this usable both as the dedup key for presentation
     * contexts and for matching files to accepted contexts.
     */
    record SopClassAndTs(SOPClassUID sopClassUID, TransferSyntaxUID transferSyntaxUID)
    {
    }

    private static final String DUMP_DICOM_FILE_LOGGING = "DUMP DICOMFILE:\r\n{}";
    private static final Logger LOGGER = LoggerFactory.getLogger(DicomFileSender.class);

    /**
     * A null port or empty host makes createSocket connect directly instead of through the proxy.
     */
    private final String proxyHost;
    private final Integer proxyPort;
    /**
     * Both stay empty unless given, and createCStoreSCUForSpecificImpl only sets them on the
     * association request when non-empty.
     */
    private final String implementationUid;
    private final String implementationNameAndVersion;

    public DicomFileSender(String proxyHost, Integer proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        implementationUid = "";
        implementationNameAndVersion = "";
    }

    public DicomFileSender(String proxyHost, Integer proxyPort, String implUid, String implNameAndVersion)
    {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        implementationUid = implUid;
        implementationNameAndVersion = implNameAndVersion;
    }


    /**
     * Loads the whole object before connecting, so a bad file fails before any network work; the
     * object is cleared even when the store throws.
     */
    public void send(String host, int port, String callingAE, String calledAE, String file) throws SCUException, DicomException, IOException, UnknownUIDException
    {
        DicomObject dicomObject = getDicomObject(file);
        try
        {
            executeCStoreCleanly(host, port, callingAE, calledAE, dicomObject);
        }
        finally {
            dicomObject.clear();
        }
    }

    public void send(String host, int port, String callingAE, String calledAE, Path path) throws IOException, DicomException, SCUException, UnknownUIDException
    {
        DicomObject dicomObject = getDicomObject(path.toFile().getAbsolutePath());
        try
        {
            executeCStoreCleanly(host, port, callingAE, calledAE, dicomObject);
        }
        finally {
            dicomObject.clear();
        }
    }

    /**
     * The caller owns the returned object and must clear it; the stream is closed before
     * returning.
     */
    DicomObject getDicomObject(String file) throws DicomException, IOException
    {
        try(FileInputStream inputStream = new FileInputStream(file))
        {
            DicomReader dcmReader = new CustomDicomReader();
            DicomObject dicomObject = dcmReader.read(inputStream, true);
            // The guard avoids building a full text dump of the object when debug output is off.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(DUMP_DICOM_FILE_LOGGING, dumpDicomObject(dicomObject));
            }
            return dicomObject;
        }
    }

    /**
     * On an IOException the dump so far is still returned, so the log may hold partial text.
     */
    private StringBuilder dumpDicomObject(DicomObject dicomObject)
    {
        DumpUtils dmpUtils = new DumpUtils(true,false);
        StringBuilder sb = new StringBuilder();
        try
        {
            dmpUtils.dump(dicomObject, sb);
        }
        catch (IOException e)
        {
            LOGGER.error("Failed to dump dicom object", e);
        }
        return sb;
    }

    /**
     * A single-pair association is opened, one C-STORE is sent, and the association is released;
     * the socket closes on exit whether or not any step throws.
     */
    void executeCStoreCleanly(String host, int port, String callingAE, String calledAE, DicomObject dicomObject) throws SCUException, IOException, DicomException, UnknownUIDException
    {
        try (Socket socket = createSocket(proxyHost, proxyPort, host, port))
        {
            SopClassAndTs data = getSopClassAndTS(dicomObject);

            AssociationIO associationIO = new AssociationIO(socket.getInputStream(), socket.getOutputStream());
            // get(0) cannot fail for lack of entries because getCStoreSCU throws when the peer
            // accepts no context.
            createCStoreSCUForSpecificImpl(associationIO, callingAE, calledAE,
                    Collections.singleton(new FileMeta(data.sopClassUID, data.transferSyntaxUID, null))).get(0).storeSCU.cstore(dicomObject, 0);
            release(associationIO);
        }
    }

    /**
     * The transfer syntax comes from file meta information, or the default below when none is
     * present; the SOP class prefers the dataset tag and falls back to the file meta
     * MediaStorageSOPClassUID.
     */
    private SopClassAndTs getSopClassAndTS(DicomObject dicomObject) throws UnknownUIDException, DicomException {
        TransferSyntaxUID transferSyntaxUid;
        if (dicomObject.getFileMetaInformation() != null && dicomObject.getFileMetaInformation().get(Tag.TransferSyntaxUID) != null) {
            transferSyntaxUid = (TransferSyntaxUID) UID.getUIDEntry(dicomObject.getFileMetaInformation().getString(Tag.TransferSyntaxUID, 0));
        } else {
            transferSyntaxUid = (TransferSyntaxUID) UID.getUIDEntry("1.2.840.10008.1.2"); //Implicit VR Little Endian
        }
        SOPClassUID sopClassUid;
        if (dicomObject.get(Tag.SOPClassUID) != null) {
            sopClassUid = (SOPClassUID) UID.getUIDEntry(dicomObject.getString(Tag.SOPClassUID, 0));
        } else {
            sopClassUid = (SOPClassUID) UID.getUIDEntry(dicomObject.getFileMetaInformation().getString(Tag.MediaStorageSOPClassUID, 0));
        }
        LOGGER.debug("Read file: SOPClassUID:{}, TransferSyntaxUID:{}", sopClassUid, transferSyntaxUid);
        return new SopClassAndTs(sopClassUid, transferSyntaxUid);
    }

    /**
     * Batch send over one association: header scan, negotiation, then per-file stores. Files whose
     * header cannot be parsed are reported to onFileFailed with a null object before any
     * negotiation.
     */
    public void send(String host, int port, String callingAE, String calledAE, Collection<Path> paths, BiConsumer<Path, DicomObject> onFileFailed, BiConsumer<Path, DicomObject> onFileSuccess,
                     BooleanSupplier terminated) throws IOException, DicomException, SCUException
    {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Files try to send {} to host: {}:{}, callingAE: {}, calledAE: {}", paths.size(), host, port, callingAE, calledAE);
        }

        try (Socket socket = createSocket(proxyHost, proxyPort, host, port))
        {
            List<FileMeta> metaList = new ArrayList<>();
            for (Path path : paths)
            {
                // Termination is polled before each header scan, so a long batch can stop early
                // without negotiating.
                if (terminated.getAsBoolean()) {
                    //Check for connection termination requested
                    return;
                }

                FileMeta meta = getDicomMeta(path);
                if (meta != null) {
                    metaList.add(meta);
                } else {
                    onFileFailed.accept(path, null);
                }
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Files collected to send {} to host: {}:{}, callingAE: {}, calledAE: {}", metaList.size(), host, port, callingAE, calledAE);
            }

            // Zero usable files ends the call here with SCUException; onFileFailed has already
            // been called for each rejected path.
            if (metaList.isEmpty()) {
                throw new SCUException("No acceptable files to send");
            }

            AssociationIO associationIO = new AssociationIO(socket.getInputStream(), socket.getOutputStream());
            List<CStoreSCUData> items = createCStoreSCUForSpecificImpl(associationIO, callingAE, calledAE, metaList);
            sendByMeta(metaList, items, onFileFailed, onFileSuccess, terminated);
            // items is non-empty whenever createCStoreSCUForSpecificImpl returns, since it throws
            // otherwise.
            if (!items.isEmpty()) {
                release(associationIO);
            }
        }
    }

    /**
     * metaList order decides the send order; a termination request returns at once, leaving the
     * remaining files without any callback.
     */
    private void sendByMeta(List<FileMeta> metaList, List<CStoreSCUData> items, BiConsumer<Path, DicomObject> onFileFailed, BiConsumer<Path, DicomObject> onFileSuccess, BooleanSupplier terminated) throws DicomException, IOException
    {
        for (FileMeta meta : metaList)
        {
            if (terminated.getAsBoolean()) {
                //Check for connection termination requested
                return;
            }

            // Linear search by key; for example a file with CT/Explicit LE matches only if that
            // exact pair was accepted, not just the SOP class.
            CStoreSCUData data = items.stream().
                    filter(item -> item.key.equals(new SopClassAndTs(meta.sopClassUID, meta.transferSyntaxUID))).
                    findFirst().orElse(null);

            // No match means the peer refused that pair's presentation context, so the file fails
            // without being read.
            if (data == null)
            {
                LOGGER.error("Failed to send: {}", meta);
                onFileFailed.accept(meta.path, null);
            }
            else
            {
                // A read failure here is reported for this file and the batch goes on.
                DicomObject dicomObject;
                try {
                    dicomObject = getDicomObject(meta.path.toFile().getAbsolutePath());
                } catch (Exception e) {
                    LOGGER.error("Failed to read: {}", meta.path, e);
                    onFileFailed.accept(meta.path, null);
                    continue;
                }

                // onFileSuccess and onFileFailed receive the object before the finally clears it,
                // so callbacks must finish with it before returning.
                try {
                    data.storeSCU.cstore(dicomObject, 0);
                    onFileSuccess.accept(meta.path, dicomObject);
                } catch (Exception e) {
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace(DUMP_DICOM_FILE_LOGGING, dumpDicomObject(dicomObject));
                    }
                    LOGGER.error("Failed to send: {}", data, e);
                    onFileFailed.accept(meta.path, dicomObject);
                }
                finally {
                    dicomObject.clear();
                }
            }
        }
    }

    /**
     * Returns null, after logging the partial object, when the SOP class or transfer syntax cannot
     * be resolved; I/O errors opening or reading the file still propagate.
     */
    private FileMeta getDicomMeta(Path path) throws DicomException, IOException
    {
        try (InputStream inputStream = Files.newInputStream(path))
        {
            // Flags live outside the listener so it can tell whether each of the two tags has
            // already been seen.
            AtomicBoolean sop = new AtomicBoolean(false);
            AtomicBoolean ts = new AtomicBoolean(false);

            DicomReader dcmReader = new CustomDicomReader();
            // Reads only the transfer syntax and SOP class tags, then stops
            dcmReader.addTagReadListener(event ->
            {
                // Trace: the first TransferSyntaxUID and the first MediaStorageSOPClassUID or
                // SOPClassUID each get read status 0; once both flags are set, the next tag still
                // at 1 stops the reader, so the rest of the file is skipped.
                int tag = event.getDataElement().getTag();
                int tagReadStatus = 1;
                try
                {
                    if (!ts.get() && tag == Tag.TransferSyntaxUID) {
                        ts.set(true);
                        tagReadStatus = 0;
                    }
                    if (!sop.get() && (tag == Tag.MediaStorageSOPClassUID || tag == Tag.SOPClassUID)) {
                        sop.set(true);
                        tagReadStatus = 0;
                    }
                } catch (Exception ex) {
                    //do not log
                }

                if (sop.get() && ts.get() && tagReadStatus != 0) {
                    event.setStopReading(true);
                    event.setDataReadStatus(1);
                } else {
                    event.setDataReadStatus(tagReadStatus);
                }
            });

            // Because MediaStorageSOPClassUID in file meta can satisfy the SOP flag, the dataset
            // SOPClassUID may never be read, and getSopClassAndTS then uses the file meta value.
            DicomObject dicomObject = dcmReader.read(inputStream, false);
            try {
                SopClassAndTs data = getSopClassAndTS(dicomObject);
                return new FileMeta(data.sopClassUID, data.transferSyntaxUID, path);
            } catch (Exception e) {
                LOGGER.error(DUMP_DICOM_FILE_LOGGING, dumpDicomObject(dicomObject));
                LOGGER.error("Failed to read: {}", path, e);
                return null;
            }
            finally {
                dicomObject.clear();
            }
        }
    }

    /**
     * The connect is blocking with no timeout set here.
     */
    private Socket createSocket(String proxyHost, Integer proxyPort, String host, int port) throws IOException
    {
        Socket socket;

        if (StringUtils.isEmpty(proxyHost) || proxyPort == null)
        {
            socket = new Socket(host, port);
        }
        else
        {
            // With a proxy the socket is created unconnected and the connect goes through the
            // SOCKS proxy to the destination.
            SocketAddress proxyAddress = new InetSocketAddress(proxyHost, proxyPort);
            Proxy proxy = new Proxy(Proxy.Type.SOCKS, proxyAddress);
            socket = new Socket(proxy);
            InetSocketAddress dest = new InetSocketAddress(host, port);
            socket.connect(dest);
        }
        return socket;
    }

    /**
     * Adds one presentation context per distinct SOP class/transfer syntax pair, each offering
     * only that one syntax. IDs are odd as DICOM requires, starting at 1 and rising by 2, so three
     * metas with two distinct pairs get IDs 1 and 3.
     */
    void addMetaToRequest(Request request, Collection<FileMeta> metas) throws SCUException
    {
        int i=1;
        Set<SopClassAndTs> seen = new LinkedHashSet<>();
        for (FileMeta meta : metas)
        {
            SopClassAndTs key = new SopClassAndTs(meta.sopClassUID, meta.transferSyntaxUID);
            // Duplicates are skipped so the IDs given here line up with those counted in
            // getCStoreSCU, which walks the same collection in the same order.
            if (!seen.add(key)) {
                continue;
            }
            try {
                request.addPresentationContext(i, meta.sopClassUID.getConstant(),
                        new int[]{meta.transferSyntaxUID.getConstant()});
                LOGGER.trace("addPresentationContext {} from meta: {}", i, meta);
                i += 2;
            } catch (IllegalValueException e) {
                LOGGER.error("IllegalValueException while adding presentation context: {}", meta, e);
            }
        }
        // i stays 1 only when no context was added, for example when every pair threw
        // IllegalValueException.
        if (i<2) {
            throw new SCUException("IllegalValueException while adding presentation context");
        }
    }


    /**
     * Recomputes each pair's presentation context ID exactly as addMetaToRequest assigned it and
     * builds a CStoreSCU only where ResponsePolicy reports result 0 for that pair.
     */
    private List<CStoreSCUData> getCStoreSCU(Collection<FileMeta> metas, AssociationIO associationIO,
                                             Request request, Acknowledge acknowledge) throws SCUException
    {
        List<CStoreSCUData> results = new ArrayList<>();
        Set<SopClassAndTs> seen = new LinkedHashSet<>();
        int i = 1;
        for (FileMeta meta : metas)
        {
            SopClassAndTs key = new SopClassAndTs(meta.sopClassUID, meta.transferSyntaxUID);
            if (!seen.add(key)) {
                continue;
            }
            try {
                if (ResponsePolicy.getResultForAbstractSyntax(request, acknowledge, meta.sopClassUID.getConstant(), meta.transferSyntaxUID.getConstant()) == 0) {
                    results.add(new CStoreSCUData(key, new CStoreSCU(associationIO, i, meta.sopClassUID)));
                }
                // The ID advances for refused pairs too, keeping later IDs in step with the
                // request.
                i += 2;
            } catch (IllegalValueException e) {
                log.error("IllegalValueException while calling getResultForAbstractSyntax", e);
            }
        }
        // Some contexts may be refused; it is an error only when none was accepted.
        if (results.isEmpty()) {
            throw new SCUException("association acknowledge received but presentation context not accepted");
        }
        return results;
    }

    /**
     * Writes the A-ASSOCIATE request, reads one reply PDU, and returns SCUs for accepted contexts;
     * any reply other than an accept ends in SCUException, and the caller's try closes the socket.
     */
    private List<CStoreSCUData> createCStoreSCUForSpecificImpl(AssociationIO associationIO,
                                                               String callingAE, String calledAE, Collection<FileMeta> metas)
            throws SCUException, IOException
    {
        Request request = new Request();
        request.setCalledTitle(calledAE);
        request.setCallingTitle(callingAE);
        if (!implementationUid.isEmpty()) {
            request.setImplementationClassUID(implementationUid);
        }
        if (!implementationNameAndVersion.isEmpty()) {
            request.setImplementationVersionName(implementationNameAndVersion);
        }
        addMetaToRequest(request, metas);
        // Maximum PDU size offered in the request is fixed at 32768 bytes.
        request.setMaxPduSize(32768);
        log.debug(request);
        try {
            associationIO.write(request);
        } catch (DicomException e) {
            log.error("DicomException while writing Association Request", e);
            throw new SCUException("DicomException while writing Association Request");
        }

        ULServiceMessage ulServiceMessage;
        try {
            ulServiceMessage = associationIO.read();
        } catch (DicomException e) {
            log.error("DicomException while reading Association Response", e);
            throw new SCUException("DicomException while writing Association Response", e);
        }
        log.debug(ulServiceMessage);
        // Only an associate accept continues; reject, abort, and any other PDU type are logged and
        // raised with the message text.
        switch (ulServiceMessage.getMessageType()) {
            case ULServiceMessage.A_ASSOCIATE_AC -> {
                return getCStoreSCU(metas, associationIO, request, (Acknowledge) ulServiceMessage);
            }
            case ULServiceMessage.A_ASSOCIATE_RJ -> {
                log.error("association reject received: " + ulServiceMessage);
                throw new SCUException("association reject received: " + ulServiceMessage);
            }
            case ULServiceMessage.A_ABORT -> {
                log.error("abort received: " + ulServiceMessage);
                throw new SCUException("abort received: " + ulServiceMessage);
            }
            default -> {
                log.error("unexpected pdu received: " + ulServiceMessage);
                throw new SCUException("unexpected pdu received: " + ulServiceMessage);
            }
        }
    }
}
