/*
 * Prepares the client's offline storage. It builds an SQLite store, defines a local table for each
 * of seven entities from that entity's column map, and initializes the client's sync context with
 * the store if this has not happened yet. It returns true once this completes, and any failure
 * surfaces as one of the declared exceptions.
 */
package tep.android.unity.dao.tep.android.unity.dao.local;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.util.concurrent.ExecutionException;

import tep.android.unity.dao.IDatabaseDaoLocal;
import tep.android.unity.models.local.Database;
import tep.android.unity.models.map.ExerciseMap;
import tep.android.unity.models.map.ExerciseTypesMap;
import tep.android.unity.models.map.PetMap;
import tep.android.unity.models.map.RouteMap;
import tep.android.unity.models.map.SettingsMap;
import tep.android.unity.models.map.UserMap;
import tep.android.unity.models.map.UserShopItemMap;

/**
 * Sets up the offline store of the client: one local table per entity, named after the entity
 * class, and the sync context on top of it.
 */
public class DatabaseDaoLocal implements IDatabaseDaoLocal<Database> {

    @Override
    public boolean create(Database model, Context currentActivityContext, MobileServiceClient mClient) throws MobileServiceLocalStoreException, ExecutionException, InterruptedException {
        // The store file is "OfflineStore" at schema version 1, opened on the client's own context
        // rather than the one passed in.
        SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "OfflineStore", null, 1);
        // Each table name must equal the entity's class name, because the sync tables for these
        // classes are looked up by that name.
        localStore.defineTable("User", new UserMap().getUserMap());
        localStore.defineTable("Pet", new PetMap().getPetMap());
        localStore.defineTable("Settings", new SettingsMap().getSettingsMap());
        localStore.defineTable("Exercise", new ExerciseMap().getExerciseMap());
        localStore.defineTable("Exercise_types", new ExerciseTypesMap().getExerciseTypesMap());
        localStore.defineTable("Route", new RouteMap().getRouteMap());
        localStore.defineTable("UserShopItem", new UserShopItemMap().getUserShopItemMap());
        MobileServiceSyncContext syncContext = mClient.getSyncContext();
        // A client's sync context is initialized only once. On later calls the new store is built
        // but not used. get() blocks the calling thread until initialization ends and rethrows any
        // failure as ExecutionException.
        if (!syncContext.isInitialized()) {
            syncContext.initialize(localStore, new SimpleSyncHandler()).get();
        }
        return true;
    }

    @Override
    public void addAchievementDefinitions() {

    }
}
