/*
 * Sets LicenseActivity's licenseManager field. injectMembers asks the provider for a value on each
 * call and passes it to the static setter, which can also be called on its own. The object passed
 * in must already exist, because the field is set directly on it.
 */
package com.garderen.dexworkspace;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LicenseActivity_MembersInjector implements MembersInjector {
  private final Provider licenseManagerProvider;

  private LicenseActivity_MembersInjector(Provider licenseManagerProvider) {
    this.licenseManagerProvider = licenseManagerProvider;
  }

  public void injectMembers(LicenseActivity instance) {
    injectLicenseManager(instance, (LicenseManager) licenseManagerProvider.get());
  }

  /**
   * Untyped MembersInjector entry: casts and delegates, so any argument that is not a
   * LicenseActivity throws ClassCastException.
   */
  public void injectMembers(Object instance) {
    injectMembers((LicenseActivity) instance);
  }

  public static MembersInjector create(Provider licenseManagerProvider) {
    return new LicenseActivity_MembersInjector(licenseManagerProvider);
  }

  public static void injectLicenseManager(LicenseActivity instance, LicenseManager licenseManager) {
    instance.licenseManager = licenseManager;
  }
}
