package com.misarel.hei.android.kv;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.JsonUtils;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Key-value store over MMKV. Every accessor goes through getMMKV, which returns null when MMKV has
 * no root directory and no Application is available. In that case reads return their default (0,
 * false, an empty string, an empty set or null bytes), and writes, removes and clears do nothing.
 */
public class HeKV {
    private static final String  DEFAULT_MMKV_ID    = "id_he_mmkv";
    private static final String  MIGRATION_DONE_KEY = "MigrationDone";
    private static final String  MIGRATE_SP_NAME    = "sp_misarel";
    private static final String  TAG                = "[HeKV] ";
    private              boolean encrypt            = false;
    private              String  cryptKey           = null;
    private              WeakReference<Context> reference;
    private HeKV() {
    }

    /**
     * The holder class is loaded on the first call, so the JVM creates the single instance without
     * explicit locking.
     */
    public static HeKV getInstance() {
        return HeKVHolder.INSTANCE;
    }

    public void init(Context context) {
        reference = new WeakReference<>(context);
        // MMKV must be initialized before the migration below, because the migration reads and
        // writes through getMMKV.
        String path = MMKV.initialize(context);
        HeLog.d(TAG + "MMKV init ， rootDir: " + path);
        migrateSharedPreferencesToMMKV(context, MIGRATE_SP_NAME);
    }

    public void setLogLevel(MMKVLogLevel level) {
        MMKV.setLogLevel(level);
    }

    /**
     * 是否开启加密存储
     */
    public void setEncrypt(boolean isOpen, String cryptKey) {
        // getMMKV reads these fields on every call, and init already writes the migrated data.
        // Call this before init so that migrated values and later reads use the same encryption
        // setting.
        this.encrypt = isOpen;
        this.cryptKey = cryptKey;
    }

    /**
     * Copies each entry of the named SharedPreferences file into the default MMKV store, once. The
     * done flag is written only after the loop, so if the process dies midway, the next init
     * repeats the copy. Keys already present in MMKV are always skipped, so MMKV values win over
     * SharedPreferences values. The SharedPreferences file itself is left unchanged.
     */
    public void migrateSharedPreferencesToMMKV(Context context, String sp_Name) {
        if (getBoolean(MIGRATION_DONE_KEY, false)) {
            return;
        }
        HeLog.d(TAG + "migrateSharedPreferencesToMMKV");
        SharedPreferences sharedPreferences = context.getSharedPreferences(sp_Name, Context.MODE_PRIVATE);
        Map<String, ?> allEntries = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String key = entry.getKey();
            if (getMMKV().contains(key)) {
                continue;
            }
            HeLog.d(TAG + "migrateSharedPreferencesToMMKV key:" + key);
            Object value = entry.getValue();
            migrateValue(getMMKV(), key, value);
        }
        put(MIGRATION_DONE_KEY, true);
    }

    /**
     * These branches cover every type SharedPreferences can hold, and any other type is dropped.
     * The Set cast is unchecked, but SharedPreferences sets hold only strings.
     */
    private void migrateValue(MMKV mmkv, String key, Object value) {
        if (value instanceof String) {
            mmkv.putString(key, (String) value);
        } else if (value instanceof Integer) {
            mmkv.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            mmkv.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            mmkv.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            mmkv.putLong(key, (long) value);
        } else if (value instanceof Set) {
            mmkv.putStringSet(key, (Set<String>) value);
        }
    }

    public MMKV getMMKV() {
        return getMMKV(DEFAULT_MMKV_ID);
    }

    public MMKV getMMKV(String id) {
        // When MMKV has no root directory, it is initialized here from the Application. init then
        // migrates through this method again, which does not loop, because the root directory is
        // set by then.
        if (MMKV.getRootDir() == null) {
            HeLog.d(TAG + "MMKV 未初始化，重新init");
            if (HeSDKBaseInfo.getInstance().getApplication() == null) {
                return null;
            }
            init(HeSDKBaseInfo.getInstance().getApplication());
        }
        // An empty id picks MMKV's default store, and any other id picks a named store. All stores
        // open in multi-process mode, with cryptKey only when encryption is on. For example,
        // getMMKV("") gives the default store, while getMMKV() uses id_he_mmkv.
        return TextUtils.isEmpty(id) ? encrypt ? MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, cryptKey) : MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
               : encrypt ? MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE, cryptKey) : MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
    }

    public Set<String> getStringSet(String key) {
        MMKV mmkv = getMMKV();
        // A new empty set is returned on each miss, so changes made to it are not stored.
        return mmkv == null ? new HashSet<String>() : mmkv.getStringSet(key, new HashSet<String>());
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.getStringSet(key, defaultValue) : defaultValue;
    }

    /**
     * storeId goes through getMMKV(id), so an empty storeId means MMKV's default store, not
     * id_he_mmkv.
     */
    public Set<String> getStringSet(String storeId, String key, Set<String> defaultValue) {
        MMKV mmkv = getMMKV(storeId);
        return mmkv != null ? mmkv.getStringSet(key, defaultValue) : defaultValue;
    }

    public void put(String key, Set<String> value) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.putStringSet(key, value);
        }
    }

    public void put(String storeId, String key, Set<String> value) {
        MMKV mmkv = getMMKV(storeId);
        if (mmkv != null) {
            mmkv.putStringSet(key, value);
        }
    }

    public void put(@NonNull String key, double value) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    public double getDouble(@NonNull String key) {
        MMKV mmkv = getMMKV();
        return mmkv == null ? 0 : mmkv.decodeDouble(key);
    }

    public double getDouble(@NonNull String key, double defaultValue) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.decodeDouble(key, defaultValue) : defaultValue;
    }

    public double getDouble(@NonNull String storeId, @NonNull String key, double defaultValue) {
        MMKV mmkv = getMMKV(storeId);
        return mmkv != null ? mmkv.decodeDouble(key, defaultValue) : defaultValue;
    }

    /**
     * put
     *
     * @param key   key
     * @param value byte[]
     */
    public void put(@NonNull String key, byte[] value) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    /**
     * get of byte[]
     *
     * @param key key
     */
    public byte[] getBytes(@NonNull String key) {
        MMKV mmkv = getMMKV();
        return mmkv == null ? null : mmkv.decodeBytes(key);
    }

    /**
     * get of byte[]
     *
     * @param key          key
     * @param defaultValue the default value if no found
     */
    public byte[] getBytes(@NonNull String key, byte[] defaultValue) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.decodeBytes(key, defaultValue) : defaultValue;
    }

    /**
     * get of byte[]
     *
     * @param key          key
     * @param defaultValue the default value if no found
     */
    public byte[] getBytes(@NonNull String storeId, @NonNull String key, byte[] defaultValue) {
        MMKV mmkv = getMMKV(storeId);
        return mmkv != null ? mmkv.decodeBytes(key, defaultValue) : defaultValue;
    }

    /**
     * get of String
     *
     * @param key          key
     */
    public String getString(@NonNull String key) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.getString(key, "") : "";
    }

    /**
     * get of String
     *
     * @param key          key
     * @param defaultValue the default value if no found
     */
    public String getString(@NonNull String key, @NonNull String defaultValue) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.getString(key, defaultValue) : defaultValue;
    }

    /**
     * get of String
     *
     * @param key          key
     * @param defaultValue the default value if no found
     */
    public String getString(@NonNull String storeId, @NonNull String key, @NonNull String defaultValue) {
        MMKV mmkv = getMMKV(storeId);
        return mmkv != null ? mmkv.getString(key, defaultValue) : defaultValue;
    }

    /**
     * put
     *
     * @param key   key
     * @param value String
     */
    public void put(@NonNull String key, @NonNull String value) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.putString(key, value);
        }
    }

    /**
     * put
     *
     * @param key   key
     * @param value String
     */
    public void put(@NonNull String storeId, @NonNull String key, @NonNull String value) {
        MMKV mmkv = getMMKV(storeId);
        if (mmkv != null) {
            mmkv.putString(key, value);
        }
    }

    /**
     * get of boolean.
     * @param key key
     */
    public boolean getBoolean(@NonNull String key) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.getBoolean(key, false) : false;
    }

    /**
     * get of boolean.
     *
     * @param key          key
     * @param defaultValue the default boolean value if no found
     */
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * get of boolean.
     *
     * @param key          key
     * @param defaultValue the default boolean value if no found
     */
    public boolean getBoolean(@NonNull String storeId, @NonNull String key, boolean defaultValue) {
        MMKV mmkv = getMMKV(storeId);
        return mmkv != null ? mmkv.getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * put
     *
     * @param key   key
     * @param value boolean value
     */
    public void put(@NonNull String key, boolean value) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.putBoolean(key, value);
        }
    }

    /**
     * put
     *
     * @param key   key
     * @param value boolean value
     */
    public void put(@NonNull String storeId, @NonNull String key, boolean value) {
        MMKV mmkv = getMMKV(storeId);
        if (mmkv != null) {
            mmkv.putBoolean(key, value);
        }
    }

    /**
     * put
     *
     * @param key   key
     * @param value int
     */
    public void put(@NonNull String key, int value) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.putInt(key, value);
        }
    }

    /**
     * put
     *
     * @param key   key
     * @param value int
     */
    public void put(@NonNull String storeId, @NonNull String key, int value) {
        MMKV mmkv = getMMKV(storeId);
        if (mmkv != null) {
            mmkv.putInt(key, value);
        }
    }

    /**
     * get of int
     *
     * @param key key
     */
    public int getInt(@NonNull String key) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.getInt(key, 0) : 0;
    }

    /**
     * get of int
     *
     * @param key key
     */
    public int getInt(@NonNull String key, int defaultValue) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.getInt(key, defaultValue) : defaultValue;
    }

    /**
     * get of int
     *
     * @param key key
     */
    public int getInt(@NonNull String storeId, @NonNull String key, int defaultValue) {
        MMKV mmkv = getMMKV(storeId);
        return mmkv != null ? mmkv.getInt(key, defaultValue) : defaultValue;
    }

    /**
     * put
     *
     * @param key   key
     * @param value float
     */
    public void put(@NonNull String key, float value) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.putFloat(key, value);
        }
    }

    /**
     * put
     *
     * @param key   key
     * @param value float
     */
    public void put(@NonNull String storeId, @NonNull String key, float value) {
        MMKV mmkv = getMMKV(storeId);
        if (mmkv != null) {
            mmkv.putFloat(key, value);
        }
    }

    /**
     * get of float
     *
     * @param key key
     */
    public float getFloat(@NonNull String key) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.getFloat(key, 0) : 0;
    }

    /**
     * get of float
     *
     * @param key key
     */
    public float getFloat(@NonNull String key, float defaultValue) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.getFloat(key, defaultValue) : defaultValue;
    }

    /**
     * get of float
     *
     * @param key key
     */
    public float getFloat(@NonNull String storeId, @NonNull String key, float defaultValue) {
        MMKV mmkv = getMMKV(storeId);
        return mmkv != null ? mmkv.getFloat(key, defaultValue) : defaultValue;
    }

    /**
     * put
     *
     * @param key   key
     * @param value long
     */
    public void put(@NonNull String key, long value) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.putLong(key, value);
        }
    }

    /**
     * put
     *
     * @param key   key
     * @param value long
     */
    public void put(@NonNull String storeId, @NonNull String key, long value) {
        MMKV mmkv = getMMKV(storeId);
        if (mmkv != null) {
            mmkv.putLong(key, value);
        }
    }

    /**
     * get of long
     *
     * @param key          key
     */
    public long getLong(@NonNull String key) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.getLong(key, 0) : 0;
    }

    /**
     * get of long
     *
     * @param key          key
     * @param defaultValue the default long value if no found
     */
    public long getLong(@NonNull String key, long defaultValue) {
        MMKV mmkv = getMMKV();
        return mmkv != null ? mmkv.getLong(key, defaultValue) : defaultValue;
    }

    /**
     * get of long
     *
     * @param key          key
     * @param defaultValue the default long value if no found
     */
    public long getLong(@NonNull String storeId, @NonNull String key, long defaultValue) {
        MMKV mmkv = getMMKV(storeId);
        return mmkv != null ? mmkv.getLong(key, defaultValue) : defaultValue;
    }

    /**
     * put 储存对象
     *
     * @param key   key
     * @param object 要存储的对象
     */
    public <T> void put(@NonNull String key, @NonNull T object) {
        // A String value resolves to put(String, String) and is stored raw, without JSON. A boxed
        // value such as an Integer binds here rather than to put(String, int), because that
        // overload would need unboxing. It is then stored as a JSON string, which getInt does not
        // read back.
        String json = JsonUtils.toJson(object);
        put(key, json);
    }

    /**
     * put 储存对象
     *
     * @param key   key
     * @param object 要存储的对象
     */
    public <T> void put(@NonNull String storeId, @NonNull String key, @NonNull T object) {
        String json = JsonUtils.toJson(object);
        put(storeId, key, json);
    }

    /**
     * get 获取对象
     *
     * @param key 获取对象的key值
     */
    public <T> T getObject(@NonNull String key, @NonNull Class<T> clazz) {
        // A missing key reaches fromJson as an empty string. The overload below returns
        // defaultValue instead when the stored value is missing or empty.
        String json = getString(key);
        return JsonUtils.fromJson(json, clazz);
    }

    /**
     * get 获取对象
     *
     * @param key          获取对象的key值
     * @param defaultValue 默认的对象值
     */
    public <T> T getObject(@NonNull String key, @NonNull Class<T> clazz, T defaultValue) {
        String json = getString(key, "");
        return TextUtils.isEmpty(json) ? defaultValue : JsonUtils.fromJson(json, clazz);
    }

    /**
     * get 获取对象
     *
     * @param key          获取对象的key值
     * @param defaultValue 默认的对象值
     */
    public <T> T getObject(@NonNull String storeId, @NonNull String key, @NonNull Class<T> clazz, T defaultValue) {
        String json = getString(storeId, key, "");
        return TextUtils.isEmpty(json) ? defaultValue : JsonUtils.fromJson(json, clazz);
    }

    /**
     * get 获取数组
     *
     * @param key 获取数组的key值
     */
    public <T> List<T> getList(@NonNull String key) {
        String jsonList = getString(key);
        // Element types are not checked, so T is whatever the caller assumes about the parsed
        // list.
        return (List) JsonUtils.jsonToList(jsonList);
    }

    /**
     * remove
     *
     * @param key key
     */
    public void remove(@NonNull String key) {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.remove(key);
        }
    }

    /**
     * remove
     *
     * @param key key
     */
    public void remove(@NonNull String storeId, @NonNull String key) {
        MMKV mmkv = getMMKV(storeId);
        if (mmkv != null) {
            mmkv.remove(key);
        }
    }

    /**
     * clear
     * <p>
     * clean key-values
     */
    public void clear() {
        MMKV mmkv = getMMKV();
        if (mmkv != null) {
            mmkv.clear();
        }
    }

    /**
     * clear
     * <p>
     * clean key-values
     */
    public void clear(@NonNull String storeId) {
        MMKV mmkv = getMMKV(storeId);
        if (mmkv != null) {
            mmkv.clear();
        }
    }


    /**
     * contains
     * <p>
     * Whether if there is the key in MMKV
     *
     * @param key key
     */
    public boolean contains(@NonNull String key) {
        MMKV mmkv = getMMKV();
        return mmkv != null && mmkv.contains(key);
    }

    /**
     * contains
     * <p>
     * Whether if there is the key in MMKV
     *
     * @param key key
     */
    public boolean contains(@NonNull String storeId, @NonNull String key) {
        MMKV mmkv = getMMKV(storeId);
        return mmkv != null && mmkv.contains(key);
    }

    private static class HeKVHolder {
        private static final HeKV INSTANCE = new HeKV();
    }

}
