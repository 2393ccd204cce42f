/*
 * Binds the ffmpeg location, the loading-message time and the frame-to-video options from
 * configuration. When the bound executable path is empty, the setter uses the path that
 * FfmpegUtils finds instead.
 */
package com.ellerel.meddream.cache.configuration;

import com.ellerel.meddream.util.FfmpegUtils;
import com.ellerel.meddream.util.PathUtils;

import java.nio.file.Path;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Setter
@Getter
@ConfigurationProperties(prefix = "com.ellerel.thumbnails")
public class ThumbnailsCacheProperties implements InitializingBean {
    private Path ffMpegExecutable;
    private long loadingMessageTime;
    private MultiFrameOptions multiframeConverter;

    public ThumbnailsCacheProperties() {
    }

    public void setFfMpegExecutable(Path ffMpegExecutable) {
        if (PathUtils.isEmpty(ffMpegExecutable)) {
            final FfmpegUtils fu = new FfmpegUtils();
            this.ffMpegExecutable = fu.getFfmpegBinaryPath();
        } else {
            this.ffMpegExecutable = ffMpegExecutable;
        }
    }

    /**
     * Runs the setter again on the bound value, so the fallback check also happens when binding
     * never called setFfMpegExecutable.
     */
    public void afterPropertiesSet() {
        setFfMpegExecutable(this.ffMpegExecutable);
    }
}
