/*
 * Builds the application start and stop audit messages and gives subclasses two shared helpers,
 * with the remaining factory methods left abstract. Start and stop go through one private helper.
 * When the stored AuditConfiguration says auditing is disabled, the helper builds nothing.
 * Otherwise it assembles an event of the application-activity kind stamped with the current time,
 * with the process id as audit source, and one participant named MedDream in the application role.
 */
package com.ellerel.meddream.audit.message.impl;

import com.ellerel.meddream.audit.configuration.AuditConfiguration;
import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;
import com.ellerel.meddream.audit.model.generated.dicom.SOPClass;
import com.ellerel.meddream.audit.utils.ActiveParticipantContentsBuilder;
import com.ellerel.meddream.audit.utils.AuditMessageBuilder;
import com.ellerel.meddream.audit.utils.AuditSourceIdentificationContentsBuilder;
import com.ellerel.meddream.audit.utils.EventIDBuilder;
import com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder;
import com.ellerel.meddream.audit.utils.EventTypeCodeBuilder;
import com.ellerel.meddream.audit.utils.RoleIDCodeBuilder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.jetbrains.annotations.NotNull;
import org.springframework.boot.system.ApplicationPid;

public abstract class BaseAuditMessageFactoryImpl implements AuditMessageFactory
{

    /**
     * Used as the user name of the application participant in start and stop messages.
     */
    protected static final String MED_DREAM = "MedDream";
    protected static final String USER_ID = "login@domain";

    protected final AuditConfiguration auditConfiguration;

    protected BaseAuditMessageFactoryImpl(AuditConfiguration auditConfiguration)
    {

        this.auditConfiguration = auditConfiguration;
    }

    /**
     * Converts a Date to the XML dateTime form through a GregorianCalendar in the JVM's default
     * time zone, so the value carries that zone's offset. A new DatatypeFactory is obtained on
     * each call.
     */
    static XMLGregorianCalendar getDateTime(Date date) throws DatatypeConfigurationException
    {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
    }

    @Override
    public AuditMessage createApplicationStartMessage() throws DatatypeConfigurationException
    {
        return createApplicationStartStopMessage("110120", "Application Start");
    }

    @Override
    public AuditMessage createApplicationStopMessage() throws DatatypeConfigurationException
    {
        return createApplicationStartStopMessage("110121", "Application Stop");
    }

    private AuditMessage createApplicationStartStopMessage(String csdCode, String originalText) throws DatatypeConfigurationException
    {
        // Stays null when auditing is disabled, and the public start and stop methods return that
        // null.
        AuditMessage message = null;
        if (auditConfiguration.isEnabled())
        {
            // One process id object feeds both the audit source id and the participant's user id,
            // so the two match.
            ApplicationPid applicationPid = new ApplicationPid();
            message =
                new AuditMessageBuilder(
                new EventIdentificationContentsBuilder(EventIDBuilder.ApplicationActivity,
                EventIdentificationContentsBuilder.EventActionCode.EXECUTE, getDateTime(new Date()),
                EventIdentificationContentsBuilder.EventOutcomeIndicator.SUCCESS)
                    .withEventTypeCode(new EventTypeCodeBuilder(csdCode, "DCM", originalText).build()).build(),
                new AuditSourceIdentificationContentsBuilder(applicationPid.toString()).build()
            ).withActiveParticipantContents(
                new ActiveParticipantContentsBuilder(applicationPid.toString())
                    .withUserName(MED_DREAM)
                    .withRoleIDCode(RoleIDCodeBuilder.Application)
                    .build()
            ).build();
        }
        return message;
    }

    /**
     * Builds one SOPClass per map entry, in the map's iteration order, with the key as UID and the
     * value as the instance count. An empty map gives an empty list, never null. For example,
     * {"1.2.3"=5} yields one SOPClass with UID 1.2.3 and 5 instances.
     */
    @NotNull
    protected List<SOPClass> getSopClasses(Map<String, Integer> sopClassMap) {
        List<SOPClass> sopClasses = new ArrayList<>();
        Set<Map.Entry<String, Integer>> entries = sopClassMap.entrySet();
        for (Map.Entry<String, Integer> sopClassUidEntry : entries) {
            SOPClass sopClass = new SOPClass();
            sopClass.setUID(sopClassUidEntry.getKey());
            // The count goes through its decimal string into the BigInteger the generated class
            // holds. A null count throws NullPointerException here.
            sopClass.setNumberOfInstances(new BigInteger(sopClassUidEntry.getValue().toString()));
            sopClasses.add(sopClass);
        }
        return sopClasses;
    }
}
