/*
 * Holds one instance of each of six service interfaces, set once in the constructor and exposed
 * through generated getters.
 */
package com.ellerel.medcad.services;

import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public class Services {
  private final ConfigurationService config;

  private final StudyService study;

  private final InstanceService instance;

  private final StorageService storage;

  private final DicomService dicom;

  private final PluginParametersService parameters;

  /**
   * Parameter order differs from field order: storage, study, instance, dicom, config, then
   * parameters.
   */
  public Services(StorageService storage, StudyService study, InstanceService instance, DicomService dicom,
      ConfigurationService config, PluginParametersService parameters) {
    this.storage = storage;
    this.study = study;
    this.instance = instance;
    this.dicom = dicom;
    this.config = config;
    this.parameters = parameters;
  }
}
