/*
 * Provider that builds a new ProGate around the LicenseManager its provider returns, on every
 * get(). ProGate's constructor throws if that manager is null.
 */
package com.garderen.dexworkspace;

import javax.inject.Provider;

public final class ProGate_Factory implements Provider {
  private final Provider licenseManagerProvider;

  private ProGate_Factory(Provider licenseManagerProvider) {
    this.licenseManagerProvider = licenseManagerProvider;
  }

  @Override
  public ProGate get() {
    return newInstance((LicenseManager) licenseManagerProvider.get());
  }

  public static ProGate_Factory create(Provider licenseManagerProvider) {
    return new ProGate_Factory(licenseManagerProvider);
  }

  public static ProGate newInstance(LicenseManager licenseManager) {
    return new ProGate(licenseManager);
  }
}
