/*
 * Tests how DeviceUuid picks a device UUID and saves it under Robolectric. A value under dev_id in
 * dev_id.xml wins first, then a value under uuid in Billionaire_Context, and only then the Android
 * ID. A newly chosen value is written to both files. Clearing the static DeviceUuid.uuid field
 * stands for a process restart, so the next lookup goes back to the files.
 */
package com.raldanex.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUuidTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences stored = context.getSharedPreferences("dev_id.xml", Context.MODE_PRIVATE);
    SharedPreferences second = context.getSharedPreferences("Billionaire_Context", Context.MODE_PRIVATE);

    /** Each test starts a fresh process as far as the cached UUID goes. */
    @Before
    @After
    public void restart() {
        DeviceUuid.uuid = null;
    }

    /**
     * Sets the emulated ANDROID_ID, which may be null, then builds a new DeviceUuid and returns
     * its UUID as a string.
     */
    String resolve(String androidId) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return new DeviceUuid(context).getUuid().toString();
    }

    @Test
    public void storedIdComesFirstThenTheSecondFile() {
        String first = UUID.randomUUID().toString();
        String other = UUID.randomUUID().toString();
        second.edit().putString("uuid", other).commit();
        // Only the second file holds a value, so that value is used and copied into dev_id.xml.
        assertEquals(other, resolve("a1b2c3d4e5f60718"));
        assertEquals(other, stored.getString("dev_id", null));

        restart();
        stored.edit().putString("dev_id", first).commit();
        // Once dev_id.xml holds a value, it beats the uuid entry still in the second file.
        assertEquals(first, resolve("a1b2c3d4e5f60718"));
    }

    @Test
    public void androidIdGivesTheSameUuidAcrossRestarts() {
        String uuid = resolve("a1b2c3d4e5f60718");
        // nameUUIDFromBytes hashes the ID's bytes into a type 3 UUID, so the same Android ID
        // always gives the same UUID.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes()).toString(), uuid);
        assertEquals(uuid, stored.getString("dev_id", null));
        assertEquals(uuid, second.getString("uuid", null));
        restart();
        // A different Android ID after a restart still returns the saved UUID, so the Android ID
        // is read only when neither file holds a value.
        assertEquals(uuid, resolve("ffffffffffffffff"));
    }

    @Test
    public void theFixedOrAMissingAndroidIdGetsARandomUuid() {
        String uuid = resolve("9774d56d682e549c");
        // This Android ID is not hashed; a random UUID is saved to both files instead.
        assertNotEquals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes()).toString(), uuid);
        assertEquals(uuid, stored.getString("dev_id", null));
        assertEquals(uuid, second.getString("uuid", null));

        restart();
        // Both files are emptied so that the null Android ID path is reached; it also falls back
        // to a new random UUID and saves it.
        stored.edit().clear().commit();
        second.edit().clear().commit();
        String missing = resolve(null);
        assertNotEquals(uuid, missing);
        assertEquals(missing, stored.getString("dev_id", null));
    }
}
