/*
 * Fills MainActivity's licenseManager and proGate fields from two providers, setting
 * licenseManager first. Each injectMembers call asks both providers again. The static setters let
 * either field be set on its own.
 */
package com.garderen.dexworkspace;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector {
  private final Provider licenseManagerProvider;

  private final Provider proGateProvider;

  private MainActivity_MembersInjector(Provider licenseManagerProvider,
      Provider proGateProvider) {
    this.licenseManagerProvider = licenseManagerProvider;
    this.proGateProvider = proGateProvider;
  }

  public void injectMembers(MainActivity instance) {
    injectLicenseManager(instance, (LicenseManager) licenseManagerProvider.get());
    // ProGate wraps its own LicenseManager. Whether that is the same object as the field set above
    // depends on how the two providers are scoped.
    injectProGate(instance, (ProGate) proGateProvider.get());
  }

  /**
   * Untyped entry point: casts to MainActivity and delegates, throwing ClassCastException for any
   * other type.
   */
  public void injectMembers(Object instance) {
    injectMembers((MainActivity) instance);
  }

  public static MembersInjector create(Provider licenseManagerProvider,
      Provider proGateProvider) {
    return new MainActivity_MembersInjector(licenseManagerProvider, proGateProvider);
  }

  public static void injectLicenseManager(MainActivity instance, LicenseManager licenseManager) {
    instance.licenseManager = licenseManager;
  }

  public static void injectProGate(MainActivity instance, ProGate proGate) {
    instance.proGate = proGate;
  }
}
