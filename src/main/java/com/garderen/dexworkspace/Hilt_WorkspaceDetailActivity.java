/*
 * Base class that connects WorkspaceDetailActivity to the activity-scoped component. A
 * context-available listener added in the constructor calls inject(), and the
 * ActivityComponentManager is made lazily with double-checked locking. onCreate keeps the
 * SavedStateHandleHolder for onDestroy to clear. The component is cast to
 * WorkspaceDetailActivity_GeneratedInjector, which ActivityC implements, to set the activity's
 * fields.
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

public abstract class Hilt_WorkspaceDetailActivity extends AppCompatActivity implements GeneratedComponentManager {
  /**
   * volatile lets the unlocked null check in componentManager() see a manager completely built by
   * another thread.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  private SavedStateHandleHolder savedStateHandleHolder;

  public Hilt_WorkspaceDetailActivity() {
    _initHiltInternal();
  }

  public Hilt_WorkspaceDetailActivity(int contentLayoutId) {
    super(contentLayoutId);
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // Must be added in the constructor, since the context-available event is raised early in
    // activity creation and a later registration would never see it.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  private void initSavedStateHandleHolders() {
    savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
    // Only a holder reporting isInvalid() receives the default creation extras; others are
    // untouched.
    if (savedStateHandleHolder.isInvalid()) {
      savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
    }
  }

  public void inject() {
    // Injection happens at most once per activity instance, whatever the number of calls.
    if (!injected) {
      injected = true;
      ((WorkspaceDetailActivity_GeneratedInjector) this.generatedComponent()).injectWorkspaceDetailActivity((WorkspaceDetailActivity) this);
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          // The repeated check inside the synchronized block keeps creation to one manager when
          // threads race.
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
    // Follows super.onCreate, so the listener has already run inject() when the holder is read.
    initSavedStateHandleHolders();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Read into a local and skipped when null, which is the case if onCreate did not get as far as
    // storing it.
    SavedStateHandleHolder handle = savedStateHandleHolder;
    if (handle != null) {
      handle.clear();
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The default factory from super is passed through DefaultViewModelFactories, not used as is.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public GeneratedComponentManager generatedComponentManager() {
    return componentManager();
  }
}
