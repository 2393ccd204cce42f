/*
 * Writes JPEG thumbnails in one of two ways: it scales the bitmap that a DICOM image supplies, or
 * it runs an external ffmpeg process to take one frame from an MPEG video. The CustomDicomObject
 * overload accepts only temp files named like saved MPEG video and passes the whole file to the
 * byte-range overload. That overload builds the ffmpeg command, runs the job, and then polls the
 * job's state for up to ten seconds.
 */
package com.ellerel.toolkit.jdt.image;

import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.builder.FFmpegOutputBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;
import net.coobird.thumbnailator.Thumbnails;

public final class ThumbnailUtils {
    private ThumbnailUtils() {
    }

    public static void save(CustomDicomImage customDicomImage, OutputStream outputStream, int w, int h) throws IOException {
        try {
            BufferedImage bufferedImage = customDicomImage.getThumbnail();

            Thumbnails.Builder<?> builder = Thumbnails.of(bufferedImage);

            builder.outputQuality(1.0f).outputFormat("jpg");
            // Square images get both bounds, taller images are fitted by height only and wider
            // ones by width only, so the aspect ratio is kept; for example 512 rows by 256 columns
            // with h=100 gives a thumbnail about 50 by 100.
            if (customDicomImage.getRows().equals(customDicomImage.getColumns())) {
                builder.size(w, h);
            } else if (customDicomImage.getRows() > customDicomImage.getColumns()) {
                builder.height(h);
            } else {
                builder.width(w);
            }
            builder.toOutputStream(outputStream);
        } finally {
            // The thumbnail is released in finally, so it is freed even when scaling or writing
            // throws.
            customDicomImage.releaseThumbnail();
        }
    }

    /**
     * Generates thumbnail from the video file. Video is represented as {@link CustomDicomObject}
     *
     * @param thumbnailFile destination file
     */
    public static void save(CustomDicomObject dicomObject, File thumbnailFile, String ffMpegExecutable) throws IOException {
        // Without a temp file there is no video to read, so nothing is written and no error is
        // raised.
        if (dicomObject.getTempFile() == null) {
            return;
        }
        // The last path element is the bare file name, which the following prefix and suffix test
        // needs.
        String fileName = dicomObject.getTempFile().getName(dicomObject.getTempFile().getNameCount() - 1).toString();

        // Temp saved mpeg video file
        if (fileName.startsWith("tmp_mpeg_") && fileName.endsWith(".mpeg")) {
            File videoFile = dicomObject.getTempFile().toFile();
            // the whole file is used: from 0 up to the file length
            save(videoFile, thumbnailFile, ffMpegExecutable, 0, videoFile.length());
        }
    }

    /**
     * Generates thumbnail from the video file
     *
     * @param srcFile video file
     * @param thumbnailFile destination file for thumbnail
     * @param ffMpegExecutable path for ffMpeg
     */
    public static void save(File srcFile, File thumbnailFile, String ffMpegExecutable, long mpegStartPos, long mpegLen) throws IOException {
        FFmpeg ffMpeg = new FFmpeg(ffMpegExecutable);
        FFmpegBuilder ffMpegBuilder = new FFmpegBuilder()
                .setInput("subfile,,start,"+mpegStartPos+",end,"+(mpegStartPos+mpegLen)+",,:" + srcFile.getAbsolutePath())
                .addOutput(thumbnailFile.getAbsolutePath())
                .setFrames(1)
                .setVideoFilter("select='gte(n\\,1)',scale=150:-1")
                .done();

        FFmpegExecutor executor = new FFmpegExecutor(ffMpeg);
        FFmpegJob fFmpegJob = executor.createJob(ffMpegBuilder);
        fFmpegJob.run();

        // The budget is 10000 ms in 5 ms ticks, or at most 2000 state checks; if neither FINISHED
        // nor FAILED is seen in that time, the method returns without any error.
        long remaining = TimeUnit.SECONDS.toMillis(10); // Total wait time in milliseconds
        int tick = 5; // wait time tick in milliseconds
        while (remaining > 0) {
            FFmpegJob.State state = fFmpegJob.getState();
            try {
                if(state == FFmpegJob.State.FINISHED || state == FFmpegJob.State.FAILED) {
                    return;
                }
                TimeUnit.MILLISECONDS.sleep(tick);
            } catch (InterruptedException ex) {
                // The interrupt flag is restored for callers, and setting remaining to zero ends
                // the loop.
                Thread.currentThread().interrupt();
                remaining = 0L;
            }
            remaining -= tick;
        }
    }

}
