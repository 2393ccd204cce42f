package com.ellerel.medcad.definitions.responses;

import com.ellerel.medcad.DicomAttributeResource;

import java.util.Map;

import lombok.Getter;

@Getter
public class ResponseMeasurements extends PluginResponse {
  /**
   * Measurements that are being sent to PACS system. The key is path of DICOM tag
   * (`<hex part>[<value part>]/<hex part>[<value part>]/...`) where `hex part` is
   * DICOM tag hexadecimal value and `value part` is used if measurement should
   * define whole sequence.
   */
  private final Map<String, DicomAttributeResource> measurements;

  /**
   * The map is stored by reference and its keys are not checked against the tag-path format
   * described above.
   */
  public ResponseMeasurements(Map<String, DicomAttributeResource> measurements) {
    super(ResponseType.SHOW_MEASUREMENTS);

    this.measurements = measurements;
  }
}
