/*
 * Spring application event that carries one or more received DICOM instances, together with the
 * calling AE title of the sender. The first constructor wraps a single instance in a one-element
 * list. The second stores a caller-supplied list as given. Each Payload is an immutable holder of
 * the study, series and instance UIDs, the file, the SOP class UID, and a
 * refreshStudyStructureOnly flag.
 */
package com.ellerel.meddream.dicom.store;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationEvent;

public class PreparationEvent extends ApplicationEvent
{
	private final List<Payload> payloads;
	private final String callingAETitle;

	public PreparationEvent(Object source, String studyUid, String seriesUid, String instanceUid,
							String callingAETitle, File file, String sopClassUid)
	{
		super(source);
		this.callingAETitle = callingAETitle;
		// A mutable ArrayList, so a listener holding getPayloads() can change the event's
		// contents.
		payloads = new ArrayList<>();
		payloads.add(new Payload(studyUid, seriesUid, instanceUid, file, sopClassUid));
	}

	public PreparationEvent(Object source, String callingAETitle, List<Payload> payloads)
	{
		super(source);
		this.callingAETitle = callingAETitle;
		// Kept by reference, so later changes to the caller's list show through getPayloads().
		this.payloads = payloads;
	}

	public String getCallingAETitle()
	{
		return callingAETitle;
	}

	public List<Payload> getPayloads()
	{
		return payloads;
	}

	public static class Payload
	{
		private final String studyUid;
		private final String seriesUid;
		private final String instanceUid;
		private final File file;
		private final String sopClassUid;
		private final boolean refreshStudyStructureOnly;

		public Payload(String studyUid, String seriesUid, String instanceUid, File file, String sopClassUid)
		{
			// Single-instance payloads default refreshStudyStructureOnly to false.
			this(studyUid, seriesUid, instanceUid, file, sopClassUid, false);
		}

		public Payload(String studyUid, String seriesUid, String instance_uid, File file, String sopClassUid,
					   boolean refreshStudyStructureOnly)
		{
			this.studyUid = studyUid;
			this.seriesUid = seriesUid;
			this.instanceUid = instance_uid;
			this.file = file;
			this.sopClassUid = sopClassUid;
			this.refreshStudyStructureOnly = refreshStudyStructureOnly;
		}

		public String getStudyUid()
		{
			return studyUid;
		}

		public String getSeriesUid()
		{
			return seriesUid;
		}

		public String getInstanceUid()
		{
			return instanceUid;
		}

		public File getFile()
		{
			return file;
		}

		public String getSopClassUid()
		{
			return sopClassUid;
		}

		public boolean isRefreshStudyStructureOnly()
		{
			return refreshStudyStructureOnly;
		}
	}
}
