package com.ellerel.meddream.medcad;

import com.ellerel.medcad.DicomAttributeTreeBuilder;
import com.ellerel.medcad.MedcadService;
import com.ellerel.medcad.services.DicomService;
import com.ellerel.medcad.services.InstanceService;
import com.ellerel.medcad.services.Services;
import com.ellerel.medcad.services.StorageService;
import com.ellerel.medcad.services.StudyService;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Creates MedcadService, which loads the plugin bundles at start and registers their controllers
 * under "/plugins". The plugins get the configuration and parameters from MedcadProperties and the
 * study, storage, instance and DICOM services from whichever beans of the program implement them.
 */
@Configuration
@EnableConfigurationProperties(MedcadProperties.class)
public class MedcadConfiguration {

    @Bean
    public DicomAttributeTreeBuilder dicomAttributeTreeBuilder() {
        return new DicomAttributeTreeBuilder();
    }

    @Bean
    public Services medcadServices(MedcadProperties properties, ObjectProvider<StorageService> storage,
                                   ObjectProvider<StudyService> study, ObjectProvider<InstanceService> instance,
                                   ObjectProvider<DicomService> dicom) {
        return new Services(storage.getIfAvailable(), study.getIfAvailable(), instance.getIfAvailable(),
                dicom.getIfAvailable(), properties, properties);
    }

    /**
     * The handler mapping that serves beans named by URL path looks for them once, when it is
     * created; it is made to wait for medcadService, whose init() registers the plugin controllers.
     */
    @Bean
    public static BeanFactoryPostProcessor medcadBeforeHandlerMapping() {
        return beanFactory -> {
            if (beanFactory.containsBeanDefinition("beanNameHandlerMapping")) {
                beanFactory.getBeanDefinition("beanNameHandlerMapping").setDependsOn("medcadService");
            }
        };
    }

    @Bean(initMethod = "init", destroyMethod = "destroy")
    public MedcadService medcadService(ConfigurableListableBeanFactory beanFactory, Services medcadServices,
                                       DicomAttributeTreeBuilder dicomAttributeTreeBuilder, MedcadProperties properties) {
        return new MedcadService(beanFactory, medcadServices, dicomAttributeTreeBuilder, properties.isLoadById(),
                properties.getIds());
    }
}
