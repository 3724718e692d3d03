/*
 * Wires the app's object graph as a chain of components. builder() needs an
 * ApplicationContextModule and yields SingletonCImpl, whose two providers are the only real
 * bindings. Each child is reached through its parent's builder: singleton to retained component,
 * then activity, then fragment, then view-with-fragment. Views, services and view models get
 * components of their own. Every child builder that needs the singleton or activity component
 * takes it in its constructor, so providers flow down unchanged. The activity component injects
 * the three activities through their members injectors, and every ViewModel key map and set in the
 * graph is empty.
 */
package com.garderen.dexworkspace;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The component Dagger generates for DexApplication_HiltComponents, written out because no
 * annotation processor runs in this build. LicenseManager is made from the application context and
 * ProGate from a LicenseManager, both unscoped; the retained lifecycle is one per retained
 * component.
 */
public final class DaggerDexApplication_HiltComponents_SingletonC {
  /**
   * Private so that builder() is the only way to obtain a component.
   */
  private DaggerDexApplication_HiltComponents_SingletonC() {
  }

  /**
   * Each call returns a fresh Builder, so two builds give two independent singleton graphs with
   * their own providers.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() refuses to go on while it
     * is null.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // A null module is rejected here with an exception instead of failing later inside a
      // factory.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * The module must be set before this call; checkBuilderRequirement throws
     * IllegalStateException naming ApplicationContextModule when it was never supplied.
     */
    public DexApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Keeps the singleton so that every retained component it builds, and every activity below that,
   * reads the same licenseManagerProvider and proGateProvider.
   */
  private static final class ActivityRetainedCBuilder implements DexApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
      // Null is refused at once; build() also throws if this setter was never called.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public DexApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      // Only the singleton is handed on; the holder is checked for presence before construction.
      return new ActivityRetainedCImpl(singletonCImpl);
    }
  }

  /**
   * Builds activity components bound to the shared singleton; it is created by
   * ActivityRetainedCImpl.activityComponentBuilder().
   */
  private static final class ActivityCBuilder implements DexApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public DexApplication_HiltComponents.ActivityC build() {
      // Fails with IllegalStateException when activity(...) was never called, even though the new
      // component only receives the singleton.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl);
    }
  }

  /**
   * Holds the parent activity component, so the fragment's ViewModel factory can be delegated to
   * it.
   */
  private static final class FragmentCBuilder implements DexApplication_HiltComponents.FragmentC.Builder {
    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(ActivityCImpl activityCImpl) {
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public DexApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(activityCImpl);
    }
  }

  /**
   * Needs no parent reference because the component it builds exposes no bindings.
   */
  private static final class ViewWithFragmentCBuilder implements DexApplication_HiltComponents.ViewWithFragmentC.Builder {
    private View view;

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public DexApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl();
    }
  }

  private static final class ViewCBuilder implements DexApplication_HiltComponents.ViewC.Builder {
    private View view;

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public DexApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl();
    }
  }

  /**
   * Both the SavedStateHandle and the ViewModelLifecycle must be set; build() checks each in turn
   * and throws on the first one missing.
   */
  private static final class ViewModelCBuilder implements DexApplication_HiltComponents.ViewModelC.Builder {
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public DexApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl();
    }
  }

  private static final class ServiceCBuilder implements DexApplication_HiltComponents.ServiceC.Builder {
    private Service service;

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public DexApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl();
    }
  }

  /**
   * Empty body: views inside fragments get no bindings from this component.
   */
  private static final class ViewWithFragmentCImpl extends DexApplication_HiltComponents.ViewWithFragmentC {
  }

  private static final class FragmentCImpl extends DexApplication_HiltComponents.FragmentC {
    private final ActivityCImpl activityCImpl;

    private FragmentCImpl(ActivityCImpl activityCImpl) {
      this.activityCImpl = activityCImpl;
    }

    /**
     * Forwards to the activity component, so a fragment sees the same ViewModel keys and builder
     * kind as its host activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder();
    }
  }

  /**
   * Empty body: plain views get no bindings.
   */
  private static final class ViewCImpl extends DexApplication_HiltComponents.ViewC {
  }

  private static final class ActivityCImpl extends DexApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private ActivityCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call builds a new InternalFactoryFactory from the key map and a fresh
      // ViewModelCBuilder; nothing is cached between calls.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), getViewModelComponentBuilder());
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Empty, so no class is registered as a Hilt ViewModel and the factories fall back to the
      // defaults.
      return Collections.emptyMap();
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder();
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(this);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder();
    }

    @Override
    public void injectLicenseActivity(LicenseActivity licenseActivity) {
      // The injector receives the provider itself, so the field value is taken from
      // licenseManagerProvider at injection time.
      LicenseActivity_MembersInjector.create(singletonCImpl.licenseManagerProvider).injectMembers(licenseActivity);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // MainActivity gets both fields; ProGate's provider is built from the same
      // licenseManagerProvider.
      MainActivity_MembersInjector.create(singletonCImpl.licenseManagerProvider, singletonCImpl.proGateProvider).injectMembers(mainActivity);
    }

    @Override
    public void injectWorkspaceDetailActivity(WorkspaceDetailActivity workspaceDetailActivity) {
      // Same two providers as MainActivity, in the same order as the injector's create parameters.
      WorkspaceDetailActivity_MembersInjector.create(singletonCImpl.licenseManagerProvider, singletonCImpl.proGateProvider).injectMembers(workspaceDetailActivity);
    }
  }

  private static final class ViewModelCImpl extends DexApplication_HiltComponents.ViewModelC {
    @Override
    public Map getHiltViewModelMap() {
      // Both maps are empty, matching the empty key map in ActivityCImpl.getViewModelKeys().
      return Collections.emptyMap();
    }

    @Override
    public Map getHiltViewModelAssistedMap() {
      return Collections.emptyMap();
    }
  }

  private static final class ActivityRetainedCImpl extends DexApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
      // DoubleCheck.provider wraps the factory so that the first get() stores its result and later
      // calls return that stored value, using double-checked locking.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.create());
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Passes the singleton, not this retained component, because the activity component only
      // reads singleton providers.
      return new ActivityCBuilder(singletonCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }
  }

  private static final class ServiceCImpl extends DexApplication_HiltComponents.ServiceC {
  }

  private static final class SingletonCImpl extends DexApplication_HiltComponents.SingletonC {
    private final Provider<LicenseManager> licenseManagerProvider;

    private final Provider<ProGate> proGateProvider;

    private SingletonCImpl(ApplicationContextModule applicationContextModule) {
      // Must be assigned before proGateProvider, since that line passes this field's value to
      // ProGate_Factory.create.
      this.licenseManagerProvider = LicenseManager_Factory.create(ApplicationContextModule_ProvideContextFactory.create(applicationContextModule));
      this.proGateProvider = ProGate_Factory.create(licenseManagerProvider);
    }

    /**
     * Empty body: nothing is injected into DexApplication.
     */
    @Override
    public void injectDexApplication(DexApplication dexApplication) {
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Passes this so the retained components, and the activity components below them, share
      // these providers.
      return new ActivityRetainedCBuilder(this);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder();
    }

    @Override
    public Set getDisableFragmentGetContextFix() {
      // Empty set: no component is listed to opt out of the fragment getContext handling.
      return Collections.emptySet();
    }
  }
}
