/*
 * Holds the frame-image naming pattern, the output video name and the ffmpeg command template used
 * to turn a sequence of frame images into a video. Callers get frame file names from getImageName
 * and the image type from getImageNameExt. fillTemplateOptions builds the argument list for the
 * process by putting the frame rate, input and output paths into the template.
 */
package com.ellerel.meddream.cache.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Frame-to-video settings under com.ellerel.thumbnails.*. Getters throw IllegalArgumentException
 * when a value is null or blank, so a missing setting surfaces on first use, not at startup.
 */
@AllArgsConstructor
@NoArgsConstructor
@Setter
public class MultiFrameOptions {
    private static final Logger LOG = LoggerFactory.getLogger(MultiFrameOptions.class);
    private static final String TEMPLATE_PLACEHOLDER_INPUT = "{INPUT}";
    private static final String TEMPLATE_PLACEHOLDER_OUTPUT = "{OUTPUT}";
    private static final String TEMPLATE_PLACEHOLDER_FRAME = "{FRAME_RATE}";
    private static final String NO_PLACEHOLDER_IN_THE_COM_ELLEREL_THUMBNAILS_COMMAND_LINE_TEMPLATE
            = "No placeholder '{}' in the 'com.ellerel.thumbnails.commandLineTemplate': '{}'";
    private String inputName;
    private String commandLineTemplate;
    private String outputName;


    public String getInputName() {
        // Both getImageName and getImageNameExt go through this check, so an unset pattern makes
        // them fail with this message.
        Assert.isTrue(inputName != null && !inputName.isBlank(), "Missing property 'com.ellerel.thumbnails.inputName', e.g. 'frame%d.jpg'");
        return inputName;
    }

    public String getCommandLineTemplate() {
        Assert.isTrue(commandLineTemplate != null && !commandLineTemplate.isBlank(), "Missing property 'com.ellerel.thumbnails.commandLineTemplate'");
        return commandLineTemplate;

    }

    public String getOutputName() {
        Assert.isTrue(outputName != null && !outputName.isBlank(), "Missing property 'com.ellerel.thumbnails.outputName', e.g. 'video.mp4'");
        return outputName;
    }

    public String getImageName(int index) {
        // Each literal %d is replaced: the pattern frame%d.jpg with index 7 gives frame7.jpg, and
        // a pattern without %d gives the same name for every index.
        return getInputName().replace("%d", String.valueOf(index));
    }

    public String getImageNameExt() {
        final String format = getInputName();
        // Matching ignores case, so FRAME%d.JPG gives jpg; any other ending throws
        // IllegalArgumentException.
        if (format.toLowerCase(Locale.ROOT).endsWith(".jpg")) {
            return "jpg";
        } else if (format.toLowerCase(Locale.ROOT).endsWith(".png")) {
            return "png";
        } else {
            throw new IllegalArgumentException("Property 'com.ellerel.thumbnails.inputName' format do not contains image extensions: '.jpg', .png");
        }
    }

    /**
     * Creates command line options for creating mp4 out of jpegs
     **/
    public List<String> fillTemplateOptions(final String ffmpegPath,
                               final String frameRate,
                               final String inputPath,
                               final String outputPath) {
        // The getter validates the template first, so the later direct read of the field never
        // sees null or blank.
        final String commandLine = getCommandLineTemplate();
        List<String> result = new ArrayList<>();
        String[] options;

        // Missing placeholders are only warned about, and only when WARN logging is on; the
        // command is still built, just without that value.
        if (LOG.isWarnEnabled()) {
            if (!commandLine.contains(MultiFrameOptions.TEMPLATE_PLACEHOLDER_FRAME)) {
                LOG.warn(MultiFrameOptions.NO_PLACEHOLDER_IN_THE_COM_ELLEREL_THUMBNAILS_COMMAND_LINE_TEMPLATE,
                        MultiFrameOptions.TEMPLATE_PLACEHOLDER_FRAME, commandLine);
            }
            if (!commandLine.contains(MultiFrameOptions.TEMPLATE_PLACEHOLDER_INPUT)) {
                LOG.warn(MultiFrameOptions.NO_PLACEHOLDER_IN_THE_COM_ELLEREL_THUMBNAILS_COMMAND_LINE_TEMPLATE,
                        MultiFrameOptions.TEMPLATE_PLACEHOLDER_INPUT, commandLine);
            }
            if (!commandLine.contains(MultiFrameOptions.TEMPLATE_PLACEHOLDER_OUTPUT)) {
                LOG.warn(MultiFrameOptions.NO_PLACEHOLDER_IN_THE_COM_ELLEREL_THUMBNAILS_COMMAND_LINE_TEMPLATE,
                        MultiFrameOptions.TEMPLATE_PLACEHOLDER_OUTPUT, commandLine);
            }
        }

        // Splitting comes before substitution, so a path that contains spaces still becomes a
        // single argument.
        options = this.commandLineTemplate.split(" ");

        // The executable comes first, then the tokens in order: the template -r {FRAME_RATE} -i
        // {INPUT} {OUTPUT} with rate 25 gives the ffmpeg path, -r, 25, -i, the input path, the
        // output path.
        result.add(ffmpegPath);
        for (String opt : options) {
            String patched = opt
                    .replace(MultiFrameOptions.TEMPLATE_PLACEHOLDER_FRAME, frameRate)
                    .replace(MultiFrameOptions.TEMPLATE_PLACEHOLDER_INPUT, inputPath)
                    .replace(MultiFrameOptions.TEMPLATE_PLACEHOLDER_OUTPUT, outputPath);

            result.add(patched);
        }
        return result;
    }

    @Override
    public String toString() {
        // Reads the fields directly instead of the validating getters, so unset values print as
        // null instead of throwing.
        return "MultiFrameOptions{inputName='" + inputName + "', commandLineTemplate='" + commandLineTemplate
                + "', outputName='" + outputName + "'}";
    }
}
