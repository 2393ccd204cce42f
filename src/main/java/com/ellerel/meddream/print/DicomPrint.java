/*
 * Runs a DICOM print job over the association opened by DicomConnection. It negotiates the print
 * management meta SOP class and, optionally, the annotation box class. It then creates a film
 * session and, for each page, a film box, fills that box's image and annotation boxes with N-SET,
 * prints with N-ACTION and deletes what it created. The constructor chooses between the color and
 * grayscale classes and image sequence. Every DIMSE response passes through dimseRSPHandler, which
 * logs warning statuses, turns other non-success statuses into DicomPrintException using the two
 * status tables, and stops once the thread is interrupted.
 */
package com.ellerel.meddream.print;

import com.ellerel.meddream.print.model.AnnotationData;
import com.ellerel.meddream.print.model.DeviceOptions;
import com.ellerel.meddream.print.model.PrintFilmParameters;
import com.ellerel.meddream.print.model.PrintPageData;
import com.ellerel.meddream.print.model.PrintSessionParameters;
import com.ellerel.meddream.print.model.UidAttributes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.DimseRSP;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.PresentationContext;
import org.dcm4che3.util.UIDUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DicomPrint extends DicomConnection {

    private static final Logger LOG = LoggerFactory.getLogger(DicomPrint.class);
    /**
     * Status-to-message tables; a status missing from a table is reported by its hex code, see
     * getMessage.
     */
    private static final Map<Integer, String> messagesErrors = new HashMap<>();
    private static final Map<Integer, String> messagesWarn = new HashMap<>();

    /**
     * Meta SOP class UID under which every print request is sent.
     */
    private final String printManagementSOPClass;
    private final String basicImageBoxSOPClass;
    /**
     * Tag of the image sequence placed in each image box N-SET.
     */
    private final int basicImageSequence;
    /**
     * Set by checkContext from the accepted presentation contexts and read by printImages.
     */
    private final AtomicBoolean canPrintImages = new AtomicBoolean(false);
    private final AtomicBoolean canSendAnnotation = new AtomicBoolean(false);

    static {
        messagesErrors.put(0xC600, "Failed: Film Session SOP Instance hierarchy does not contain Film Box SOP Instances");
        messagesErrors.put(0xC601, "Failed: Unable to create Print Job SOP Instance; print queue is full");
        messagesErrors.put(0xC603, "Failed: Image size is larger than image box size");
        messagesErrors.put(0xC604, "Image position collision: multiple images are assigned to a single image position.");
        messagesErrors.put(0xC605, "Failed: Insufficient memory in printer to store the image");
        messagesErrors.put(0xC613, "Failed: Combined Print Image size is larger than the Image Box size");
        messagesErrors.put(0xC616, "Failed: There is an existing Film Box that has not been printed and N-ACTION at the Film Session level is not supported. A new Film Box will not be created when a previous Film Box has not been printed.");
        messagesErrors.put(0x0106, "Invalid attribute value");
        messagesErrors.put(0x0213, "Resource limitation");
        messagesErrors.put(0x0120, "Missing one or more mandatory attributes");
        messagesErrors.put(0x0117, "Invalid object instance");
        messagesErrors.put(0x0110, "Processing failure");
        messagesErrors.put(0x0105, "No such/unsupported attribute");
        messagesErrors.put(0x0111, "Duplicate SOP Instance");
        messagesWarn.put(0xB600, "Memory allocation not supported");
        messagesWarn.put(0xB601, "Film session printing (collation) is not supported");
        messagesWarn.put(0xB602, "Film Session SOP Instance hierarchy does not contain Image Box SOP Instances (empty page)");
        messagesWarn.put(0xB604, "Image size larger than image box size, the image has been demagnified.");
        messagesWarn.put(0xB605, "Requested Min Density or Max Density outside of printer's operating range. The printer will use its respective minimum or maximum density value instead.");
        messagesWarn.put(0xB609, "Image size is larger than the Image Box size. The Image has been cropped to fit.");
        messagesWarn.put(0xB60A, "Image size or Combined Print Image size is larger than the Image Box size. The Image or Combined Print Image has been decimated to fit.");
        messagesWarn.put(0xB603, "Film Box SOP Instance hierarchy does not contain Image Box SOP Instances (empty page).");
    }

    /**
     * The three values are chosen together, so the image box class and image sequence always match
     * the negotiated meta class.
     */
    public DicomPrint(boolean colorPrint, String storeScuAet, DeviceOptions deviceOptions) {
        super(storeScuAet, deviceOptions);
        if (colorPrint) {
            this.printManagementSOPClass = "1.2.840.10008.5.1.1.18";
            basicImageSequence = Tag.BasicColorImageSequence;//0x20200111
            basicImageBoxSOPClass = "1.2.840.10008.5.1.1.4.1";
        } else {
            this.printManagementSOPClass = "1.2.840.10008.5.1.1.9";
            basicImageSequence = Tag.BasicGrayscaleImageSequence;//0x20200110
            basicImageBoxSOPClass = "1.2.840.10008.5.1.1.4";
        }
    }

    /**
     * Compares each accepted context in the A-ASSOCIATE-AC with the ID this side proposed for the
     * print meta class and, when annotation printing is allowed, for the annotation box class. For
     * example, if contexts 1 and 2 are proposed and only 1 is accepted, images can be printed but
     * annotations are skipped.
     */
    private void checkContext() {
        List<PresentationContext> contexts = association.getAAssociateRQ().getPresentationContexts();
        association.getAAssociateAC().getPresentationContexts().forEach(item -> {
            if (item.isAccepted()) {
                if (Objects.equals(item.getPCID(), getPcId(contexts, printManagementSOPClass))) {
                    canPrintImages.set(true);
                }
                if (deviceOptions.isAllowAnnotationPrint() && Objects.equals(item.getPCID(), getPcId(contexts, "1.2.840.10008.5.1.1.15"))) {
                    canSendAnnotation.set(true);
                }
            }
        });
    }

    /**
     * Runs the whole job on a new association: negotiate, N-CREATE the film session, then for each
     * page N-CREATE a film box, N-SET its image boxes and annotations, and print. A failed connect
     * throws from createConnection, while an association that is not active ends the method
     * without printing.
     */
    public void printImages(PrintSessionParameters sessionParameters, List<PrintPageData> printPageData) throws IOException, InterruptedException {

        List<PresentationContext> contexts = new ArrayList<>(1);
        // checkContext later finds IDs 1 and 2 by abstract syntax; both contexts offer the single
        // transfer syntax chosen in DicomConnection.
        contexts.add(new PresentationContext(1, printManagementSOPClass, ts));
        if (deviceOptions.isAllowAnnotationPrint()) {
            contexts.add(new PresentationContext(2, "1.2.840.10008.5.1.1.15", ts));
        }
        createConnection(contexts);
        if (!isActive()) {
            return;
        }
        checkContext();

        // Without an accepted print meta class context no request can be sent, so the job fails
        // before any film session is created.
        if (!canPrintImages.get()) {
            LOG.error("Printing images is not allowed for SOP Class {}, device {}", printManagementSOPClass, deviceOptions);
            throw new DicomPrintException("Failed to print. No presentation contexts were accepted by the printer");
        }

        UidAttributes filmSession = getSessionAttributes(sessionParameters);
        try {
            dimseRSPHandler(association.ncreate(printManagementSOPClass, "1.2.840.10008.5.1.1.1", filmSession.iuid(), filmSession.attributes(), ts));

            // Session-level printing is used only when the device supports it and there are at
            // least two pages; for example, a single page is always printed through its film box.
            boolean printAllSession = deviceOptions.isSupportedSessionPrinting() && printPageData.size() > 1;
            for (PrintPageData data : printPageData) {
                UidAttributes filmBox = getFilmAttributes(data.printFilmParameters(), filmSession);
                DimseRSP ncreateFilmBoxRSP = association.ncreate(printManagementSOPClass, "1.2.840.10008.5.1.1.2", filmBox.iuid(), filmBox.attributes(), ts);
                dimseRSPHandler(ncreateFilmBoxRSP);
                ncreateFilmBoxRSP.next();
                // This N-CREATE response dataset carries the referenced image box and annotation
                // box instance UIDs that sendImages and sendAnnotation use.
                Attributes returnedData = ncreateFilmBoxRSP.getDataset();

                sendImages(returnedData, data.images());

                // Annotations are sent only when device options allow them, the page has one and
                // the context was accepted; otherwise the refusal is logged and the page still
                // prints.
                if (deviceOptions.isAllowAnnotationPrint() && data.annotation() != null && !data.annotation().isEmpty()) {
                    if (canSendAnnotation.get()) {
                        sendAnnotation(returnedData, data.annotation());
                    } else if (LOG.isErrorEnabled()) {
                        LOG.error("Printing annotations is not allowed {} for SOP Class {}, device {}", data.annotation(), "1.2.840.10008.5.1.1.15", deviceOptions);
                    }
                }

                // without session-level printing, each film box is printed with N-ACTION and then deleted
                if (!printAllSession) {
                    dimseRSPHandler(association.naction(printManagementSOPClass, "1.2.840.10008.5.1.1.2", filmBox.iuid(), 1, null, ts));
                    association.ndelete(printManagementSOPClass, "1.2.840.10008.5.1.1.2", filmBox.iuid());
                }
            }

            // If printAllSession is true, we can print the entire session with a single call N-ACTION at the session level
            if (printAllSession) {
                // One N-ACTION on the film session prints all film boxes created above.
                dimseRSPHandler(association.naction(printManagementSOPClass, "1.2.840.10008.5.1.1.1", filmSession.iuid(), 1, null, ts));
            }

            // The film session is deleted in both modes before the association is closed.
            association.ndelete(printManagementSOPClass, "1.2.840.10008.5.1.1.1", filmSession.iuid());
        } finally {
            // Also runs when a status check throws, so the association is ended after any failure
            // inside the try.
            closeAssociation();
        }
    }

    /**
     * Copies only the non-null session options into a new dataset, with enum-typed options written
     * as name strings. It pairs the dataset with a newly generated instance UID, which printImages
     * uses for the film session N-CREATE, N-ACTION and N-DELETE.
     */
    private UidAttributes getSessionAttributes(PrintSessionParameters printOptions) {
        final Attributes filmSessionAttrs = new Attributes();
        setTagNonNull(printOptions.getNumOfCopies(), v -> filmSessionAttrs.setInt(Tag.NumberOfCopies, VR.IS, v));
        setTagNonNull(printOptions.getPriority(), v -> filmSessionAttrs.setString(Tag.PrintPriority, VR.CS, v.name()));
        setTagNonNull(printOptions.getMediumType(), v -> filmSessionAttrs.setString(Tag.MediumType, VR.CS, v.getName()));
        setTagNonNull(printOptions.getFilmDestination(), v -> filmSessionAttrs.setString(Tag.FilmDestination, VR.CS, v.name()));
        setTagNonNull(printOptions.getFilmSessionLabel(), v -> filmSessionAttrs.setString(Tag.FilmSessionLabel, VR.LO, v));
        setTagNonNull(printOptions.getMemoryAllocation(), v -> filmSessionAttrs.setInt(Tag.MemoryAllocation, VR.IS, v));
        setTagNonNull(printOptions.getOwnerId(), v -> filmSessionAttrs.setString(Tag.OwnerID, VR.SH, v));

        return new UidAttributes(UIDUtils.createUID(), filmSessionAttrs);
    }

    /**
     * The display format is always set, and the film session is referenced by its class UID and by
     * the instance UID from getSessionAttributes. Other options are added only when non-null, and
     * each film box gets a newly generated instance UID.
     */
    private UidAttributes getFilmAttributes(PrintFilmParameters filmParameters, UidAttributes filmSession) {
        final Attributes filmBoxAttrs = new Attributes();
        filmBoxAttrs.setString(Tag.ImageDisplayFormat, VR.ST, filmParameters.getImageDisplayFormatValue());
        Attributes filmSessionSequenceObject = new Attributes();
        filmSessionSequenceObject.setString(Tag.ReferencedSOPClassUID, VR.UI, "1.2.840.10008.5.1.1.1");
        filmSessionSequenceObject.setString(Tag.ReferencedSOPInstanceUID, VR.UI, filmSession.iuid());
        filmBoxAttrs.ensureSequence(Tag.ReferencedFilmSessionSequence, 1).add(filmSessionSequenceObject);

        setTagNonNull(filmParameters.getFilmOrientation(), v -> filmBoxAttrs.setString(Tag.FilmOrientation, VR.CS, v.name()));
        setTagNonNull(filmParameters.getFilmSizeId(), v -> filmBoxAttrs.setString(Tag.FilmSizeID, VR.CS, v.getName()));
        setTagNonNull(filmParameters.getMagnificationType(), v -> filmBoxAttrs.setString(Tag.MagnificationType, VR.CS, v.name()));
        setTagNonNull(filmParameters.getSmoothingType(), v -> filmBoxAttrs.setString(Tag.SmoothingType, VR.CS, v));
        setTagNonNull(filmParameters.getBorderDensity(), v -> filmBoxAttrs.setString(Tag.BorderDensity, VR.CS, v.name()));
        setTagNonNull(filmParameters.getEmptyImageDensity(), v -> filmBoxAttrs.setString(Tag.EmptyImageDensity, VR.CS, v.name()));
        setTagNonNull(filmParameters.getMinDensity(), v -> filmBoxAttrs.setInt(Tag.MinDensity, VR.US, v));
        setTagNonNull(filmParameters.getMaxDensity(), v -> filmBoxAttrs.setInt(Tag.MaxDensity, VR.US, v));
        setTagNonNull(filmParameters.getTrim(), v -> filmBoxAttrs.setString(Tag.Trim, VR.CS, v.name()));
        setTagNonNull(filmParameters.getRequestedResolutionID(), v -> filmBoxAttrs.setString(Tag.RequestedResolutionID, VR.CS, v.name()));

        return new UidAttributes(UIDUtils.createUID(), filmBoxAttrs);
    }

    /**
     * Skips null values so absent options leave no attribute in the dataset.
     */
    private <T> void setTagNonNull(T value, Consumer<T> setter) {
        if (value != null) {
            setter.accept(value);
        }
    }

    /**
     * Fills image boxes in order: image i goes to position i+1 and to the i-th referenced image
     * box UID from the film box response. Only the smaller count is used. For example, 6 images on
     * a 4-box layout sends the first 4, and 2 images on 4 boxes leaves boxes 3 and 4 unset.
     */
    private void sendImages(Attributes returnedData, List<Supplier<Attributes>> images) throws IOException, InterruptedException {
        Sequence sqImages = returnedData.getSequence(Tag.ReferencedImageBoxSequence);
        // A film box response with no image boxes leaves nothing to fill, so the job fails here.
        if (sqImages.isEmpty()) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Received empty referenced image box sequence: {}", returnedData.toString(1000, 1000));
            }
            throw new DicomPrintException("Failed to print. Received empty image box sequence");
        }
        int count = Math.min(images.size(), sqImages.size());
        for (int i = 0; i < count; i++) {
            // The supplier is called once per box, so each image dataset is built only when its
            // box is filled.
            Attributes dicomImage = images.get(i).get();
            Attributes imageBoxAttrs = new Attributes();
            imageBoxAttrs.setInt(Tag.ImageBoxPosition, VR.US, i + 1);
            imageBoxAttrs.ensureSequence(basicImageSequence, 1).add(dicomImage);
            dimseRSPHandler(association.nset(printManagementSOPClass, basicImageBoxSOPClass, sqImages.get(i).getString(Tag.ReferencedSOPInstanceUID), imageBoxAttrs, ts));
            dicomImage.clear();
        }
    }

    /**
     * Sets the same position and text on every annotation box the printer created for this film
     * box, and sends nothing when the response lacks that sequence. The annotation box class UID
     * is used both to select the separately negotiated context and as the requested class.
     */
    private void sendAnnotation(Attributes returnedData, AnnotationData annotation) throws IOException, InterruptedException {
        if (returnedData.contains(Tag.ReferencedBasicAnnotationBoxSequence)) {
            Sequence sqAnnotations = returnedData.getSequence(Tag.ReferencedBasicAnnotationBoxSequence);
            for (Attributes annotationBoxSequenceItem : sqAnnotations) {
                Attributes annotationBoxAttrs = new Attributes();
                annotationBoxAttrs.setInt(Tag.AnnotationPosition, VR.US, annotation.getPosition());
                annotationBoxAttrs.setString(Tag.TextString, VR.LO, annotation.getAnnotationText());
                dimseRSPHandler(association.nset("1.2.840.10008.5.1.1.15", "1.2.840.10008.5.1.1.15", annotationBoxSequenceItem.getString(Tag.ReferencedSOPInstanceUID), annotationBoxAttrs, ts));
            }
        }
    }

    /**
     * Waits for the next response and reads its Status; a missing Status reads as 0 and counts as
     * success. For example, 0xB604 only logs a warning, 0xC603 throws with its table message, and
     * an unlisted 0xA700 throws with the message a700.
     */
    private void dimseRSPHandler(DimseRSP response) throws IOException, InterruptedException {
        response.next();
        Attributes command = response.getCommand();
        int status = command.getInt(Tag.Status, 0);
        String statusHex = Integer.toHexString(status);

        // These two literal codes are treated as warnings although neither table lists them, so
        // their log text is just the hex code.
        if (status == 0x0116 || status == 0x0107 || messagesWarn.containsKey(status)) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("DICOM Print response warning status: {},{},\ncommand: {}", statusHex, getMessage(messagesWarn, status), command.toString(1000, 1000));
            }
        } else if (status != Status.Success) {
            String message = getMessage(messagesErrors, status);
            if (LOG.isErrorEnabled()) {
                LOG.error("DICOM Print error response status: {},{},\ncommand: {}", statusHex, message, command.toString(1000, 1000));
            }
            throw new DicomPrintException("Failed to print. DICOM response status " + statusHex + ":" + message);
        }

        // Checked after every handled response, so an interrupt of the printing thread, including
        // one restored by waitForRSP, stops the job at the next DIMSE step.
        if (Thread.currentThread().isInterrupted()) {
            throw new DicomPrintException("DICOM print thread interrupted");
        }
    }

    /**
     * Returns the table text, or the lowercase hex code without a 0x prefix; for example, 0x0212
     * gives 212.
     */
    private String getMessage(Map<Integer, String> messages, int status) {
        return messages.getOrDefault(status, Integer.toHexString(status));
    }
}
