/*
 * Registers the beans DICOM print needs when its condition holds: the named async pool that runs
 * print tasks, and a converter that binds film size property strings to their options. The pool
 * name is what @Async methods refer to when they pick this executor.
 */
package com.ellerel.meddream.print.configuration;

import com.ellerel.meddream.print.DicomPrintCondition;
import com.ellerel.meddream.print.model.options.FilmSizeOptions;

import org.springframework.boot.context.properties.ConfigurationPropertiesBinding;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableAsync
@EnableScheduling
@Conditional(DicomPrintCondition.class)
public class DicomPrintConfiguration {

    @Bean(name = "dicom-print-task-executor")
    ThreadPoolTaskExecutor dicomPrintTaskExecutor(DicomPrintProperties dicomPrintProperties) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Core and max are both set to taskThreadCount, so the pool stays at a fixed size. Print
        // tasks block while their session runs, so this count limits how many tasks run at once,
        // and any further tasks wait in the executor's queue.
        executor.setMaxPoolSize(dicomPrintProperties.getTaskThreadCount());
        executor.setCorePoolSize(dicomPrintProperties.getTaskThreadCount());
        executor.setThreadNamePrefix("dicom-print-task-executor-");
        return executor;
    }

    @Bean
    @ConfigurationPropertiesBinding
    public Converter<String, FilmSizeOptions> filmSizeOptionsConverter() {
        // Matches on film size name, ignoring case and surrounding spaces. An unknown name fails
        // property binding.
        return source -> {
            // Options are checked in declaration order, and the first name that matches is
            // returned.
            for (FilmSizeOptions f : FilmSizeOptions.values()) {
                if (f.getName().equalsIgnoreCase(source.trim())) {
                    return f;
                }
            }
            throw new IllegalArgumentException("Unknown film size id: " + source);
        };
    }
}
