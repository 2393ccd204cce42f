package com.garberex.dicom.readers;

/**
 * <p>
 * Superclass for events related to reading Dicom files
 * </p>
 */
public abstract class ReaderEvent {
	
	public enum EventType{
		FRAGMENT_EVENT, FRAGMENT_START_EVENT
	}
	
	private EventType eventType;
	
	ReaderEvent(EventType eventType) {
		this.eventType = eventType;
	}

	public EventType getEventType() {
		return eventType;
	}

}
