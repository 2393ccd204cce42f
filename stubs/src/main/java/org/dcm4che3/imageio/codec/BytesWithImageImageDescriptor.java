package org.dcm4che3.imageio.codec;

import java.nio.ByteBuffer;

/**
 * Stand-in for dcm4che3's org.dcm4che3.imageio.codec.BytesWithImageImageDescriptor (library not
 * served by any registry): the encoded bytes of a frame together with its image descriptor.
 */
public interface BytesWithImageImageDescriptor {

    ByteBuffer getBytes();

    ImageDescriptor getImageDescriptor();
}
