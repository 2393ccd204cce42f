/*
 * Event carrying the offset and length of one encapsulated pixel-data fragment, sent once its
 * header has been read and before its data is skipped or examined.
 */
package com.garberex.dicom.readers;

import com.garberex.dicom.DicomObject;

/**
 * See also {@link FragmentEvent#isFirstFragment()} and {@link FragmentEvent#isLastFragment()}
 * 
 */
public class FragmentStartEvent extends ReaderEvent {

	private DicomObject dicomObject;
	private long offset;
	/**
	 * The fragment's value length, excluding the fragment header.
	 */
	private long length;

	/**
	 * Package-private, so only reader code in this package creates these events.
	 */
	FragmentStartEvent(DicomObject dicomObject, long offset, long length) {
		super(EventType.FRAGMENT_START_EVENT);
		this.dicomObject = dicomObject;
		this.offset = offset;
		this.length = length;
	}
	
	public long getOffset() {
		return this.offset;
	}

	public long getLength() {
		return this.length;
	}
	
	public DicomObject getDicomObject() {
		return this.dicomObject;
	}

	public String toString() {
		return "FragmentStartEvent [offset: "+this.offset+", length: "+this.length + "]";
	}

}
