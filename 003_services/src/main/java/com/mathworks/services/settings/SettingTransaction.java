/*
 * Collects setting writes per thread. The start method makes this the calling thread's current
 * transaction, add records a value and level in insertion order, and commit detaches it from the
 * thread and then writes each value in that order. A second add for the same setting replaces its
 * value but keeps its first place.
 */
package com.mathworks.services.settings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values written in one go: while a transaction is started on a thread, Setting.set on that thread
 * adds to it and Setting.get reads from it; commit writes them all.
 */
class SettingTransaction {

    private static final ThreadLocal<SettingTransaction> CURRENT = new ThreadLocal<SettingTransaction>();

    private final Map<Setting<?>, Object[]> fValues = new LinkedHashMap<Setting<?>, Object[]>();

    static SettingTransaction getTransaction() {
        return CURRENT.get();
    }

    void start() {
        CURRENT.set(this);
    }

    <T> void add(Setting<T> setting, T value, SettingLevel level) {
        fValues.put(setting, new Object[] {value, level});
    }

    boolean contains(Setting<?> setting) {
        return fValues.containsKey(setting);
    }

    @SuppressWarnings("unchecked")
    <T> T get(Setting<T> setting) {
        // Callers must check contains first; for an absent setting the lookup is null and this
        // throws NullPointerException.
        return (T) fValues.get(setting)[0];
    }

    @SuppressWarnings("unchecked")
    void commit() throws SettingException {
        // Detached before writing, so that writes made during commit are not recorded into this
        // transaction again.
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
        for (Map.Entry<Setting<?>, Object[]> entry : fValues.entrySet()) {
            Setting<Object> setting = (Setting<Object>) entry.getKey();
            Object value = entry.getValue()[0];
            SettingLevel level = (SettingLevel) entry.getValue()[1];
            if (setting.getConverter() != null) {
                setting.getConverter().set(0, setting.getPath(), setting.getName(), value, level);
            } else {
                setting.set(value, level);
            }
        }
    }
}
