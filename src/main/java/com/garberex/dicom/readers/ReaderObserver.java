package com.garberex.dicom.readers;

/**
 * Receives the events that the readers of {@link DicomReaderFactory} report while they read.
 */
public interface ReaderObserver {

    /**
     * @return the event types the observer wants to be notified of
     */
    ReaderEvent.EventType[] subscribedEvents();

    void notify(ReaderEvent event);
}
