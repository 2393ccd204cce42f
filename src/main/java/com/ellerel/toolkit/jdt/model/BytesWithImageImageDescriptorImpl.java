/*
 * Gives one byte array two views, a memory-cached ImageInputStream and a ByteBuffer, paired with
 * its dcm4che ImageDescriptor to satisfy the codec interface.
 */
package com.ellerel.toolkit.jdt.model;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

import javax.imageio.stream.MemoryCacheImageInputStream;

import org.dcm4che3.imageio.codec.BytesWithImageImageDescriptor;
import org.dcm4che3.imageio.codec.ImageDescriptor;

public class BytesWithImageImageDescriptorImpl extends MemoryCacheImageInputStream implements BytesWithImageImageDescriptor {
    private final ByteBuffer byteBuffer;
    private final ImageDescriptor imageDescriptor;

    public BytesWithImageImageDescriptorImpl(byte[] bytes, ImageDescriptor imageDescriptor) {
        super(new ByteArrayInputStream(bytes));
        // The buffer wraps the same array rather than copying it, and its position is separate
        // from the stream's, so reading the stream does not move the buffer.
        this.byteBuffer = ByteBuffer.wrap(bytes);
        this.imageDescriptor = imageDescriptor;
    }

    @Override
    public ByteBuffer getBytes() {
        return byteBuffer;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return imageDescriptor;
    }
}
