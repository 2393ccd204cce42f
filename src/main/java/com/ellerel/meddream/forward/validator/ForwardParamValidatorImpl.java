/*
 * Validates a forward request as a Bean Validation constraint: each requested PACS AE title is
 * checked, then each study's UID against a configured pattern and its storage id against the
 * configured PACS ids. The first failed check throws IllegalArgumentException, which isValid turns
 * into one violation carrying that message.
 */
package com.ellerel.meddream.forward.validator;

import com.ellerel.meddream.api.PacsPropertiesHolder;
import com.ellerel.meddream.configuration.RemotingSecurityProperties;
import com.ellerel.meddream.forward.ForwardController;
import com.ellerel.meddream.forward.model.ForwardStudy;
import com.ellerel.meddream.model.property.PacsProperties;
import com.ellerel.meddream.util.ValidationUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForwardParamValidatorImpl
	implements ConstraintValidator<ForwardParamValidator, ForwardController.ForwardParam>
{
	private static final Logger log = LoggerFactory.getLogger(ForwardParamValidatorImpl.class);

	private final PacsPropertiesHolder pacsGatewayProperties;
	private final ValidationUtils validationUtils;

	public ForwardParamValidatorImpl(PacsPropertiesHolder pacsGatewayProperties,
			RemotingSecurityProperties remotingSecurityProperties)
	{
		this.pacsGatewayProperties = pacsGatewayProperties;
		// The UID pattern comes from remoting security settings and is fixed when this validator
		// is built.
		this.validationUtils = new ValidationUtils(remotingSecurityProperties.getUidValidationPattern());
	}

	@Override
	public boolean isValid(ForwardController.ForwardParam forwardParam, ConstraintValidatorContext context)
	{
		try
		{
			validateAET(forwardParam.getPacsAet());
			validateForwardStudies(forwardParam.getStudies());
		} catch (IllegalArgumentException e)
		{
			log.error(e.getMessage());

			// Replaces the default message so the reported violation names the specific failed
			// check.
			context.disableDefaultConstraintViolation();
			context.buildConstraintViolationWithTemplate(e.getMessage()).addConstraintViolation();
			return false;
		}

		return true;
	}

	private void validateAET(List<String> aets)
	{
		// An empty list passes; otherwise checking stops at the first invalid title.
		for(String aet : aets)
		{
			ValidationUtils.validateAET(aet);
		}
	}

	private void validateForwardStudies(List<ForwardStudy> forwardStudies)
	{
		// Built once per call, so every study is compared against the same id list.
		List<String> validStorageIds = pacsGatewayProperties.getConfigurations().stream()
			.map(PacsProperties::getId).toList();

		for(ForwardStudy forwardStudy : forwardStudies)
		{
			validationUtils.validateUid(forwardStudy.getUid());
			ValidationUtils.validateStorageId(validStorageIds, forwardStudy.getStorageId());
		}
	}
}
