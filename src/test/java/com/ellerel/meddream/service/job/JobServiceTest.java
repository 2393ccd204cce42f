package com.ellerel.meddream.service.job;

import com.ellerel.meddream.CoreTest;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;
import org.springframework.transaction.PlatformTransactionManager;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Job records (datasource.batch.url set): a job run, run again once completed, and removed with all its executions.
 */
@CoreTest
@TestPropertySource(properties = {"datasource.batch.url=jdbc:h2:mem:core-test", "spring.batch.job.enabled=false"})
class JobServiceTest {

    @Autowired
    JobService jobService;
    @Autowired
    JobsRemover jobsRemover;
    @Autowired
    CompletedJobsDeferredRemover completedJobsDeferredRemover;
    @Autowired
    JobRepository jobRepository;
    @Autowired
    JobExplorer jobExplorer;
    @Autowired
    PlatformTransactionManager transactionManager;

    @Test
    void jobsAreRunRestartedAndRemoved() throws Exception {
        Job job = new JobBuilder("core-test-job", jobRepository)
                .start(new StepBuilder("step", jobRepository).tasklet((contribution, context) -> RepeatStatus.FINISHED, transactionManager).build())
                .listener(completedJobsDeferredRemover)
                .build();
        var parameters = new JobParametersBuilder().addString("study", "1.2").toJobParameters();

        JobInstance first = jobService.getJobInstance(jobService.runRestartableJob(job, parameters));
        assertThat(jobService.getLastJobExecution(first.getInstanceId()).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        JobInstance again = jobService.getJobInstance(jobService.runRestartableJob(job, parameters));
        assertThat(again.getInstanceId()).isNotEqualTo(first.getInstanceId());

        jobsRemover.remove(first);
        assertThat(jobExplorer.getJobInstance(first.getInstanceId())).isNull();
        assertThatThrownBy(() -> jobService.getLastJobExecution(first.getInstanceId()))
                .isInstanceOf(NullPointerException.class).hasMessage("Cannot find job instance by id: " + first.getInstanceId());
    }
}
