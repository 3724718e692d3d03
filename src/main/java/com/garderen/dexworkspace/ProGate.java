/*
 * Answers feature-permission checks by delegating to LicenseManager. Only workspace creation adds
 * a rule of its own, a count limit for users without Pro.
 */
package com.garderen.dexworkspace;

// ── Pro-gating helpers (free tier: at most two workspaces) ──
public final class ProGate {
   private final LicenseManager licenseManager;

   public ProGate(LicenseManager licenseManager) {
      licenseManager.getClass();
      this.licenseManager = licenseManager;
   }

   public final boolean canCreateWorkspace(int currentCount) {
      // Pro always passes; otherwise counts 0 and 1 pass and 2 or more fail, so a free user can
      // reach two workspaces but not a third.
      return this.licenseManager.isProSync() || currentCount < 2;
   }

   public final boolean canExport() {
      return this.licenseManager.canExportNow();
   }

   public final boolean canImport() {
      return this.licenseManager.canImportNow();
   }
}
