/*
 * Represents a C-STORE item whose SOP class, instance UID and transfer syntax are read lazily from
 * the file meta information at the head of a supplied stream. The first call to any of the status
 * or UID getters runs checkInitialized, which parses the preamble and meta information once and
 * records a failure as a status instead of throwing. The stream itself is handed out through
 * getInputStream, and readDicomObject is refused.
 */
package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.Tag;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link CStoreItemRequest} reading the DICOM object from a stream file
 * supplied as an input stream.
 */
public class StreamedFileCStoreItemRequest extends AbstractCStoreItemRequest implements DeferredCStoreItemRequest {

    private InputStream inputStream;

    /**
     * Stays -1 until setSize is called; nothing here derives it from the stream.
     */
    private long size = -1L;

    /**
     * Set in a finally block, so a failed parse is not retried; later getters return whatever
     * fields and status that first attempt left.
     */
    private volatile boolean initialized = false;

    /**
     * Creates a CStoreItemRequest from a stream file input stream.
     */
    public StreamedFileCStoreItemRequest(InputStream inputStream) {
        // The string form of the stream is passed on; concatenation gives "null" instead of
        // throwing for a null stream.
        super(null, null, null, "" + inputStream);
        this.inputStream = inputStream;
    }

    public DicomObject readDicomObject() throws DicomException, IOException {
        throw new UnsupportedOperationException(
                "Implementations of DeferredCStoreItemRequest do not support readDicomObject");
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public CStoreItemRequest.Status getStatus() {
        checkInitialized();
        return super.getStatus();
    }

    public String getSopClass() {
        checkInitialized();
        return super.getSopClass();
    }

    public String getSopInstanceUID() {
        checkInitialized();
        return super.getSopInstanceUID();
    }

    public String getTransferSyntax() {
        checkInitialized();
        return super.getTransferSyntax();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The reads advance the shared stream, so the first getter call moves it past the meta
     * information. Each attribute must have at least one value. The first missing one stops the
     * parse and leaves it and the later fields unset, with status NODICOM, while an I/O error
     * gives status EXCEPTION.
     */
    private void checkInitialized() {
        if (initialized)
            return;
        try {
            DicomReader.readPreamble(inputStream);
            DicomObject filemetainfo = DicomReader
                    .readFileMetaInformation(inputStream);
            if (filemetainfo.getSize(Tag.TransferSyntaxUID) <= 0) {
                throw new DicomException(
                        "Transfer Syntax missing in file meta information");
            }
            transferSyntax = filemetainfo.getString(Tag.TransferSyntaxUID, 0);
            if (filemetainfo.getSize(Tag.MediaStorageSOPClassUID) <= 0) {
                throw new DicomException(
                        "SOP Class UID missing in file meta information");
            }
            sopClass = filemetainfo.getString(Tag.MediaStorageSOPClassUID, 0);
            if (filemetainfo.getSize(Tag.MediaStorageSOPInstanceUID) <= 0) {
                throw new DicomException(
                        "SOP Instance UID missing in file meta information");
            }
            sopInstanceUID = filemetainfo.getString(Tag.MediaStorageSOPInstanceUID, 0);
        } catch (DicomException ex) {
            setThrowable(ex);
            setStatus(NODICOM);
        } catch (IOException ex) {
            setThrowable(ex);
            setStatus(EXCEPTION);
        } finally {
            initialized = true;
        }
    }
}
