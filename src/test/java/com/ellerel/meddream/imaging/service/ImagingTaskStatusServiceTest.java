package com.ellerel.meddream.imaging.service;

import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.export.service.TaskIdService;
import com.ellerel.meddream.imaging.SyntheticCt;
import com.ellerel.meddream.imaging.mpr.MprBuilder;
import com.ellerel.meddream.imaging.mpr.MprBuilderTest;
import com.ellerel.meddream.imaging.mpr.model.MprTaskResult;
import com.ellerel.meddream.imaging.service.ImagingTaskStatusService.TaskStatus;
import com.ellerel.meddream.model.PreparationMessage;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

@CoreTest
class ImagingTaskStatusServiceTest {
    @Autowired
    ImagingTaskStatusService statusService;
    @Autowired
    TaskIdService taskIdService;
    @Autowired
    CacheStorage cacheStorage;

    @Test
    void reportsTheProgressOfAnMprTask() throws Exception {
        SyntheticCt.assumeVtk();
        SyntheticCt ct = SyntheticCt.axial();
        String taskId = taskIdService.createTaskId();
        String key = taskIdService.encrypt(taskId);
        List<TaskStatus> seen = new ArrayList<>();
        ObjectMapper json = new ObjectMapper();

        assertThat(statusService.getTaskStatus(key)).isEqualTo(TaskStatus.UNKNOWN);
        int total = new MprBuilder(ct.gateway(), MprBuilderTest.parameters(ct, null, 2, 2, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0),
                ct.instances, new MprBuilderTest.Slices(), progress -> {
            cacheStorage.addToTaskMessageCache(taskId, new PreparationMessage(PreparationMessage.Status.IN_PROGRESS,
                    json.valueToTree(new MprTaskResult(progress.studyUid(), progress.seriesUid(), progress.currentSlice(),
                            progress.totalSlices(), "local")).toString()));
            try {
                seen.add(statusService.getTaskStatus(key));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).build();

        assertThat(seen).hasSize(total + 1).containsOnly(TaskStatus.STARTED);
        assertThat(statusService.getMprTaskResult(key))
                .isEqualTo(new MprTaskResult(SyntheticCt.STUDY, "1.2.3.5", total - 1, total, "local"));
        cacheStorage.addToTaskMessageCache(taskId, new PreparationMessage(PreparationMessage.Status.OK, "{}"));
        assertThat(statusService.getTaskStatus(key)).isEqualTo(TaskStatus.COMPLETED);
        cacheStorage.addToTaskMessageCache(taskId, new PreparationMessage(PreparationMessage.Status.ERROR, "failed"));
        assertThat(statusService.getTaskStatus(key)).isEqualTo(TaskStatus.FAILED);
        assertThat(statusService.getPreparationMessage(key).getMessage()).isEqualTo("failed");
    }
}
