package com.garberex.dicom.scu;

public interface SCUProgressListener {

  void onSCUProgress(SCUProgressEvent event);
}
