package com.ellerel.meddream.imaging;

import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.model.resource.instance.InstanceMetaDataResource;
import com.garberex.dicom.DicomWriter;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.image.DicomImage;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.torvotec.VtkNativeLoader;

import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * An axial CT series of a sphere (stored 2024 = 1000 HU inside, 0 = -1024 HU outside) of 32 x 32 pixels of 1 mm,
 * slices 2 mm apart from z = 0, patient x and y from -16; the sphere's centre is at (0, 0, CENTRE_Z).
 * The storage side is a mocked GatewayWrapper that serves each slice as a Part 10 file.
 */
public class SyntheticCt {
    public static final int SIZE = 32;
    public static final double CENTRE_Z = 12;
    public static final double RADIUS = 8;
    public static final int INSIDE = 2024;
    public static final String STUDY = "1.2.3";
    public static final String SERIES = "1.2.3.4";

    public final List<InstanceMetaDataResource> instances = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();

    /** Loads VTK's native libraries as the imaging classes do, and skips where the machine has none. */
    public static void assumeVtk() {
        VtkNativeLoader.loadLibraries();
        assumeTrue(VtkNativeLoader.areVtkLibrariesLoaded(), "libvtk9-java is not installed");
    }

    /** Adds an axial slice at height z with the given intercept and size; returns its SOP instance UID. */
    public String slice(double z, String intercept, int size) throws Exception {
        String uid = SERIES + "." + (instances.size() + 1);
        byte[] pixels = new byte[size * size * 2];
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                double x = col - 16, y = row - 16, dz = z - CENTRE_Z;
                int value = x * x + y * y + dz * dz <= RADIUS * RADIUS ? INSIDE : 0;
                pixels[2 * (row * size + col)] = (byte) value;
                pixels[2 * (row * size + col) + 1] = (byte) (value >> 8);
            }
        }
        DicomImage dcm = new DicomImage();
        dcm.imagePixelData(size, size, 16, 12, 11, pixels);
        dcm.sopCommonData("1.2.840.10008.5.1.4.1.1.2", uid);
        dcm.set(0x00080060, "CT");
        dcm.set(0x0020000D, STUDY);
        dcm.set(0x0020000E, SERIES);
        String[] position = {"-16", "-16", Double.toString(z)};
        String[] cosines = {"1", "0", "0", "0", "1", "0"};
        for (int i = 0; i < 6; i++) {
            if (i < 3) {
                dcm.set(0x00200032, position[i], i);
            }
            dcm.set(0x00200037, cosines[i], i);
        }
        dcm.set(0x00280030, "1", 0);
        dcm.set(0x00280030, "1", 1);
        dcm.set(0x00281052, intercept);
        dcm.set(0x00281053, "1");
        com.garberex.dicom.DicomObject fmi = new com.garberex.dicom.DicomObject();
        fmi.set(0x00020010, "1.2.840.10008.1.2.1");
        dcm.setFileMetaInformation(fmi);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DicomWriter().write(dcm, out, true, TransferSyntax.ExplicitVRLittleEndian, true, false);
        files.put(uid, out.toByteArray());
        // The metadata as the program hands it over (JSON of the cached instance metadata).
        instances.add(new ObjectMapper().convertValue(Map.of("sopInstanceUID", uid,
                "imagePositionPatient", List.of(-16.0, -16.0, z),
                "imageOrientationPatient", Arrays.stream(cosines).map(Double::valueOf).toList(),
                "pixelSpacing", List.of(1.0, 1.0), "rescaleIntercept", Double.valueOf(intercept), "rescaleSlope", 1.0,
                "rows", size, "columns", size, "bitsAllocated", 16, "pixelRepresentation", 0), InstanceMetaDataResource.class));
        return uid;
    }

    /** Axial slices at z = 0, 2, ... 22. */
    public static SyntheticCt axial() throws Exception {
        SyntheticCt ct = new SyntheticCt();
        for (int i = 0; i < 12; i++) {
            ct.slice(2 * i, "-1024", SIZE);
        }
        return ct;
    }

    public GatewayWrapper gateway() throws Exception {
        GatewayWrapper gateway = mock(GatewayWrapper.class);
        when(gateway.getImageInputStream(eq("local"), eq(STUDY), eq(SERIES), anyString())).thenAnswer(call -> {
            byte[] file = files.get(call.getArgument(3, String.class));
            if (file == null) {
                throw new java.io.FileNotFoundException(call.getArgument(3, String.class));
            }
            return new ByteArrayInputStream(file);
        });
        return gateway;
    }
}
