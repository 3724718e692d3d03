package com.garderen.dexworkspace;

import android.content.Context;

import java.util.List;

import unnamed.CallableReference;
import unnamed.CommonUtils;
import unnamed.ContextFunction;
import unnamed.ContextScope;
import unnamed.CoroutineContext;
import unnamed.CoroutineDispatcher;
import unnamed.CoroutineScope;
import unnamed.DataStore;
import unnamed.DataStoreDelegate;
import unnamed.DataStoreImpl;
import unnamed.DataStoreWrapper;
import unnamed.DefaultMigrationsProducer;
import unnamed.Dispatchers;
import unnamed.FileProducer;
import unnamed.FileStorage;
import unnamed.IoScheduler;
import unnamed.JobImpl;
import unnamed.KProperty;
import unnamed.LambdaGroup;
import unnamed.LifecycleScopes;
import unnamed.MigrationInitializer;
import unnamed.PreferencesSerializer;
import unnamed.PropertyReference1Impl;
import unnamed.ReadOnlyProperty;
import unnamed.Reflection;
import unnamed.SupervisorJob;

/**
 * Holds the single preferences DataStore that getDataStore hands out.
 */
public final class LicenseManagerKt {

   // $FF: synthetic field
   static final KProperty[] $$delegatedProperties;
   // $FF: synthetic field
   private static final ReadOnlyProperty dataStore$delegate;

   // Builds the preferences DataStore once and reuses it afterwards.
   static final DataStore getDataStore(Context context) {
      ReadOnlyProperty delegate = dataStore$delegate;
      KProperty property = $$delegatedProperties[0];
      DataStoreDelegate singleton = (DataStoreDelegate) delegate;
      singleton.getClass();
      context.getClass();
      property.getClass();
      DataStoreWrapper instance = singleton.instance;
      // Fast path without locking. The null check is repeated under the lock, so only one store is
      // ever built and all callers share it.
      if (instance == null) {
         DataStoreWrapper created;
         synchronized (singleton.lock) {
            if (singleton.instance == null) {
               // The application context is used so the store does not hold on to the caller's
               // activity or other short-lived context.
               Context applicationContext = context.getApplicationContext();
               ContextFunction produceMigrations = singleton.produceMigrations;
               applicationContext.getClass();
               List migrations = (List) produceMigrations.invoke(applicationContext);
               CoroutineScope scope = singleton.scope;
               FileProducer produceFile = new FileProducer(applicationContext, singleton);
               migrations.getClass();
               FileStorage storage = new FileStorage(PreferencesSerializer.INSTANCE, new FileProducer(0, produceFile));
               LambdaGroup corruptionHandler = new LambdaGroup(27);
               // Migrations from the producer become the only init task of the store.
               List initTasks = CommonUtils.listOf(new MigrationInitializer(migrations, null, 2));
               DataStoreImpl dataStore = new DataStoreImpl(storage, initTasks, corruptionHandler, scope);
               DataStoreWrapper inner = new DataStoreWrapper(26, dataStore);
               // Stored as a wrapper around a wrapper around dataStore. Later calls return this
               // same object.
               singleton.instance = new DataStoreWrapper(26, inner);
            }
            created = singleton.instance;
            created.getClass();
         }
         return created;
      }
      return instance;
   }

   static {
      // Property reference used only as the key argument read at the start of getDataStore.
      PropertyReference1Impl reference = new PropertyReference1Impl(CallableReference.NO_RECEIVER, LicenseManagerKt.class, "dataStore",
            "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;");
      Reflection.factory.getClass();
      $$delegatedProperties = new KProperty[]{reference};
      DefaultMigrationsProducer produceMigrations = DefaultMigrationsProducer.INSTANCE;
      CoroutineDispatcher defaultDispatcher = Dispatchers.DEFAULT;
      IoScheduler ioDispatcher = IoScheduler.INSTANCE;
      SupervisorJob job = new SupervisorJob();
      ioDispatcher.getClass();
      // The store's scope combines the IO scheduler with a SupervisorJob.
      CoroutineContext scopeContext = LifecycleScopes.plus(ioDispatcher, job);
      // Adds a Job to the scope context when none is present.
      ContextScope scope = new ContextScope(scopeContext.get(LambdaGroup.JOB_KEY) == null ? scopeContext.plus(new JobImpl()) : scopeContext);
      // One delegate for the whole class, so every context passed to getDataStore ends up with the
      // same store.
      dataStore$delegate = new DataStoreDelegate(produceMigrations, scope);
   }
}
