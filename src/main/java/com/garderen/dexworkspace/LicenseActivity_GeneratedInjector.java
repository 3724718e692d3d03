/*
 * Injector that ActivityC implements; Hilt_LicenseActivity.inject() casts to it.
 */
package com.garderen.dexworkspace;

public interface LicenseActivity_GeneratedInjector {
  void injectLicenseActivity(LicenseActivity licenseActivity);
}
