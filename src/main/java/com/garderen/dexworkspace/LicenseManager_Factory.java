/*
 * Provider that builds a new LicenseManager from the Context its own provider returns, on every
 * get(). Sharing one instance would depend on whatever wraps this factory.
 */
package com.garderen.dexworkspace;

import android.content.Context;

import javax.inject.Provider;

public final class LicenseManager_Factory implements Provider {
  private final Provider contextProvider;

  private LicenseManager_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LicenseManager get() {
    return newInstance((Context) contextProvider.get());
  }

  public static LicenseManager_Factory create(Provider contextProvider) {
    return new LicenseManager_Factory(contextProvider);
  }

  /**
   * Static path for making a LicenseManager when a Context is already at hand, without a provider.
   */
  public static LicenseManager newInstance(Context context) {
    return new LicenseManager(context);
  }
}
