package com.garderen.dexworkspace;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreDelegateKt;
import androidx.datastore.preferences.core.Preferences;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * Holds the single preferences DataStore that getDataStore hands out.
 */
public final class LicenseManagerKt {

   // $FF: synthetic field
   static final KProperty[] $$delegatedProperties;
   // $FF: synthetic field
   private static final ReadOnlyProperty<Context, DataStore<Preferences>> dataStore$delegate;

   // The delegate builds the preferences DataStore once, from the application context, and reuses
   // it afterwards, so all callers share it.
   static final DataStore<Preferences> getDataStore(Context context) {
      return dataStore$delegate.getValue(context, $$delegatedProperties[0]);
   }

   static {
      // Property reference used only as the key argument read at the start of getDataStore.
      PropertyReference1Impl reference = new PropertyReference1Impl(CallableReference.NO_RECEIVER, LicenseManagerKt.class, "dataStore",
            "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1);
      $$delegatedProperties = new KProperty[]{Reflection.property1(reference)};
      // The store's scope combines the IO dispatcher with a SupervisorJob.
      CoroutineContext scopeContext = Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null));
      CoroutineScope scope = CoroutineScopeKt.CoroutineScope(scopeContext);
      // One delegate for the whole class, so every context passed to getDataStore ends up with the
      // same store.
      dataStore$delegate = PreferenceDataStoreDelegateKt.preferencesDataStore("dex_license", null, context -> CollectionsKt.emptyList(), scope);
   }
}
