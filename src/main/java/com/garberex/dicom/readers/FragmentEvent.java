package com.garberex.dicom.readers;

import com.garberex.dicom.DicomObject;

/**
 * Note that next to the length one can check if this is the {@link #isFirstFragment()}
 * or the {@link #isLastFragment()} of a frame.
 * <p>
 * Note that the length returned in the {@link FragmentEvent} is without the length of the fragment header (8 bytes).
 * 
 */
public class FragmentEvent extends ReaderEvent {

	private DicomObject dicomObject;
	private long offset;
	private long length;
	private boolean firstFragment;
	private boolean lastFragment;

	FragmentEvent(DicomObject dicomObject, long offset, long length, boolean firstFragment, boolean lastFragment) {
		super(EventType.FRAGMENT_EVENT);
		this.dicomObject = dicomObject;
		this.offset = offset;
		this.length = length;
		this.firstFragment = firstFragment;
		this.lastFragment = lastFragment;
	}
	
	public long getOffset() {
		return this.offset;
	}

	public long getLength() {
		return this.length;
	}
	
	/**
	 * to signal the start of a given unit (frame)
	 */
	public boolean isFirstFragment() {
		return this.firstFragment;
	}
	
	/**
	 * to signal the end of a given unit (frame) 
	 * 
	 */
	public boolean isLastFragment() {
		return this.lastFragment;
	}
	
	public DicomObject getDicomObject() {
		return this.dicomObject;
	}
	
	public String toString() {
		return "FragmentEvent [offset: "+this.offset+", length: "+this.length + 
		", first: " + this.firstFragment + ", last: "+this.lastFragment+"]";
	}

}
