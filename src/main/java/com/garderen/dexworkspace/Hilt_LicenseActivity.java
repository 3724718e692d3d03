/*
 * Base class that connects LicenseActivity to an activity-scoped component. A listener registered
 * in the constructor calls inject() once a context is available, and the component manager is
 * created lazily with double-checked locking. onCreate fetches the SavedStateHandleHolder that
 * onDestroy later clears. inject() casts the component to LicenseActivity_GeneratedInjector, which
 * ActivityC implements, to fill the activity's fields.
 */
package com.garderen.dexworkspace;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_LicenseActivity extends AppCompatActivity implements GeneratedComponentManager {
  /**
   * volatile so that a manager published inside the lock is seen fully by threads that pass the
   * unlocked null check in componentManager().
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  private SavedStateHandleHolder savedStateHandleHolder;

  public Hilt_LicenseActivity() {
    _initHiltInternal();
  }

  public Hilt_LicenseActivity(int contentLayoutId) {
    super(contentLayoutId);
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // Registered from the constructor because the context-available event fires early in
    // ComponentActivity creation; a listener added later would miss it and leave fields
    // uninjected.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  private void initSavedStateHandleHolders() {
    savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
    // An invalid holder is given this activity's default creation extras; a holder that is already
    // valid is left as it is.
    if (savedStateHandleHolder.isInvalid()) {
      savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
    }
  }

  public void inject() {
    // Guards against a second injection if the listener fires again or inject() is called
    // directly.
    if (!injected) {
      injected = true;
      ((LicenseActivity_GeneratedInjector) this.generatedComponent()).injectLicenseActivity((LicenseActivity) this);
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // Checked again inside the lock so two threads that both saw null create only one manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, when the context listener has already injected the fields.
    initSavedStateHandleHolders();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Copied to a local and null-checked because the holder is set only in onCreate.
    SavedStateHandleHolder handle = savedStateHandleHolder;
    if (handle != null) {
      handle.clear();
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The framework default factory is handed to DefaultViewModelFactories rather than returned
    // directly.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public GeneratedComponentManager generatedComponentManager() {
    return componentManager();
  }
}
