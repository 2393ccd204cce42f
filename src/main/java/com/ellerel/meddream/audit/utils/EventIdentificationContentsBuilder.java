/*
 * Assembles one EventIdentificationContents audit record from an event ID, action, timestamp and
 * outcome fixed at construction, plus any number of event type codes and purposes of use gathered
 * through chained with-calls. The two enums turn readable action and outcome names into the short
 * code strings the record stores. Each build call creates a new record and copies the same held
 * values into it, so repeated builds give separate records that share the added element objects.
 */
package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.EventID;
import com.ellerel.meddream.audit.model.generated.dicom.EventIdentificationContents;
import com.ellerel.meddream.audit.model.generated.dicom.EventTypeCode;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Used to construct EventIdentificationContents objects
 */
public class EventIdentificationContentsBuilder {

    public enum EventActionCode {
        CREATE("C"),
        READ("R"),
        UPDATE("U"),
        DELETE("D"),
        EXECUTE("E");

        public final String value;

        EventActionCode(String value) {
            this.value = value;
        }
    }

    public enum EventOutcomeIndicator {
        SUCCESS("0"),
        MINOR_FAILURE("4"),
        SERIOUS_FAILURE("8"),
        MAJOR_FAILURE("12");

        public final String value;

        EventOutcomeIndicator(String value) {
            this.value = value;
        }
    }

    private final EventID eventId;
    private final List<EventTypeCode> eventTypeCodes;
    private final String eventActionCode;
    private final XMLGregorianCalendar eventDateTime;
    private final String eventOutcomeIndicator;
    private final List<EventIdentificationContents.PurposeOfUse> purposeOfUses;

    public EventIdentificationContentsBuilder(EventID eventId, EventActionCode eventActionCode, XMLGregorianCalendar eventDateTime, EventOutcomeIndicator eventOutcomeIndicator) {
        this.eventId = eventId;
        // The enum values are read here, so a null action or outcome throws NullPointerException
        // in the constructor rather than later in build.
        this.eventActionCode = eventActionCode.value;
        this.eventDateTime = eventDateTime;
        this.eventOutcomeIndicator = eventOutcomeIndicator.value;

        // Both lists start empty, so a builder with no with-calls yields a record with no event
        // type codes and no purposes of use.
        this.eventTypeCodes = new ArrayList<>();
        this.purposeOfUses = new ArrayList<>();
    }

    public EventIdentificationContentsBuilder withEventTypeCode (EventTypeCode eventTypeCode){
        // Nothing is checked, so duplicates and nulls are kept and appear in the record in call
        // order.
        eventTypeCodes.add(eventTypeCode);
        return this;
    }

    public EventIdentificationContentsBuilder withPurposeOfUse (EventIdentificationContents.PurposeOfUse purposeOfUse){
        purposeOfUses.add(purposeOfUse);
        return this;
    }

    public EventIdentificationContents build() {
        ObjectFactory objectFactory = new ObjectFactory();
        EventIdentificationContents eventIdentificationContents = objectFactory.createEventIdentificationContents();
        eventIdentificationContents.setEventID(eventId);
        eventIdentificationContents.setEventDateTime(eventDateTime);
        eventIdentificationContents.setEventOutcomeIndicator(eventOutcomeIndicator);
        eventIdentificationContents.setEventActionCode(eventActionCode);
        // Elements are appended to the list returned by the record's getter, as the record is
        // filled through its lists rather than given new ones.
        for (EventTypeCode eventTypeCode : eventTypeCodes) eventIdentificationContents.getEventTypeCode().add(eventTypeCode);
        for (EventIdentificationContents.PurposeOfUse purposeOfUse : purposeOfUses) eventIdentificationContents.getPurposeOfUse().add(purposeOfUse);
        return eventIdentificationContents;
    }
}
