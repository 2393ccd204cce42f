package com.garberex.dicom.scu;

import com.garberex.dicom.SOPClassUID;

public interface SOPClassRoleSelection {

  SOPClassUID getSOPClassUID();

  int getScuRole();

  int getScpRole();
}
