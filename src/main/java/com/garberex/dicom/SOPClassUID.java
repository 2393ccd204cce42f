/*
 * Creates UID entries that forward their constant, strings and storage flag, with the remaining
 * superclass arguments fixed.
 */
package com.garberex.dicom;

public class SOPClassUID extends UIDEntry {
	public SOPClassUID(int constant, String uid, String name, String keywd,
			boolean storage) {
		super(constant, uid, name, keywd, 1, false, storage, false);
	}

	@Override
	public boolean isStorageSOPClass() {
		// Only delegates; the storage flag given to the constructor reaches the superclass
		// unchanged.
		return super.isStorageSOPClass();
	}

}
