/*
 * Base application class that builds the singleton component lazily and injects the DexApplication
 * subclass exactly once. ApplicationComponentManager holds the component, and onCreate injects
 * before calling super.onCreate. This means injected fields are already set when any subclass code
 * after its own super call runs.
 */
package com.garderen.dexworkspace;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_DexApplication extends Application implements GeneratedComponentManager {
  /**
   * The supplier builds SingletonC from an ApplicationContextModule that wraps this application.
   * It runs when the manager first needs the component.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
      @Override
      public Object get() {
        return DaggerDexApplication_HiltComponents_SingletonC.builder().applicationContextModule(new ApplicationContextModule(Hilt_DexApplication.this)).build();
      }
    });

  private boolean injected = false;

  @Override
  public void onCreate() {
    // Inject first so fields are ready before Application.onCreate and any subclass logic that
    // follows its super call.
    hiltInternalInject();
    super.onCreate();
  }

  public void hiltInternalInject() {
    // The flag turns every call after the first into a no-op, so an earlier explicit call to this
    // method is not repeated by onCreate.
    if (!injected) {
      injected = true;
      ((DexApplication_GeneratedInjector) this.generatedComponent()).injectDexApplication((DexApplication) this);
    }
  }

  @Override
  public final Object generatedComponent() {
    return applicationComponentManager().generatedComponent();
  }

  public final ApplicationComponentManager applicationComponentManager() {
    return componentManager;
  }

  public GeneratedComponentManager componentManager() {
    return applicationComponentManager();
  }
}
