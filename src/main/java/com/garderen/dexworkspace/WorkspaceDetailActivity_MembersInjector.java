/*
 * Sets the licenseManager and proGate fields of a WorkspaceDetailActivity from two Dagger
 * providers. create wraps the providers, and each injectMembers call asks both providers for a
 * value, so whether activities share instances depends on those providers.
 */
package com.garderen.dexworkspace;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class WorkspaceDetailActivity_MembersInjector implements MembersInjector {
    private final Provider licenseManagerProvider;
    private final Provider proGateProvider;

    private WorkspaceDetailActivity_MembersInjector(Provider licenseManagerProvider, Provider proGateProvider) {
        this.licenseManagerProvider = licenseManagerProvider;
        this.proGateProvider = proGateProvider;
    }

    public static MembersInjector create(Provider licenseManagerProvider, Provider proGateProvider) {
        return new WorkspaceDetailActivity_MembersInjector(licenseManagerProvider, proGateProvider);
    }

    public static void injectLicenseManager(WorkspaceDetailActivity instance, LicenseManager licenseManager) {
        instance.licenseManager = licenseManager;
    }

    public static void injectProGate(WorkspaceDetailActivity instance, ProGate proGate) {
        instance.proGate = proGate;
    }

    public void injectMembers(WorkspaceDetailActivity instance) {
        injectLicenseManager(instance, (LicenseManager) licenseManagerProvider.get());
        injectProGate(instance, (ProGate) proGateProvider.get());
    }

    /**
     * This overload casts, so any instance other than a WorkspaceDetailActivity throws
     * ClassCastException.
     */
    public void injectMembers(Object instance) {
        injectMembers((WorkspaceDetailActivity) instance);
    }
}
