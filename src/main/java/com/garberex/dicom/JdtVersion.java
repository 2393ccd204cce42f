package com.garberex.dicom;

/**
 * Holds the version string that JdtBuild looks up by reflection.
 */
class JdtVersion {

  /**
   * Must keep the major.minor.build-branch.buildtime form, because JdtBuild parses it at load.
   */
  static final String _version = "2.80.6838-JDT-464-463-parentsequence_accessframes_largeimage.1746195972470";

}
