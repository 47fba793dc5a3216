/*
 * Works out one device UUID per process and caches it in a static field, so later constructor
 * calls do nothing. It looks first in its own preferences file, then in a backup preferences
 * entry, then derives a UUID from ANDROID_ID, and falls back to a random one. A newly made value
 * is written to the backup entry and then to the primary file, so the next process finds it in the
 * first step.
 */
package com.raldanex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuid {
    protected static final String PREFS_FILE = "dev_id.xml";
    protected static final String PREFS_DEVICE_ID = "dev_id";
    protected static final String DEVICE_UUID_FILE_NAME = ".dev_id.txt";
    /**
     * Shared by every instance and null until a constructor has run; getUuid returns it as is.
     */
    protected static UUID uuid;

    public DeviceUuid(Context context) {
        // The outer check skips locking once the UUID is set. The inner check stops a thread that
        // was waiting on the lock from working it out a second time.
        if( uuid ==null ) {
            synchronized (DeviceUuid.class) {
                if( uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null );

                    if (id != null) {
                        // UUID.fromString throws IllegalArgumentException if the stored text is
                        // not a UUID.
                        uuid = UUID.fromString(id);
                    } else {
                        if (recoverDeviceUuidFromBackupPrefs(context) != null) {
                            uuid = UUID.fromString(recoverDeviceUuidFromBackupPrefs(context));
                        } else {
                            final String androidId = Settings.Secure.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID);
                            try {
                                // A missing ANDROID_ID or this one fixed value gets a random UUID
                                // instead of a name-based one.
                                if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                    // The same ANDROID_ID bytes always give the same name-based
                                    // (type 3) UUID, so the value can be rebuilt from the ID.
                                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                                    try {
                                        saveDeviceUuidToBackupPrefs(context, uuid.toString());
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    uuid = UUID.randomUUID();
                                    try {
                                        saveDeviceUuidToBackupPrefs(context, uuid.toString());
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                // UTF-8 is a charset every Java platform must support, so this
                                // path is not expected to run.
                                throw new RuntimeException(e);
                            }
                        }

                        // Reached for both the backup and the derived cases; commit writes
                        // synchronously before the constructor returns.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    /**
     * Returns the backup value after a round trip through UUID parsing, or null when the entry is
     * absent. Malformed text throws IllegalArgumentException.
     */
    private static String recoverDeviceUuidFromBackupPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Billionaire_Context", Context.MODE_PRIVATE);
        String id = prefs.getString("uuid","");

        if (id==null || id=="") {
            return null;
        }

        return UUID.fromString(id).toString();
    }

    private static void saveDeviceUuidToBackupPrefs(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("Billionaire_Context", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("uuid", id);
        editor.commit();
    }

    /**
     * Reads the static field, so the result is the same whichever instance is used.
     */
    public static UUID getUuid() {
        return uuid;
    }
}
