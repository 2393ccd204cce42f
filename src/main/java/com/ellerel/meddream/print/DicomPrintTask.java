/*
 * Runs DICOM print tasks asynchronously and records each task's status in a task message cache
 * keyed by task id. execute marks a task IN_PROGRESS, resolves the device, submits runPrint to a
 * fixed thread pool chosen by the device options, then blocks on the result. It records OK or
 * ERROR unless the task became TERMINATED meanwhile. terminateTask writes TERMINATED and cancels
 * the future that execute registered in dicomPrintJobs while waiting. runPrint turns each page's
 * image strings into suppliers of 8-bit DICOM pixel attributes, and close shuts down every pool.
 */
package com.ellerel.meddream.print;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DcmSndPropertiesHolder;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.print.configuration.DicomPrintProperties;
import com.ellerel.meddream.print.model.DeviceOptions;
import com.ellerel.meddream.print.model.PrintPageData;
import com.ellerel.meddream.print.model.PrintSessionParameters;
import com.ellerel.meddream.print.model.TaskParameters;
import com.ellerel.meddream.print.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@Conditional(DicomPrintCondition.class)
public class DicomPrintTask implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(DicomPrintTask.class);

    private final CacheStorage cacheStorage;
    /**
     * Keyed by DeviceOptions.hashCode(), so devices whose options hash equally share one pool. Its
     * size is taken from getMaxPrintSessions when the pool is first created and is not changed
     * afterwards.
     */
    private final Map<Integer, ExecutorService> dicomPrintFilmSessionExecutors = new ConcurrentHashMap<>();
    /**
     * Holds the futures that execute is currently waiting on, keyed by task id, so that
     * terminateTask can cancel them. An entry exists only while waitFailed runs.
     */
    private final Map<String, Future<Boolean>> dicomPrintJobs = new ConcurrentHashMap<>();
    private final DicomPrintProperties dicomPrintProperties;
    private final DcmSndPropertiesHolder dcmSndProperties;
    private final DicomPrintSettingsService dicomPrintSettingsService;


    public DicomPrintTask(CacheStorage cacheStorage, DicomPrintProperties dicomPrintProperties, DcmSndPropertiesHolder dcmSndProperties, DicomPrintSettingsService dicomPrintSettingsService) {
        this.cacheStorage = cacheStorage;
        this.dicomPrintProperties = dicomPrintProperties;
        this.dcmSndProperties = dcmSndProperties;
        this.dicomPrintSettingsService = dicomPrintSettingsService;
    }

    /**
     * Runs on the named async executor, so the caller returns at once and reads progress back
     * through getPreparationMessage.
     */
    @Async("dicom-print-task-executor")
    public void execute(TaskParameters params) {
        try {
            var key = params.taskId();
            // A task terminated before it started is skipped, and its TERMINATED status is left
            // untouched.
            if (isTerminated(key)) {
                return;
            }
            setPreparationMessage(key, m -> {
                m.setStatus(PreparationMessage.Status.IN_PROGRESS);
                return m;
            });

            // Throws DicomPrintException for an unknown or invalid device; the catch below turns
            // that into an ERROR message carrying a log reference.
            DeviceOptions deviceOptions = getDevice(params.deviceId());
            // One executor per device configuration limits the number of concurrent print sessions
            Future<Boolean> resultFuture = dicomPrintFilmSessionExecutors.computeIfAbsent(deviceOptions.hashCode(),
                            k -> Executors.newFixedThreadPool(deviceOptions.getMaxPrintSessions()))
                    .submit(() -> runPrint(params, deviceOptions));

            // Blocks this async thread until the print run finishes or is cancelled.
            if (waitFailed(key, resultFuture)) {
                // A terminated task keeps its TERMINATED status.
                if (isTerminated(key)) {
                    return;
                }
                LOG.info("DICOM print task with parameters: {} completed with errors", params);
                setPreparationMessage(key, m -> {
                    m.setStatus(PreparationMessage.Status.ERROR);
                    return m;
                });
            } else {
                LOG.info("DICOM print task with parameters: {} completed without errors", params);
                setPreparationMessage(key, m -> {
                    m.setStatus(PreparationMessage.Status.OK);
                    return m;
                });
            }
        } catch (Exception e) {
            // A random reference is shown to the user instead of the exception text, so the cached
            // message can be matched to this log entry.
            String logRef = UUID.randomUUID().toString();
            LOG.error("LogRef: {}. An error occurred while running DICOM print task {}, error message [{}]", logRef, params.taskId(), e.getMessage(), e);
            cacheStorage.addToTaskMessageCache(params.taskId(), new PreparationMessage(PreparationMessage.Status.ERROR, String.format("Running DICOM print has failed. Reason reference: %s", logRef)));
        }
    }

    /**
     * Reads the current message, or starts a new one if there is none. It clears the parameters,
     * code and text so that no earlier detail lingers, then stores whatever the updater returns.
     */
    private void setPreparationMessage(String key, UnaryOperator<PreparationMessage> updater) {
        PreparationMessage message = getPreparationMessage(key);
        if (message == null) {
            message = new PreparationMessage();
        }

        message.getMessageParameters().clear();
        message.setMessageCode(null);
        message.setMessage(null);
        cacheStorage.addToTaskMessageCache(key, updater.apply(message));
    }

    /**
     * Registers the future so terminateTask can cancel it. Returns true on termination, on a FALSE
     * result, or on any exception from get, including cancellation. The registration is removed in
     * finally on every path.
     */
    private boolean waitFailed(String key, Future<Boolean> future) {
        boolean failedSomething = false;
        dicomPrintJobs.put(key, future);
        try {
            // Covers a termination that happened before the future was registered, when
            // cancelFuture still had nothing to cancel.
            if (isTerminated(key) && !future.isCancelled() && !future.isDone()) {
                future.cancel(true);
                failedSomething = true;
            } else if (Boolean.FALSE.equals(future.get())) {
                failedSomething = true;
            }
        } catch (Exception e) {
            failedSomething = true;
            // Restores the interrupt flag, which is cleared when InterruptedException is thrown.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LOG.error(e.getMessage(), e);
        } finally {
            dicomPrintJobs.remove(key);
        }
        return failedSomething;
    }

    /**
     * Removing the entry means a second terminate for the same key finds nothing to cancel.
     * Futures that are already done or cancelled are left alone.
     */
    private void cancelFuture(String key) {
        Future<Boolean> future = dicomPrintJobs.remove(key);
        if (future != null && !future.isCancelled() && !future.isDone()) {
            future.cancel(true);
        }
    }

    public PreparationMessage getPreparationMessage(String key) {
        return cacheStorage.getFromTaskMessageCache(key);
    }

    /**
     * The status is written before cancelling, so when the cancelled get fails in waitFailed,
     * execute sees TERMINATED and keeps it instead of writing ERROR.
     */
    public void terminateTask(String key) {
        setPreparationMessage(key, m -> {
            m.setStatus(PreparationMessage.Status.TERMINATED);
            return m;
        });

        cancelFuture(key);
    }

    /**
     * A failed cache read is logged and treated as not terminated, so the task carries on.
     */
    private boolean isTerminated(String key) {
        try {
            PreparationMessage message = cacheStorage.getFromTaskMessageCache(key);
            if (message == null || message.getStatus() != PreparationMessage.Status.TERMINATED) {
                return false;
            }
            LOG.info("Task {} has been terminated", key);
            return true;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Takes the first device whose id matches, and fills its unset options with defaults before
     * returning it.
     */
    public DeviceOptions getDevice(String deviceId) {
        DeviceOptions deviceOptions = dicomPrintSettingsService.getSettings().getDevices().stream()
                .filter(d -> d.getId().equals(deviceId)).findFirst().orElse(null);
        if (deviceOptions == null) {
            LOG.error("Device {} not found", deviceId);
            throw new DicomPrintException("Failed Dicom print - no device found");
        } else if (!deviceOptions.isValid()) {
            LOG.error("Device {} not valid", deviceId);
            throw new DicomPrintException("Failed Dicom print - no valid device found");
        }

        deviceOptions.updateWithDefault();
        return deviceOptions;
    }

    /**
     * Returns null when ImageUtils cannot decode the image data. Samples are unsigned 8-bit: one
     * per pixel for MONOCHROME2, or three interleaved per pixel for RGB, since PlanarConfiguration
     * is 0.
     */
    public Attributes getImageDicomObject(String imageData, boolean printInColor) {
        BufferedImage image = ImageUtils.imageDataToBufferedImage(imageData);
        if (image != null) {
            try {
                byte[] bytesOut = null;
                Attributes dcmObj = new Attributes();
                dcmObj.setInt(Tag.Columns, VR.US, image.getWidth());
                dcmObj.setInt(Tag.Rows, VR.US, image.getHeight());
                dcmObj.setInt(Tag.PixelRepresentation, VR.US, 0);
                dcmObj.setString(Tag.PhotometricInterpretation, VR.CS, printInColor ? "RGB" : "MONOCHROME2");
                dcmObj.setInt(Tag.SamplesPerPixel, VR.US, printInColor ? 3 : 1);
                dcmObj.setInt(Tag.BitsAllocated, VR.US, 8);
                dcmObj.setInt(Tag.BitsStored, VR.US, 8);
                dcmObj.setInt(Tag.HighBit, VR.US, 7);

                DataBuffer dataBuffer;
                if (printInColor) {
                    dcmObj.setInt(Tag.PlanarConfiguration, VR.US, 0);
                    // Colour output uses the decoded raster as it is; monochrome output converts
                    // the image first.
                    dataBuffer = image.getRaster().getDataBuffer();
                } else {
                    dataBuffer = ImageUtils.convertRGBImageToMonochrome(image).getRaster().getDataBuffer();
                }

                // Byte rasters supply their backing array directly, while short and unsigned short
                // rasters are packed into bytes by fillShortArray.
                if (dataBuffer instanceof DataBufferByte dataBufferByte) {
                    bytesOut = dataBufferByte.getData();
                } else if (dataBuffer instanceof DataBufferShort dataBufferShort) {
                    bytesOut = ImageUtils.fillShortArray(dataBufferShort.getData());
                } else if (dataBuffer instanceof DataBufferUShort dataBufferUShort) {
                    bytesOut = ImageUtils.fillShortArray(dataBufferUShort.getData());
                }

                dcmObj.setBytes(Tag.PixelData, VR.OW, bytesOut);

                return dcmObj;
            } finally {
                // Runs after the attributes are built and also when an exception escapes.
                ImageUtils.cleanBufferedImage(image);
            }
        }

        return null;
    }

    public boolean runPrint(TaskParameters params, DeviceOptions deviceOptions) {
        // Colour is used only when both the request and the device allow it; for example, a colour
        // request to a device with isAllowColorPrint false prints in monochrome.
        boolean colorPrint = params.colorPrint() && deviceOptions.isAllowColorPrint();
        PrintSessionParameters sessionParameters = params.sessionParameters();
        // Session parameters, and the film parameters of each page below, are updated in place
        // from the device options before printing.
        sessionParameters.updateByDeviceOptions(deviceOptions.getSessionOptions());

        List<PrintPageData> printPageData = params.printPageData().stream().map(pageData -> {
            pageData.printFilmParameters().updateByDeviceOptions(deviceOptions.getFilmOptions());
            List<Supplier<Attributes>> images = new ArrayList<>();
            for (String image : pageData.images()) {
                // Conversion is deferred into one supplier per image, so an image's pixel data is
                // built only when its supplier is called.
                images.add(() -> getImageDicomObject(image, colorPrint));
            }
            return new PrintPageData(pageData.printFilmParameters(), images, pageData.annotation());
        }).toList();

        return runPrinter(colorPrint, deviceOptions, sessionParameters, printPageData);
    }

    public boolean runPrinter(boolean colorPrint, DeviceOptions deviceOptions, PrintSessionParameters sessionParameters,
                              List<PrintPageData> printPageData
    ) {
        // try-with-resources closes the printer on every path. An exception thrown by
        // getStoreScuAet while the resource is built is caught below and reported as false.
        try (var printer = new DicomPrint(colorPrint, getStoreScuAet(), deviceOptions)) {
            printer.printImages(sessionParameters, printPageData);
            return true;
        } catch (InterruptedException e) {
            // An interrupt, such as one caused by cancel(true) from terminateTask, restores the
            // flag and returns false.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            LOG.error("Error from print:{}", e.getMessage(), e);
        }

        return false;
    }

    /**
     * Prefers the dedicated print AET, falls back to the dcmsnd bind value, and throws when both
     * are empty.
     */
    private String getStoreScuAet() {
        String aet = dicomPrintProperties.getPrintScuAet();
        if (StringUtils.isEmpty(aet)) {
            aet = dcmSndProperties.getBind();
        }
        if (StringUtils.isEmpty(aet)) {
            LOG.error("SCU AET not configured, requires 'com.ellerel.meddream.dicom-print.printScuAet' or from 'com.ellerel.meddream.dcmsnd.bind'");
            throw new DicomPrintException("DICOM print SCU AET not configured");
        }
        return aet;
    }

    @Override
    public void close() throws Exception {
        // shutdownNow interrupts running print sessions. The map is then cleared, so a later
        // execute creates fresh pools.
        dicomPrintFilmSessionExecutors.forEach((key, value) -> {
            try {
                if (!value.isTerminated() && !value.isShutdown()) {
                    value.shutdownNow();
                }
            } catch (Exception e) {
                LOG.error("Failed shut down DICOM print executors", e);
            }
        });
        dicomPrintFilmSessionExecutors.clear();
    }
}
