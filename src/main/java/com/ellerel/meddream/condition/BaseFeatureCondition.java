package com.ellerel.meddream.condition;

import com.ellerel.meddream.model.property.SettingsProperties;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;
import com.ellerel.meddream.settings.SettingsRepository;
import com.ellerel.meddream.settings.SettingsRepositoryFactory;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionOutcome;
import org.springframework.boot.autoconfigure.condition.SpringBootCondition;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Base class for feature-based conditional loading of Spring components.
 * <p>
 * This class handles loading and evaluation of system file-based feature flags
 * 
 * @see org.springframework.boot.autoconfigure.condition.SpringBootCondition
 */
public abstract class BaseFeatureCondition extends SpringBootCondition 
{

	private static final Logger LOGGER = LoggerFactory.getLogger(BaseFeatureCondition.class);

	/**
	 * Cached per instance and null until first evaluation. features is filled in the same step.
	 */
	protected SystemFileSettingsResource settings = null;

    /**
     * Current features that include values of the file-based setting from the props/system.json
     */
    protected SystemFileSettingsResource.Features features;

    protected BaseFeatureCondition()
    {
    }

    /**
     * Checks if the feature is enabled based on system settings.
     * 
     * @return true if the feature is enabled, false otherwise
     */
    protected abstract boolean isFeaturePresent();
    
    /**
     * Gets the condition message describing what feature is being checked.
     * 
     * @return The condition message
     */
    protected abstract String getConditionMessage();

    /**
     * Evaluates if the condition is met by checking the system settings.
     * 
     * @param context The condition context
     * @param metadata The annotated type metadata
     * @return A ConditionOutcome indicating whether the condition is met
     */
    @Override
    public ConditionOutcome getMatchOutcome(ConditionContext context, AnnotatedTypeMetadata metadata) 
    {
        ConditionOutcome ret;

        try 
        {
            // Must run before isFeaturePresent, which reads the features field set during loading.
            loadSettingsIfNeeded(context);
            LOGGER.debug("{} in system.json", getConditionMessage());
            ret = new ConditionOutcome(isFeaturePresent(), getConditionMessage() + " in system.json");
        }
        catch (Exception e) 
        {
            // Any exception makes the condition not match instead of aborting context startup. The
            // exception message becomes the outcome message.
            LOGGER.debug("{}, {}", this.getClass().getName(), e.getMessage(), e);
            ret = new ConditionOutcome(false, e.getMessage());
        }
        return ret;
    }

    /**
     * Lazy loading of system settings
     *
     * @return System file-based settings from local file or AWS
     */
    protected SystemFileSettingsResource loadSettingsIfNeeded(ConditionContext context) 
    {
        // If fetching throws, settings stays null, so the next evaluation tries again.
        if (settings == null) 
        {
            settings = getSystemFileSettingsResource(context);
            features = settings.getFeatures();
        }
        return settings;
    }

    protected SystemFileSettingsResource getSystemFileSettingsResource(ConditionContext context)
	{
		SystemFileSettingsResource ret;

		// Binds properties under com.ellerel.settings. When none are set, a default
		// SettingsProperties supplies the location, file name and AWS values.
		SettingsProperties settingsProperties = Binder.get(context.getEnvironment())
				.bind("com.ellerel.settings", SettingsProperties.class).orElse(new SettingsProperties());

		// The file path is the configured location joined with the system file name.
		File file = settingsProperties.getFileLocation().resolve(settingsProperties.getSystemFileName()).toFile();

		// The AWS region and bucket are passed so the factory can choose the repository used for
		// this file.
		SettingsRepositoryFactory<SystemFileSettingsResource> factory = new SettingsRepositoryFactory<>(
				settingsProperties.getAwsRegionName(), settingsProperties.getAwsBucketName());
		SettingsRepository<SystemFileSettingsResource> repository = factory.getSettingsRepository(file);

		// A missing settings file is not an error. An empty default resource is used, so features
		// are evaluated against defaults.
		if (repository.fileExists())
		{
			ret = repository.loadSettings(SystemFileSettingsResource.class);
		}
		else
		{
			ret = new SystemFileSettingsResource();
		}
		
		return ret;
	}
}
