package com.dorrefen.bk.database;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.model.server.PlayerBuilding;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database opens through Room's generated class and stores player buildings. */
@RunWith(RobolectricTestRunner.class)
public class BkLocalDatabaseTest {

    @Test
    public void storesAndLoadsPlayerBuildings() {
        BkLocalDatabase database = BkLocalDatabase.Companion.getInstance(RuntimeEnvironment.getApplication());
        PlayerBuilding building = new PlayerBuilding();
        building.id = "7";
        building.r8Amount = 40;
        // Room refuses the main thread, so the work runs on the io scheduler as the program's does.
        List<PlayerBuilding> loaded = Single.fromCallable(() -> {
            database.chatDao().insert(building);
            return (List<PlayerBuilding>) database.chatDao().loadByIds(new String[] {"7"}).blockingGet();
        }).subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(40, loaded.get(0).r8Amount);
        database.close();
    }
}
