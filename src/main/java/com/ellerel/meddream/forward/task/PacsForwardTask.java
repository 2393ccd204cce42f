/*
 * Starts DICOM forwarding through the gateway as an asynchronous task and reports its progress by
 * polling. execute creates one gateway forward job for each study item and destination PACS. It
 * then stores the job list as JSON in the task message cache under the task id, or stores an ERROR
 * message when nothing was forwarded or an exception occurred. getTaskStatus and
 * getTaskStatusMessage read that cached entry, rebuild the jobs, ask the gateway for each job's
 * current status and fold these into one result. Audit messages are sent when each job starts and,
 * on polls that find no job still working, when transfers end.
 */
package com.ellerel.meddream.forward.task;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DcmSndPropertiesHolder;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.forward.model.ForwardItem;
import com.ellerel.meddream.forward.model.ForwardStudy;
import com.ellerel.meddream.forward.model.ForwardStudyTaskParams;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.property.MedDreamProperties;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;
import com.ellerel.meddream.util.AuthenticationTokenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

import static com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder.EventOutcomeIndicator.SERIOUS_FAILURE;
import static com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder.EventOutcomeIndicator.SUCCESS;
import static com.ellerel.meddream.util.AuthenticationTokenUtils.getSessionDetails;

/**
 * Bean exists only when com.ellerel.meddream.dcmsnd.forwardingMethod equals FORWARDING_METHOD, so
 * only one forwarding strategy is active.
 */
@Service
@SuppressWarnings("unused")
@ConditionalOnProperty(prefix = "com.ellerel.meddream.dcmsnd", name = "forwardingMethod", havingValue = PacsForwardTask.FORWARDING_METHOD)
public class PacsForwardTask extends ForwardTask {

	/**
	 * Must stay a compile-time constant because the class annotation uses it as havingValue.
	 */
	public static final String FORWARDING_METHOD = "plugin";

	/**
	 * One mapper is shared by the async execute thread and the polling callers, which Jackson
	 * allows once the mapper is configured.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();

	public PacsForwardTask(StudyMetadataProviderWrapper studyMetadataProvider,
	                       MedDreamProperties medDreamProperties,
	                       CacheStorage cacheStorage,
	                       GatewayWrapper gatewayWrapper,
	                       DcmSndPropertiesHolder dcmSndProperties,
	                       ApplicationEventPublisher publisher,
	                       AuditMessageFactory auditMessageFactory) {
		super(studyMetadataProvider, medDreamProperties, cacheStorage, gatewayWrapper, dcmSndProperties, publisher, auditMessageFactory);
	}

	@Override
	public TaskStatus getTaskStatus(String key) {
		// UNKNOWN is returned when no cache entry exists for the key, when the entry has a status
		// other than IN_PROGRESS or ERROR, or when the cached JSON cannot be parsed.
		var ret = TaskStatus.UNKNOWN;
		try {
			var preparationMessage = cacheStorage.getFromTaskMessageCache(key);
			if (preparationMessage == null) {
				return ret;
			}
			if (PreparationMessage.Status.IN_PROGRESS == preparationMessage.getStatus()) {
				log.debug("Forward status [IN_PROGRESS]");
				var pacsJobs = getPacsForwardStatuses(preparationMessage);

				var forwardStatuses = pacsJobs.stream().map(pacsJob -> pacsJob.forwardStatus).toList();
				log.debug("Forward task [{}], has PACS jod statuses [{}]", key, forwardStatuses);
				// WORKING is checked first, so statuses [WORKING, ERROR] give STARTED and failure
				// is reported only once nothing is still working. An empty list would fall through
				// to COMPLETED, but execute never caches an empty list.
				if (forwardStatuses.contains(ForwardStatus.WORKING)) {
					log.debug("Contains status [WORKING], returning task status [STARTED]");
					ret = TaskStatus.STARTED;
				} else if (forwardStatuses.contains(ForwardStatus.ERROR) || forwardStatuses.contains(ForwardStatus.UNKNOWN)) {
					log.debug("Contains status [ERROR] or [UNKNOWN], returning task status [FAILED]");
					// Audit messages are sent on every poll that reaches this branch or the next.
					// An UncheckedException from sending is not caught here and propagates to the
					// caller.
					setForwardJobStatusMessage(pacsJobs, SERIOUS_FAILURE);
					ret = TaskStatus.FAILED;
				} else {
					log.debug("Returning task status [COMPLETED]");
					setForwardJobStatusMessage(pacsJobs, SUCCESS);
					ret = TaskStatus.COMPLETED;
				}
			} else if (PreparationMessage.Status.ERROR == preparationMessage.getStatus()) {
				log.debug("Forward status [ERROR], returning task status [FAILED]");
				ret = TaskStatus.FAILED;
			}
		} catch (JsonProcessingException e) {
			log.debug("Exception [JsonProcessingException], returning task status [FAILED]");
			log.error(e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * Sends one instances-transferred audit message for each job, using the session of the current
	 * request rather than the one that started the task.
	 */
	private void setForwardJobStatusMessage(List<PacsJob> pacsJobs,
	                                        EventIdentificationContentsBuilder.EventOutcomeIndicator indicator) {
		pacsJobs.forEach(pacsJob -> {
			try {
				sendInstancesTransferredMessage(pacsJob.uid,
						pacsJob.seriesUid,
						pacsJob.imageUid,
						pacsJob.patientName,
						pacsJob.patientID,
						pacsJob.receivingApplicationEntityTitle,
						pacsJob.pacsId,
						indicator,
						AuthenticationTokenUtils.getSessionDetails());
			} catch (Exception e) {
				throw new UncheckedException(e);
			}
		});
	}

	@Override
	public String getTaskStatusMessage(String key) {
		String ret = null;
		try {
			var preparationMessage = cacheStorage.getFromTaskMessageCache(key);
			if (preparationMessage != null) {
				if (PreparationMessage.Status.IN_PROGRESS == preparationMessage.getStatus()) {
					var forwardStatuses = getPacsForwardStatuses(preparationMessage)
							.stream()
							.map(pacsJob -> pacsJob.forwardStatus)
							.toList();
					// ERROR is checked before UNKNOWN, so [UNKNOWN, ERROR] yields the ERROR text.
					// A WORKING job does not suppress this message, although getTaskStatus reports
					// STARTED in that case.
					if (forwardStatuses.contains(ForwardStatus.ERROR)) {
						ret = "Pacs job status 'ERROR'";
					} else if (forwardStatuses.contains(ForwardStatus.UNKNOWN)) {
						ret = "Pacs job status 'UNKNOWN'";
					}
				} else if (PreparationMessage.Status.ERROR == preparationMessage.getStatus()) {
					// For ERROR entries the message holds the text stored by execute, such as the
					// reference line built from a random log id.
					ret = preparationMessage.getMessage();
				}
			}
		} catch (JsonProcessingException e) {
			log.error(e.getMessage(), e);
		}
		return ret;
	}

	@Override
	public String getTaskStatusMessageCode(String key) {
		// No message code or parameters are provided; callers get only the plain message text.
		return null;
	}

	@Override
	public Map<String, String> getTaskStatusMessageParameters(String key) {
		return null;
	}

	@NotNull
	private List<PacsJob> getPacsForwardStatuses(PreparationMessage preparationMessage) throws JsonProcessingException {
		// The IN_PROGRESS message is the JSON list written by execute. The no-arg constructor and
		// getters let Jackson rebuild PacsJob objects from it.
		var pacsJobs = objectMapper.readValue(preparationMessage.getMessage(), new TypeReference<List<PacsJob>>() {});
		if (log.isDebugEnabled()) {
			log.debug("PACS jod ids [{}]", pacsJobs.stream().map(p -> p.jobId).toList());
		}
		// forwardStatus is fetched fresh from the gateway on every call; the stored JSON never
		// holds a live status.
		pacsJobs.forEach(pacsJob -> {
			pacsJob.forwardStatus = gatewayWrapper.getForwardStatus(pacsJob.pacsId, pacsJob.jobId);
			log.debug("PACS job [{}] status [{}]", pacsJob.jobId, pacsJob.forwardStatus);
		});
		return pacsJobs;
	}

	@Override
	@Async("forward-task-executor")
	public void execute(ForwardStudyTaskParams params, Authentication authentication) throws Exception {
		// The task id is the cache key that the status methods are later called with.
		var key = params.getTaskId();
		try {
			var pacsJobs = new ArrayList<PacsJob>();
			// Jobs multiply per study: 2 forward items and 3 destination PACS give 6 jobs. Studies
			// whose storage does not support PACS forwarding add none.
			params.getForwardStudies().forEach(forwardStudy -> {
				if (gatewayWrapper.isSupportsPacsForward(forwardStudy.getStorageId())) {
					//forward studies
					getForwardItemsFromStudy(forwardStudy)
							//forward series or instances
							.forEach(item -> params.getForwardPacs().forEach(pacs -> pacsJobs.add(makeForward(pacs, authentication, forwardStudy, item))));
				} else {
					log.error("Storage forward is not configured for {}", forwardStudy);
				}
			});
			// An empty list means no study had a supporting storage, or no items or destinations
			// were given.
			if (pacsJobs.isEmpty()) {
				cacheStorage.addToTaskMessageCache(key, new PreparationMessage(PreparationMessage.Status.ERROR,
						"Forwarding has failed. No forward was performed"));
			} else {
				cacheStorage.addToTaskMessageCache(key, new PreparationMessage(PreparationMessage.Status.IN_PROGRESS,
						objectMapper.writeValueAsString(pacsJobs)));
			}
		} catch (Exception e) {
			// The random reference links the user-visible message to the full stack trace in the
			// log without exposing the cause text in the cache.
			var logRef = UUID.randomUUID().toString();
			log.error("LogRef: {}, an error occurred while forwarding: [{}]", logRef, (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), e);
			var msg = String.format("Forwarding has failed. Reason reference: %s", logRef);
			cacheStorage.addToTaskMessageCache(key, new PreparationMessage(PreparationMessage.Status.ERROR, msg));
		}
	}

	/**
	 * Starts one gateway forward and records the job id it returns. A begin-transferring audit
	 * message is sent with SUCCESS after the forward starts. If the forward or that audit send
	 * throws, a SERIOUS_FAILURE audit is attempted and the error is rethrown wrapped, which aborts
	 * the loop in execute.
	 */
	private PacsJob makeForward(SystemFileSettingsResource.ForwardPacs forwardPacs, Authentication authentication, ForwardStudy forwardStudy, ForwardItem forwardItem) {
		try {
			var pacsJob = new PacsJob(
					forwardStudy.getStorageId(),
					makeForwardItem(forwardStudy.getStorageId(), forwardItem, forwardPacs.getStoreScpAet()),
					forwardStudy.getUid(),
					forwardItem.getSeriesUid(),
					forwardItem.getInstanceUid(),
					forwardStudy.getPatientName(),
					forwardStudy.getPatientID(),
					forwardPacs.getStoreScpAet());
			sendBeginTransferringInstancesMessage(forwardStudy.getUid(),
					forwardItem.getSeriesUid(),
					forwardItem.getInstanceUid(),
					forwardStudy.getPatientName(),
					forwardStudy.getPatientID(),
					forwardStudy.getReceivingApplicationEntityTitle(),
					forwardStudy.getStorageId(), SUCCESS,
					getSessionDetails(authentication));
			return pacsJob;
		} catch (Exception e) {
			try {
				sendBeginTransferringInstancesMessage(forwardStudy.getUid(),
						forwardItem.getSeriesUid(),
						forwardItem.getInstanceUid(),
						forwardStudy.getPatientName(),
						forwardStudy.getPatientID(),
						forwardStudy.getReceivingApplicationEntityTitle(),
						forwardStudy.getStorageId(), SERIOUS_FAILURE,
						getSessionDetails(authentication));
			} catch (Exception ex) {
				// A failing failure-audit is only logged, so the original forward exception is
				// still the one rethrown.
				log.error(ex.getMessage(), ex);
			}
			throw new UncheckedException(e);
		}
	}

	/**
	 * Picks the narrowest level given: a non-empty instance UID forwards one instance, else a
	 * non-empty series UID forwards a series, else the whole study is forwarded.
	 * StringUtils.isEmpty treats null and "" alike. The returned string becomes the job id polled
	 * later.
	 */
	private String makeForwardItem(String storageId, ForwardItem forwardItem, String storeScpAet) {
		if (!StringUtils.isEmpty(forwardItem.getInstanceUid())) {
			return gatewayWrapper.forward(storageId, forwardItem.getStudyUid(), forwardItem.getSeriesUid(), forwardItem.getInstanceUid(), storeScpAet);
		} else {
			if (!StringUtils.isEmpty(forwardItem.getSeriesUid())) {
				return gatewayWrapper.forward(storageId, forwardItem.getStudyUid(), forwardItem.getSeriesUid(), storeScpAet);
			}
			return gatewayWrapper.forward(storageId, forwardItem.getStudyUid(), storeScpAet);
		}
	}


	@Getter
	@NoArgsConstructor
	static class PacsJob {
		String pacsId;
		String jobId;
		String uid;
		/**
		 * Null series and image UIDs, as for a study-level forward, are left out of the cached
		 * JSON.
		 */
		@JsonInclude(JsonInclude.Include.NON_NULL)
		String seriesUid;
		@JsonInclude(JsonInclude.Include.NON_NULL)
		String imageUid;
		String patientName;
		String patientID;
		String receivingApplicationEntityTitle;
		/**
		 * Not set by the constructor; filled in by getPacsForwardStatuses on each poll.
		 */
		ForwardStatus forwardStatus;

		public PacsJob(String pacsId, String jobId, String uid, String seriesUid, String imageUid, String patientName, String patientID, String receivingApplicationEntityTitle) {
			this.pacsId = pacsId;
			this.jobId = jobId;
			this.uid = uid;
			this.seriesUid = seriesUid;
			this.imageUid = imageUid;
			this.patientName = patientName;
			this.patientID = patientID;
			this.receivingApplicationEntityTitle = receivingApplicationEntityTitle;
		}
	}
}
