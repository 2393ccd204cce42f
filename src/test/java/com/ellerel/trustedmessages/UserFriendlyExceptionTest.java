package com.ellerel.trustedmessages;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class UserFriendlyExceptionTest {

    @Test
    void carriesItsMessageCodeAndParameters() {
        UserFriendlyException exception = new UserFriendlyException(MessageCodes.CMOVE_FAILED_STATUS,
                Map.of(MessageParameters.STORAGE, "pacs", MessageParameters.STATUS, "A701"));

        assertThat(exception.getMessageCode()).isEqualTo(MessageCodes.CMOVE_FAILED_STATUS);
        assertThat(exception.getCode()).isEqualTo("core.cMoveFailedWithStatus");
        assertThat(exception.getMessageParameters()).containsEntry("storage", "pacs").containsEntry("status", "A701");
        assertThat(exception.getMessage()).startsWith("{message=Storage '{{storage}}': C-MOVE failed")
                .contains("messageCode=core.cMoveFailedWithStatus", "messageParameters=");
    }

    @Test
    void readsCodeAndParametersByNameAndRefusesAnUnknownCode() {
        UserFriendlyException exception = new UserFriendlyException("core.forwardFailedDetail",
                Map.of("failedCount", "2", "noSuchParameter", "x"));

        assertThat(exception.getMessageCode()).isEqualTo(MessageCodes.FORWARD_FAILED_DETAIL);
        assertThat(exception.getMessageParameters()).containsOnlyKeys("failedCount");
        assertThatThrownBy(() -> new UserFriendlyException("core.noSuchCode", Map.of()))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("core.noSuchCode");
    }
}
