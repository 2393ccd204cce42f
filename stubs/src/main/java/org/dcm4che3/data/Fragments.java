package org.dcm4che3.data;

import java.util.ArrayList;

/**
 * Stand-in for dcm4che3's org.dcm4che3.data.Fragments (library not served by any registry): the
 * items of encapsulated pixel data (PS3.5 A.4), the Basic Offset Table first; each is a byte[] or
 * a {@link BulkData}.
 */
public class Fragments extends ArrayList<Object> {

    public Fragments(int initialCapacity) {
        super(initialCapacity);
    }
}
