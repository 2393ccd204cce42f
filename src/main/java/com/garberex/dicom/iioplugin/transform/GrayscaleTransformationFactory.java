/*
 * Builds and runs a grayscale pipeline for DICOM images. addTransformations reads a
 * DicomImageObject and, only for MONOCHROME1 or MONOCHROME2 data, stores a modality step, a VOI
 * step and an optional MONOCHROME1 step on the RenderableImage. applyTransformations later passes
 * the image's GrayscaleIndex through the stored steps in that fixed order and writes the result
 * back. A creator returns null when its step does not apply, and null steps are skipped when
 * applying. The VOI creator may also reset the index's pixel range, so addTransformations must run
 * before applyTransformations.
 */
package com.garberex.dicom.iioplugin.transform;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.data.LUT;
import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.transform.impl.AutoWindowTransformation;
import com.garberex.dicom.iioplugin.transform.impl.ModalityLutLookupTransformation;
import com.garberex.dicom.iioplugin.transform.impl.ModalityLutRescaleTransformation;
import com.garberex.dicom.iioplugin.transform.impl.Monochrome1Transformation;
import com.garberex.dicom.iioplugin.transform.impl.VoiLutLookupTransformation;
import com.garberex.dicom.iioplugin.transform.impl.VoiLutWindowTransformation;
import com.garberex.log.JdtLogger;

/**
 * 
 * 
 * Utility class for constructing chain of GrayscaleTransformations,modelled
 * after the behaviour indicated in the DICOM Standard. A chain consists of a
 * ModalityLUT transformation, a VOI transformation and a Monochrome1
 * transformations
 * 
 */
public class GrayscaleTransformationFactory {

    private static JdtLogger log = Jdt.getJdtLoggerFactory()
            .getJdtLogger(GrayscaleTransformationFactory.class);

    /**
     * Any other photometric interpretation leaves the image's transformation slots untouched; a
     * DicomException whose type is 1, raised while reading a LUT, propagates out of here.
     */
    public static void addTransformations(RenderableImage renderableImage,
            DicomImageObject dicomImageObject) throws DicomException {

        // initialize transformations based on the information present in the
        // DicomImageObject.
        if (dicomImageObject.getPhotometricInterpretation() == PhotometricInterpretation.MONOCHROME1
                || dicomImageObject.getPhotometricInterpretation() == PhotometricInterpretation.MONOCHROME2) {

            renderableImage
                    .setModalityLutTransformation(createModalityLutTransformation(dicomImageObject));

            // The image is passed in because the VOI creator may rewrite its pixel range and
            // because an auto-window step is built from it.
            renderableImage
                    .setVoiLutTransformation(createVoiLutTransformation(
                            renderableImage, dicomImageObject));

            renderableImage
                    .setMonochrome1Transformation(createMonochrome1Transformation(dicomImageObject));
        }

    }

    /**
     * Apply the transformations present in the renderableImage's chain.
     * 
     * @param renderableImage
     *            image with transformations to be applied
     * @param autoWindowLevel
     *            flag to apply an AutoWindowTransformation if no
     *            transformation was found in the DicomImageObject
     * @return RenderableImage with grayscalevalues transformed
     */
    public static RenderableImage applyTransformations(
            RenderableImage renderableImage, boolean autoWindowLevel) {
        // No copy is made: the argument is updated in place and returned.
        RenderableImage result = renderableImage;
        GrayscaleIndex grayscaleIndex = renderableImage.getGrayscaleIndex();

        // apply transformations
        if (result.getModalityLutTransformation() != null) {
            log.info("apply "
                    + result.getModalityLutTransformation().getClass().getName()
                    + " ...");
            // Each step consumes the index produced by the previous one, so changing the order of
            // these blocks changes the output.
            grayscaleIndex = result.getModalityLutTransformation().transform(
                    grayscaleIndex);
        }

        if (result.getVoiLutTransformation() != null) {
            // An AutoWindowTransformation runs only when autoWindowLevel is true, while window and
            // VOI LUT steps always run. With the flag false and no window attributes, the modality
            // output goes straight to the MONOCHROME1 step.
            if (!autoWindowLevel
                    && result.getVoiLutTransformation() instanceof AutoWindowTransformation) {
                log
                        .info("skipping "
                                + result.getVoiLutTransformation().getClass()
                                        .getName() + " ...");
            } else {
                log.info("apply "
                        + result.getVoiLutTransformation().getClass().getName()
                        + " ...");
                grayscaleIndex = result.getVoiLutTransformation().transform(
                        grayscaleIndex);
            }
        }

        // The MONOCHROME1 step runs last and is only present for MONOCHROME1 images.
        if (result.getMonochrome1Transformation() != null) {
            log.info("apply "
                    + result.getMonochrome1Transformation().getClass()
                            .getName() + " ...");
            grayscaleIndex = result.getMonochrome1Transformation().transform(
                    grayscaleIndex);
        }

        // set grayscaleindex available in renderableimage resulting from
        // applied transformations
        result.setGrayscaleIndex(grayscaleIndex);

        return result;

    }

    // creates the Monochrome1 transformation if required.
    private static GrayscaleTransformation createMonochrome1Transformation(
            DicomImageObject dicomImageObject) throws DicomException {
        // MONOCHROME2 gets no step here, so its values are not inverted.
        if (dicomImageObject.getPhotometricInterpretation() == PhotometricInterpretation.MONOCHROME1) {
            return new Monochrome1Transformation();
        }

        return null;
    }

    // creates a ModalityLUT transformation based on the information found in
    // the DicomObject
    private static GrayscaleTransformation createModalityLutTransformation(
            DicomImageObject dicomImageObject) throws DicomException {

        /*
         * if present, first disregard the ModalityLUTSequence and construct the
         * transformation based on RescaleSlope and RescaleIntercept
         */
        try {
            // An exception from these getters is logged and returns null, so the
            // ModalityLUTSequence is then not tried either.
            Double rescaleSlope = dicomImageObject.getRescaleSlope();
            Double rescaleIntercept = dicomImageObject.getRescaleIntercept();

            if (rescaleSlope != null && rescaleIntercept != null) {
                String modality = dicomImageObject.getModality();

                // For MR, XA, XRF and PT the rescale pair builds no modality step. Returning null
                // here also skips the LUT sequence. The VOI creator instead converts the window
                // values of these modalities back into stored-pixel units.
                if ("MR".equals(modality) || "XA".equals(modality)
                        || "XRF".equals(modality) || "PT".equals(modality)) {
                    log
                            .info("ignoring rescale slope/intercept for modality "
                                    + modality);
                    return null;
                }

                // Both values must be present; if only one is set, control falls through to the
                // LUT sequence.
                return new ModalityLutRescaleTransformation(rescaleSlope,
                        rescaleIntercept);
            }
        } catch (Exception e) {
            log.warn("Error while constructing ModalityLUT transformation", e);
            return null;
        }

        /*
         * else based it on the ModalityLUTSequence
         */
        LUT lut = null;
        try {
            lut = dicomImageObject.getModalityLUT();
        } catch (Exception x) {
            // A DicomException of type 1 is rethrown to the caller. Any other failure is logged,
            // and no modality step is built.
            if (x instanceof DicomException
                    && ((DicomException) x).getType() == 1) {
                throw x;
            } else
                log.warn("Error while constructing ModalityLUT transformation",
                        x);
            return null;
        }

        // A null LUT means neither rescale nor sequence data exists, so no modality step is built.
        if (lut != null) {
            return new ModalityLutLookupTransformation(lut);
        } else {
            return null;
        }

    }

    // creates a VoiLUT transformation based on the information found in
    // the
    // DicomObject or based on the actual values of the pixelset
    private static GrayscaleTransformation createVoiLutTransformation(
            RenderableImage renderableImage, DicomImageObject dicomImageObject)
            throws DicomException {

        // if present, determine window center and width based from the
        // WindowCenter and WindowWidth attributes
        try {
            Double center = dicomImageObject.getWindowCenter();
            Double width = dicomImageObject.getWindowWidth();
            // Center and width are used only as a pair. A missing value falls through to the VOI
            // LUT sequence.
            if (center != null && width != null) {
                String modality = dicomImageObject.getModality();

                // These are the modalities whose rescale values the modality creator ignores. The
                // window is moved back to stored-pixel units because no rescale step will run
                // first.
                if ("MR".equals(modality) || "XA".equals(modality)
                        || "XRF".equals(modality) || "PT".equals(modality)) {
                    Double rescaleSlope = dicomImageObject.getRescaleSlope();
                    Double rescaleIntercept = dicomImageObject
                            .getRescaleIntercept();
                    if (rescaleSlope != null && rescaleIntercept != null) {
                        // Example: with slope 2, intercept -1024, center 40 and width 400, the
                        // width becomes 200 and the center becomes (40 + 1024) / 2 = 532.
                        width = width / rescaleSlope;
                        center = (center - rescaleIntercept) / rescaleSlope;

                        // adjust available pixelrange
                        int[] pixelValues = renderableImage.getGrayscaleIndex()
                                .getGrayscaleValues();
                        // The range is built from the first and last grayscale values passed back
                        // through reverseApplySlopeAndIntercept. An empty value array throws here;
                        // the catch below logs it, and control falls through to the VOI LUT
                        // sequence.
                        GrayscaleIndex.PixelRange pixelRange = new GrayscaleIndex.PixelRange(
                                ModalityLutRescaleTransformation
                                        .reverseApplySlopeAndIntercept(
                                                pixelValues[0], rescaleSlope,
                                                rescaleIntercept),
                                ModalityLutRescaleTransformation
                                        .reverseApplySlopeAndIntercept(
                                                pixelValues[pixelValues.length - 1],
                                                rescaleSlope, rescaleIntercept));

                        // This is a side effect on the image's index that happens at build time,
                        // before any transformation is applied.
                        renderableImage.getGrayscaleIndex().setPixelRange(
                                pixelRange);
                        log
                                .info("reversed windowcenter/windowwidth for  "
                                        + modality + " to " + center + "/"
                                        + width + " based on slope/intercept");
                    }
                }
                // For other modalities, the window values from the attributes are used as they
                // are.
                return new VoiLutWindowTransformation(center, width);
            }
        } catch (Exception e) {
            // Unlike in the modality creator, a failure here does not return null: control falls
            // through to the VOI LUT sequence.
            log.warn("Error while constructing VoiLUT transformation", e);
            // catch and fall through
        }

        // if present, construct lut based on the VoiLUTSequence
        LUT lut = null;
        try {
            lut = dicomImageObject.getVoiLUT();
        } catch (Exception x) {
            // A type 1 DicomException is rethrown. Other failures are logged and return null, so
            // the image gets no VOI step at all, not even an auto-window.
            if (x instanceof DicomException
                    && ((DicomException) x).getType() == 1) {
                throw x;
            } else
                log.warn("Error while constructing VoiLUT transformation", x);
            return null;
        }

        // Without window attributes or a VOI LUT, an AutoWindowTransformation is returned.
        // applyTransformations still skips it unless autoWindowLevel is set.
        if (lut != null) {
            return new VoiLutLookupTransformation(lut);
        }

        // else let the VoiLutTransformation determine these values itself
        return new AutoWindowTransformation(renderableImage);

    }

}
