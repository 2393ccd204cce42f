/*
 * Binds DICOM print settings from the com.ellerel.meddream.dicom-print prefix, and only when
 * DicomPrintCondition matches. printScuAet is the preferred calling AET, and taskThreadCount
 * defaults to 5. afterPropertiesSet resets any configured value below 1 back to 5, so for example
 * 0 or -2 become 5.
 */
package com.ellerel.meddream.print.configuration;

import com.ellerel.meddream.print.DicomPrintCondition;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Getter
@Setter
@ToString
@Configuration
@ConfigurationProperties(value = "com.ellerel.meddream.dicom-print")
@Conditional(DicomPrintCondition.class)
public class DicomPrintProperties implements InitializingBean {
    private String printScuAet;
    private int taskThreadCount = 5;

    @Override
    public void afterPropertiesSet() {
        // Fall back to the default thread count when an invalid value is configured
        if (this.taskThreadCount < 1) {
            this.taskThreadCount = 5;
        }
    }
}
