package org.dcm4che3.data;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for dcm4che3's org.dcm4che3.data.Sequence (library not served by any registry): the
 * items of a sequence attribute; each item added gets the holding data set as its parent, so it
 * inherits the character set.
 */
public class Sequence extends ArrayList<Attributes> {

    Attributes parent;

    Sequence(Attributes parent, int initialCapacity) {
        super(initialCapacity);
        this.parent = parent;
    }

    public Attributes getParent() {
        return parent;
    }

    @Override
    public boolean add(Attributes item) {
        item.parent = parent;
        return super.add(item);
    }

    @Override
    public void add(int index, Attributes item) {
        item.parent = parent;
        super.add(index, item);
    }

    @Override
    public boolean addAll(Collection<? extends Attributes> items) {
        items.forEach(item -> item.parent = parent);
        return super.addAll(items);
    }
}
