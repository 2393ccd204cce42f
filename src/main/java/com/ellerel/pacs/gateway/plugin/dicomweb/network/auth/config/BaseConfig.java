package com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.config;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

import org.slf4j.Logger;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.isEmpty;

/**
 * Shared parameter checks. Every failure throws DicomWebPluginException naming the parameter, the
 * method and the storage.
 */
abstract class BaseConfig {
  protected final String storage;
  protected final Logger log;

  protected BaseConfig(String storage, Logger log) {
    this.storage = storage;
    this.log = log;
  }

  /**
   * The method name as users configure it, used only in messages.
   */
  protected abstract String getMethod();

  void requirePresent(String value, String name) {
    if (isEmpty(value)) {
      throw new DicomWebPluginException("Parameter '" + name + "' is required by authentication method '" + getMethod() + "', in plugin instance " + getDump(storage));
    }
  }

  void requireAbsent(String value, String name) {
    if (!isEmpty(value)) {
      if (log.isErrorEnabled()) {
        // Secret values are masked by loggable before logging.
        log.error("Storage '{}': redundant parameter {}={} for the authentication method '{}'", storage, name, loggable(value, name), getMethod());
      }
      throw new DicomWebPluginException("Non-empty parameter " + name + " is incompatible with authentication method '" + getMethod() + "', in plugin instance " + getDump(storage));
    }
  }

  /**
   * When input parameter values are initially given in proper form, then redundant non-empty legacy values do not trigger
   * failure. Still, those are useless/conflicting, so a warning message is produced.
   */
  void warnObsolete(String value, String name) {
    if (log.isWarnEnabled() && !isEmpty(value)) {
      log.warn("Storage '{}': obsolete parameter {}={} for the authentication method '{}'", storage, name, loggable(value, name), getMethod());
    }
  }

  /** Parameter value as it may be logged; secret values are masked. */
  private static String loggable(String value, String name) {
    // Masking is decided by parameter name. Only "password" and "clientSecret" are masked; every
    // other value is logged through getDump.
    return "password".equals(name) || "clientSecret".equals(name) ? "***" : getDump(value);
  }
}
