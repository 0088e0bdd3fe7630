/*
 * Holds one process-wide SharedPreferences, named after the app package, behind a singleton.
 * Companion.initialize sets it on the first call. Later calls keep that first instance and only
 * return INSTANCE.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StorageHelper {
    public static SharedPreferences prefs;
    public static final Companion Companion = new Companion(null);
    public static final StorageHelper INSTANCE = new StorageHelper();

    public static final StorageHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Null until Companion.initialize has run.
     */
    public static final SharedPreferences getPrefs() {
        return prefs;
    }

    public static final void setPrefs(SharedPreferences prefs) {
        StorageHelper.prefs = prefs;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static final SharedPreferences getSharedPrefs(Companion companion) {
            return StorageHelper.getPrefs();
        }

        public final StorageHelper initialize(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // The outer null test skips the lock once prefs is set. The inner test stops two
            // threads that both saw null from each assigning prefs.
            if (getSharedPrefs(this) == null) {
                synchronized (StorageHelper.class) {
                    if (getSharedPrefs(StorageHelper.Companion) == null) {
                        StorageHelper.setPrefs(context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE));
                    }
                }
            }
            return StorageHelper.getInstance();
        }
    }
}
