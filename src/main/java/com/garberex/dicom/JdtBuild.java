package com.garberex.dicom;

import com.garberex.log.JdtLogger;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Contains the version information of JDT.
 * <p>
 * Retrieves it from <code>JdtVersion</code>'s <code>_version</code> member, or if it fails,
 * from <code>package.getImplementationVersion()</code>, or else from the
 * <code>Jdt-Implementation-Version</code> attribute of the manifest.
 * <p>
 * If the retrieving fails, sets the version to 9.99.9999 with branch "nobranch" and build time 0.
 */
class JdtBuild {

  /**
   * This logger is fetched during Jdt's own initialization. It depends on Jdt declaring its logger
   * factory before the version constants.
   */
  private static JdtLogger LOG = Jdt.getJdtLoggerFactory().getJdtLogger(JdtBuild.class);

  private static String major;

  private static String minor;

  private static int build;

  private static long buildTime;

  private static String branch;

  static {
    // Sources are tried in order: JdtVersion by reflection, then the package's
    // Implementation-Version, then a Jdt-Implementation-Version manifest attribute. The first
    // non-null result wins.
    if (major == null) {
      String implementationVersion = null;
      try {
        implementationVersion = getImplementationVersionFromVersionClass();
      } catch (Throwable ex) {
        LOG.debug("Unable to retrieve version from JdtVersion class, retrieving it from package");
      }
      if (implementationVersion == null) {
        implementationVersion = getImplementationVersionThroughPackage();
        if (implementationVersion == null) {
          LOG.debug("Unable to retrieve 'Implementation-Version' attribute from package, retrieving it directly from manifest");
          implementationVersion = getImplementationVersionFromManifestResource();
          if (implementationVersion == null) {
            LOG.debug("Unable to retrieve 'Jdt-Implementation-Version' attribute directly from manifest. Using 9.99.9999");
          }
        }
      }
      if (implementationVersion != null) {
        // The expected form is major.minor.build-branch.buildtime. For example,
        // "3.12.45-main.1000" gives major "3", minor "12", build 45, branch "main" and buildTime
        // 1000. The branch may contain '-' but not '.'.
        String[] s = implementationVersion.split("\\.");
        if (s.length < 3) {
          // Any exception thrown in this block aborts loading of JdtBuild and therefore of Jdt.
          throw new RuntimeException("Unable to determine JDT version from manifest: " + implementationVersion);
        }
        major = s[0];
        minor = s[1];
        int index = s[2].indexOf('-');
        if (index == -1) {
          throw new RuntimeException("Unable to determine JDT version from manifest, no branch: " +
                  implementationVersion);
        }
        String buildS = s[2].substring(0, index);
        build = Integer.parseInt(buildS);
        // At least one character must follow the dash, so "45-" is rejected.
        if (s[2].length() < index + 2) {
          throw new RuntimeException("Unable to determine JDT version from manifest, no branch after dash: " +
                  implementationVersion);
        }
        branch = s[2].substring(index + 1);
        buildTime = Long.parseLong(s[3]);
      }
      else {
        major = "9";
        minor = "99";
        build = 9999;
        branch = "nobranch";
        buildTime = 0;
      }
    }
  }

  /**
   * Tries to get the  Implementation-Version JAR attribute
   * from the package the current class belongs to.
   * @return a string with the JDT version in it,
   *         formatted as {@code major.minor.build-branch.buildtime}
   *         or null, if it fails to read the version
   */
  private static final String getImplementationVersionThroughPackage() {
    return JdtBuild.class.getPackage().getImplementationVersion();
  }

  /**
   * Retrieve the {@code Jdt-Implementation-Version} MANIFEST.MF attribute directly from the manifest,
   * and return it if found so.
   * @return a string with the JDT version in it
   *         or null, if it fails to read the version
   */
  private static final String getImplementationVersionFromManifestResource() {
    try {
      JdtBuild.class.getClassLoader();
      Enumeration<URL> resources = JdtBuild.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
      Attributes attr;
      // Find the right manifest (the one containing Jdt-Implementation-Version attribute)
      while (resources.hasMoreElements()) {
        // The first manifest on the class path that carries the attribute wins, and later
        // manifests are not read.
        URL resourceURL = resources.nextElement();
        Manifest manifest;
        try (InputStream in = resourceURL.openStream()) {
          manifest = new Manifest(in);
        }
        attr = manifest.getMainAttributes();

        if (attr != null && attr.getValue("Jdt-Implementation-Version") != null) {
          return attr.getValue("Jdt-Implementation-Version");
        }
      }
    } catch (Throwable th) {
      // log and fall back to the default values
      LOG.error(String.format("Exception while obtaining Implementation-Version attribute from META-INF/MANIFEST.MF directly: %s", th + ""), th);
    }
    // Reached when no manifest carries the attribute or reading one failed.
    return null;
  }

  /**
   * Tries to get the JDT version from the <code>_version</code> member
   * of the class called JdtVersion.
   *
   * @return a string with JDT version in the form of {@code major.minor.build-branch.buildtime}
   */
  private static String getImplementationVersionFromVersionClass() throws Exception {
    Class versionClass = Class.forName("com.garberex.dicom.JdtVersion");
    return (String) versionClass.getDeclaredField("_version").get(null);
  }

  // private constructor to prevent instantiation
  private JdtBuild() {
  }

  static String getMajorVersion() {
    return major;
  }

  static String getMinorVersion() {
    return minor;
  }

  static int getBuild() {
    return build;
  }

  static long getBuildTime() {
    return buildTime;
  }

  static String getBranch() {
    return branch;
  }
}
