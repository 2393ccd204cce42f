/*
 * Exposes the preparation admin REST API under /preparation, active only with the
 * enable-preparation-controller profile. Its requests queue image instances for preparation one at
 * a time or from a CSV body, read or update the shared preparation properties, restart or delete
 * job executions, and report batch job statistics as JSON or as an HTML page built from the same
 * JSON method. The counts come from JobService queries. The non-static JobsStatistic inner class
 * uses this controller's Quartz scheduler to look up each failed execution's pending restart time
 * and to sort the list.
 */
package com.ellerel.meddream.preparation.controller;

import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.exception.MedDreamException;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.preparation.job.PreparationJobsManualResumer;
import com.ellerel.meddream.preparation.service.DiskFreeSpaceCalculator;
import com.ellerel.meddream.preparation.service.PreparationService;
import com.ellerel.meddream.service.job.JobService;
import com.ellerel.meddream.service.job.JobsRemover;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameter;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@RequestMapping("/preparation")
@Profile("enable-preparation-controller")
@Slf4j
public class PreparationController {

    private final PreparationService preparationService;
    private final CachePreparationProperties preparationProperties;
    private final JobService jobService;
    private final SchedulerFactoryBean schedulerFactoryBean;
    private final DiskFreeSpaceCalculator diskFreeSpaceCalculator;
    private final PreparationJobsManualResumer preparationJobsManualResumer;
    private final JobsRemover jobsRemover;

    public PreparationController(
            PreparationService preparationService,
            CachePreparationProperties preparationProperties,
            JobService jobService,
            SchedulerFactoryBean schedulerFactoryBean,
            DiskFreeSpaceCalculator diskFreeSpaceCalculator,
            PreparationJobsManualResumer preparationJobsManualResumer,
            JobsRemover jobsRemover
    ) {
        this.preparationService = preparationService;
        this.preparationProperties = preparationProperties;
        this.jobService = jobService;
        this.schedulerFactoryBean = schedulerFactoryBean;
        this.diskFreeSpaceCalculator = diskFreeSpaceCalculator;
        this.preparationJobsManualResumer = preparationJobsManualResumer;
        this.jobsRemover = jobsRemover;
    }

    /**
     * Accepts the four ids as query or form parameters on GET or POST; CSRF is skipped for this
     * path, and prepare is told to log to preparation.log.
     */
    @RequestMapping(value = "/new", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void prepareImageFile(
            @RequestParam(value = "studyUid") String studyUid,
            @RequestParam(value = "seriesUid") String seriesUid,
            @RequestParam(value = "imageUid") String imageUid,
            @RequestParam(value = "storageId") String storageId
    ) throws Exception {
        preparationService.prepare(new InstanceId(studyUid, seriesUid, imageUid, storageId), "preparation.log");
    }

    /**
     * Requests with a text/csv body reach this method instead of the parameter-based one on the
     * same path.
     */
    @PostMapping(value = "/new", consumes = "text/csv", produces = MediaType.TEXT_PLAIN_VALUE)
    public ResponseEntity<Object> prepareImageFilesFromCsv(@RequestBody String csv) throws Exception {
        StringBuilder errors = new StringBuilder();
        // Lines are split on LF or CRLF; String.split drops trailing empty strings, so trailing
        // blank lines are ignored, while a blank line in the middle gives one field and is
        // reported as an error.
        String[] csvLines = csv.split("\\r?\\n");
        log.debug("Found csv lines: {}", csvLines.length);
        for (String csvLine : csvLines) {
            String[] studyData = csvLine.split(";");
            // Columns are storageId;studyUid;seriesUid;imageUid, each trimmed: ' s1 ; 1.2 ; 1.3 ;
            // 1.4' becomes InstanceId(1.2, 1.3, 1.4, s1), while 's1;1.2;1.3;' splits into three
            // fields and is rejected.
            if (studyData.length == 4) {
                InstanceId instanceId = new InstanceId(studyData[1].trim(), studyData[2].trim(), studyData[3].trim(), studyData[0].trim());
                log.debug("Parsed: {}", instanceId);
                // Lines are handled in order; an exception from prepare stops the loop and
                // propagates, and the earlier lines are already queued.
                preparationService.prepare(instanceId, "preparation.log");
            } else {
                String message = "Was not able to split line '" + csvLine + "' to study uids.";
                log.error(message);
                errors.append(message).append("\r\n");
            }
        }

        // Any rejected line yields 422 with every error message, although the valid lines have
        // already been sent to prepare; otherwise the response is 204.
        if (!errors.isEmpty()) {
            return new ResponseEntity<>(errors.toString(), HttpStatus.UNPROCESSABLE_ENTITY);
        } else {
            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
        }

    }


    @GetMapping("/properties")
    public CachePreparationProperties getPreparationProperties() {
        //avoid possibility to set properties directly
        return (CachePreparationProperties) preparationProperties.clone();
    }

    @PostMapping("/properties")
    public CachePreparationProperties setPreparationProperties(@RequestBody CachePreparationProperties postedProperties) {
        // Only these five settings are taken from the posted body; every other field of the shared
        // instance keeps its value.
        preparationProperties.setEnabled(postedProperties.isEnabled());
        preparationProperties.setCacheFreeSpaceCleaningEnabled(postedProperties.isCacheFreeSpaceCleaningEnabled());
        preparationProperties.setCacheFreeSpaceCleaningIntervalSeconds(postedProperties.getCacheFreeSpaceCleaningIntervalSeconds());
        preparationProperties.setCacheFreeSpaceLowWatermarkMegabytes(postedProperties.getCacheFreeSpaceLowWatermarkMegabytes());
        preparationProperties.setCacheFreeSpaceHighWatermarkMegabytes(postedProperties.getCacheFreeSpaceHighWatermarkMegabytes());
        //avoid possibility to set properties directly
        return (CachePreparationProperties) preparationProperties.clone();
    }

    @PostMapping("/restartStoppedJobs")
    public void restartStoppedAndHangedPreparationJobs() {
        // While preparation is disabled, this throws MedDreamException instead of calling the
        // resumer.
        if (!preparationProperties.isEnabled()) {
            throw new MedDreamException("Preparation is disabled. Enable it first.");
        }
        preparationJobsManualResumer.restartStoppedAndHungPreparationJobs();
    }

    @GetMapping(value = "/statistic", produces = MediaType.APPLICATION_JSON_VALUE)
    public JobsStatistic getJobStatisticJson(@RequestParam(value = "jobName", defaultValue = "Preparation") String jobName, @RequestParam(value = "limitRows", required = false, defaultValue = "-1") int limitRows) {
        // The failed ids, stopped count, starting count and running count come from separate
        // JobService calls, so they need not reflect one moment.
        List<Long> failedJobsIds = jobService.getFailedJobsExecutionsIds(jobName);
        int stoppedJobsCount = jobService.countStoppedJobsExecutions(jobName);
        // Only the first limitRows failed executions are loaded; a missing or negative limitRows
        // loads all. The failed count still uses the full list.
        List<JobExecution> failedJobsExecutions = jobService.getJobsExecutions(limitRows >= 0 && failedJobsIds.size() > limitRows ? failedJobsIds.subList(0, limitRows) : failedJobsIds);
        // With 250 failed ids and limitRows 100, 100 executions are loaded and listed while
        // numberOfFailedJobs reports 250; building JobsStatistic also queries the scheduler for
        // each listed execution.
        return new JobsStatistic(
                jobService.getNumberOfFirstTimeExecutedStartingJobs(jobName),
                failedJobsIds.size(),
                jobService.getNumberOfRunningJobs(jobName),
                stoppedJobsCount,
                failedJobsExecutions
        );
    }

    @GetMapping(value = "/statistic", produces = MediaType.TEXT_HTML_VALUE)
    public ModelAndView getJobStatisticHtml(@RequestParam(value = "limitrows", required = false, defaultValue = "100") int limitRows, Model model) {
        // The HTML parameter is the lowercase limitrows with default 100; 0 or a negative value
        // becomes 1000000000, which the JSON method treats as an ordinary cap, so all failed
        // executions load when there are fewer.
        if (limitRows < 1) {
            limitRows = 1000000000; //quite large, effectively no limit
        }
        model.addAttribute("jobName", "Preparation");
        // Free space for the configured cache directory, as the calculator reports it in
        // megabytes.
        model.addAttribute("diskFreeSpace", diskFreeSpaceCalculator.getFreeSpaceInMegaBytes(preparationProperties.getCacheDir()));
        // Reuses the JSON handler as a plain method call, with the job name fixed to Preparation.
        model.addAttribute("statistic", getJobStatisticJson("Preparation", limitRows));
        model.addAttribute("limitrows", limitRows);
        // Renders the jobStatistic view with the four model attributes set above.
        return new ModelAndView("jobStatistic");
    }

    @PostMapping(value = "/jobs/{jobExecutionId}/restart", produces = MediaType.APPLICATION_JSON_VALUE)
    public void restartJobExecution(@PathVariable(value = "jobExecutionId") Long jobExecutionId) throws Exception {
        preparationService.restartPreparationJobByInstanceOnce(jobExecutionId);
    }

    @DeleteMapping("/jobs/{jobExecutionId}")
    public void deleteJobExecution(@PathVariable(value = "jobExecutionId") Long jobExecutionId) {
        // JobsRemover is given the job instance of the returned execution, not the execution
        // itself, so removal works at the instance level.
        final JobExecution lastJobExecution = jobService.getLastJobExecution(jobExecutionId);
        jobsRemover.remove(lastJobExecution.getJobInstance());
    }

    /**
     * The .* patterns accept any characters, dots included, in each UID segment; unlike the /new
     * handlers, this one calls prepare without a log name.
     */
    @RequestMapping(value = "/studies/{studyUid:.*}/series/{seriesUid:.*}/images/{imageUid:.*}/prepare",
            produces = MediaType.APPLICATION_JSON_VALUE,
            method = {RequestMethod.GET, RequestMethod.POST}
    )
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void prepareImageFiles(@PathVariable(value = "studyUid") String studyUid,
                                  @PathVariable(value = "seriesUid") String seriesUid,
                                  @PathVariable(value = "imageUid") String imageUid,
                                  @RequestParam(value = "storageId") String storageId
    ) throws Exception {
        preparationService.prepare(new InstanceId(studyUid, seriesUid, imageUid, storageId));
    }

    /**
     * Non-static, so each instance reaches the enclosing controller's schedulerFactoryBean; the
     * Lombok getters expose the fields as the JSON body.
     */
    public class JobsStatistic {

        @Getter
        long numberOfFirstTimeStartingJobs; //number of jobs only STARTING state
        @Getter
        long numberOfFailedJobs;
        @Getter
        long numberOfRunningJobs;
        @Getter
        long numberOfStoppedJobs;
        @Getter
        List<JobExecutionShort> failedJobsExecutions;

        public JobsStatistic(long numberOfFirstTimeStartingJobs, long numberOfFailedJobs, long numberOfRunningJobs, long numberOfStoppedJobs, List<JobExecution> failedJobsExecutions) {
            this.numberOfFirstTimeStartingJobs = numberOfFirstTimeStartingJobs;
            this.numberOfFailedJobs = numberOfFailedJobs;
            this.numberOfRunningJobs = numberOfRunningJobs;
            this.numberOfStoppedJobs = numberOfStoppedJobs;

            Scheduler scheduler = schedulerFactoryBean.getScheduler();
            // Each failed execution gets its pending restart time from one trigger lookup; the
            // parallel stream only spreads those lookups, and collect keeps the input order.
            this.failedJobsExecutions = failedJobsExecutions.parallelStream().map(jobExecution -> new JobExecutionShort(jobExecution, getJobExecutionRestartScheduledAt(scheduler, jobExecution))).collect(Collectors.toList());
            // Sorted by restartedTimes descending, with a missing value counting as 0, then by
            // scheduled restart time ascending, so 0 for no trigger comes first: A (3 restarts), B
            // (1, at 500) and C (1, none) end up as A, C, B.
            Comparator<JobExecutionShort> byRestartedTimes = Comparator.comparingLong(ex -> (Long) ex.getParameters().getOrDefault("restartedTimes", 0L));
            this.failedJobsExecutions.sort(byRestartedTimes.reversed().thenComparingLong(JobExecutionShort::getRestartScheduledAt));
        }

        private long getJobExecutionRestartScheduledAt(Scheduler scheduler, JobExecution jobExecution) {
            try {
                // Keyed as PreparationJobFactory keys the restart trigger: the job instance id in the group of the job name.
                Trigger restartTrigger = scheduler.getTrigger(new TriggerKey(jobExecution.getJobInstance().getId().toString(), jobExecution.getJobInstance().getJobName()));
                // No trigger for this instance means no restart is pending, which is reported as
                // 0.
                if (restartTrigger == null) return 0L;
                // The trigger's start time in epoch milliseconds.
                return restartTrigger.getStartTime().getTime();
            } catch (SchedulerException e) {
                // A scheduler error is only logged at debug level and is treated like a missing
                // trigger.
                log.debug("Failed to obtain restart trigger for: {} because of: {}", jobExecution, e.getMessage());
                return 0L;
            }
        }

        /**
         * Flattens an execution into its instance id, its raw parameter values and its pending
         * restart time for the JSON output.
         */
        public class JobExecutionShort {

            @Getter
            long jobInstanceId;
            @Getter
            Map<String, Object> parameters;
            @Getter
            long restartScheduledAt;

            JobExecutionShort(JobExecution execution, long restartScheduledAt) {
                this.jobInstanceId = execution.getJobInstance().getInstanceId();
                Map<String, JobParameter<?>> params = execution.getJobParameters().getParameters();
                this.parameters = new HashMap<>(params.size());
                // Copies each JobParameter's value out of its wrapper, so the sort above reads
                // restartedTimes as a plain value.
                params.forEach((paramName, param) -> parameters.put(paramName, param.getValue()));
                this.restartScheduledAt = restartScheduledAt;
            }
        }

    }

}
