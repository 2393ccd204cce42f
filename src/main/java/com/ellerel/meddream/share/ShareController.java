/*
 * Accepts a POST to /share asking for DICOM images to be sent to the Dicom Library with mail
 * recipient, reply-to, message, subject and language, and only queues the work, answering 204 with
 * no body. The body is copied into an ImagesToSend, its series and instance UIDs are normalized,
 * and for HIS users each study is checked against the session's grants. The anonymize level and
 * session id are then filled in before the object and the current Authentication go to
 * JobSendToDLService. The method annotation makes UploadDicomLibraryAccessControlAspect check role
 * and license before the method body runs.
 */
package com.ellerel.meddream.share;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.meddream.Roles;
import com.ellerel.meddream.api.ExtraParametersHolder;
import com.ellerel.meddream.api.HisAction;
import com.ellerel.meddream.api.HisActionHolder;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.share.configuration.SendToDLServiceProperties;
import com.ellerel.meddream.share.service.JobSendToDLService;
import com.ellerel.meddream.share.service.SendToDLService;
import com.ellerel.meddream.util.RoleUtils;
import com.ellerel.meddream.util.UidUtils;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import java.nio.file.AccessDeniedException;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.context.annotation.Conditional;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Implements "Send to Dicom Library" function.
 */
@RestController
@RequestMapping("/share")
@Conditional(ShareControllerCondition.class)
public class ShareController {

	private final LicensingService licensingService;
	private final SendToDLServiceProperties serviceConfig;
	private final JobSendToDLService jobSendToDLService;

	public ShareController(LicensingService licensingService,
						   SendToDLServiceProperties serviceConfig,
						   JobSendToDLService jobSendToDLService) {
		this.licensingService = licensingService;
		this.serviceConfig = serviceConfig;
		this.jobSendToDLService = jobSendToDLService;
	}

	/**
	 * Accepts a request to send a task to the Job executor. The actual sending will be done in a separate async. process.
	 *
	 * @param shareRequestBody contents received from the front-end
	 */
	@PostMapping
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
	@UploadDicomLibraryAccessControl
	public void sendImagesToDicomLibrary(@Valid @RequestBody ShareRequestBody shareRequestBody)
			throws AccessDeniedException, JobParametersInvalidException, JobExecutionAlreadyRunningException,
			JobRestartException, JobInstanceAlreadyCompleteException, JsonProcessingException {
		SendToDLService.ImagesToSend imagesToSend = shareRequestBody.asImagesToSend();

		// Normalize series and instance UIDs :
		imagesToSend.setImages(shareRequestBody.asImagesToSend().getImages().stream()
				.map(i -> {
					// Each image's UIDs are rewritten in place through UidUtils before the access
					// check, so the queued job receives the normalized form; the mapped elements
					// are gathered into a fresh set.
					i.setSeriesUid(UidUtils.getSeriesInstanceUid(i.getSeriesUid()));
					i.setInstanceUid(UidUtils.getSopInstanceUid(i.getInstanceUid()));
					return i;
				}).collect(Collectors.toSet())
		);

		// Runs after normalization so grants are checked on the same image ids the job will use; a
		// denial throws before anything is queued.
		checkStudyAccess(imagesToSend.getImages());
		int level = serviceConfig.getAnonymizeLevel();
		// The configured level applies only under a veterinary license; otherwise it is forced to
		// 1, so a configured 3 becomes 1 on a non-vet license.
		if (!licensingService.isVetLicense()) {
			level = 1;
		}
		imagesToSend.setAnonymizeLevel(level);
		// Empty string when no session id is known.
		imagesToSend.setSessionId(getSessionId());

        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

		// The images and the current Authentication are handed over together; this call only
		// queues the job, and the sending happens later.
		jobSendToDLService.addSendToDLJob(imagesToSend, authentication);
    }

	/**
	 * Reads the SESSION_ID extra parameter of the current Authentication, returning an empty
	 * string when there is no Authentication or no such parameter. A non-null Authentication must
	 * implement ExtraParametersHolder, or the cast throws ClassCastException.
	 */
	private String getSessionId() {
		String sessionId = "";

		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication != null) {
			ExtraParameters extraParameters = ((ExtraParametersHolder)authentication).getExtraParameters();
			if (extraParameters.hasParameter(ExtraParameters.Parameter.SESSION_ID)) {
				sessionId = extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID, String.class);
			}
		}

		return sessionId;
	}

	@Getter @Setter
	public static class ShareRequestBody{

		@Valid
		@NotEmpty
		Set<SendToDLService.ImageInstanceId> images;

		@NotEmpty
		String mailSendTo;

		@NotEmpty
		String mailReplyTo;

		String message;

		String subject;

		String language;

		/**
		 * Copies each field into a new ImagesToSend; the anonymize level and session id are left
		 * for the caller to set.
		 */
		private SendToDLService.ImagesToSend asImagesToSend() {
			SendToDLService.ImagesToSend imagesToSend = new SendToDLService.ImagesToSend();
			imagesToSend.setImages(images);
			imagesToSend.setMailSendTo(mailSendTo);
			imagesToSend.setMailReplyTo(mailReplyTo);
			imagesToSend.setMessage(message);
			imagesToSend.setSubject(subject);
			imagesToSend.setLanguage(language);

			return imagesToSend;
		}
	}

	/**
	 * Enforced only for users with the HIS user role; other roles pass with no check. Every
	 * image's study and storage pair must be granted by the session's HisAction, and the first
	 * denied pair throws AccessDeniedException naming both ids.
	 */
	private void checkStudyAccess(Set<SendToDLService.ImageInstanceId> images) throws AccessDeniedException {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (RoleUtils.hasRole(Roles.AppRole.ROLE_HIS_USER.getSpringRole())) {
			for (SendToDLService.ImageInstanceId item : images) {
				HisAction hisAction = ((HisActionHolder) authentication).getHisAction(); // from session of current user
				String studyUid = item.getStudyUid();
				String storageId = item.getStorageId();
				if (!hisAction.isGrantedStudy(studyUid, storageId)) {
					throw new AccessDeniedException(String.format("Access denied for study:%s, storage:%s", studyUid, storageId));
				}
			}
		}
	}
}
