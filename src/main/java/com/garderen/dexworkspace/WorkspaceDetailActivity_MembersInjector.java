package com.garderen.dexworkspace;

import unnamed.FieldInjector;
import unnamed.ValueProvider;

/**
 * Sets licenseManager and proGate on the activity. Both providers are queried again on every
 * injectMembers call.
 */
public final class WorkspaceDetailActivity_MembersInjector implements FieldInjector {
    private final ValueProvider licenseManagerProvider;
    private final ValueProvider proGateProvider;

    private WorkspaceDetailActivity_MembersInjector(ValueProvider licenseManagerProvider, ValueProvider proGateProvider) {
        this.licenseManagerProvider = licenseManagerProvider;
        this.proGateProvider = proGateProvider;
    }

    public static FieldInjector create(ValueProvider licenseManagerProvider, ValueProvider proGateProvider) {
        return new WorkspaceDetailActivity_MembersInjector(licenseManagerProvider, proGateProvider);
    }

    public static void injectLicenseManager(WorkspaceDetailActivity instance, LicenseManager licenseManager) {
        instance.licenseManager = licenseManager;
    }

    public static void injectProGate(WorkspaceDetailActivity instance, ProGate proGate) {
        instance.proGate = proGate;
    }

    public void injectMembers(WorkspaceDetailActivity instance) {
        // A provider returning the wrong type fails here with ClassCastException.
        injectLicenseManager(instance, (LicenseManager) licenseManagerProvider.get());
        injectProGate(instance, (ProGate) proGateProvider.get());
    }

    /**
     * Untyped overload: any argument that is not a WorkspaceDetailActivity throws
     * ClassCastException.
     */
    public void injectMembers(Object instance) {
        injectMembers((WorkspaceDetailActivity) instance);
    }
}
