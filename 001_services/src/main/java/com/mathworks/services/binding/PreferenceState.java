/*
 * Snapshots key-binding preferences (the custom set file list, the current set name and backup
 * copies of the given default set files) so that restore() can write them back later, and
 * isEqual() can compare two snapshots.
 */
package com.mathworks.services.binding;

import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PreferenceState {
    /**
     * Field initializers run before the constructor body, so the preferences are read once, when
     * the object is created.
     */
    private final List<File> fCustomSetFiles = MatlabKeyBindingPreferenceUtils.readCustomSetFilesFromPrefs();
    private final String fCurrentSet = MatlabKeyBindingPreferenceUtils.readCurrentSetFromPrefs();
    private final Map<File, File> fModifiedDefaultSets =
        new HashMap<File, File>();

    PreferenceState(final List<File> modifiedDefaults) throws IOException {
        for (File default_ : modifiedDefaults) {
            // Backups are deleted when the JVM exits, so restore() works only within the same run.
            File temp = File.createTempFile(default_.getName(), ".test");
            temp.deleteOnExit();
            FileUtils.copyFile(default_, temp);
            fModifiedDefaultSets.put(default_, temp);
        }
    }

    void restore() throws IOException {
        MatlabKeyBindingPreferenceUtils.setCustomSetFilesInPrefs(fCustomSetFiles);
        MatlabKeyBindingPreferenceUtils.setCurrentSetInPrefs(fCurrentSet);
        for (File defFile : fModifiedDefaultSets.keySet()) {
            // Overwrites each original default file with its backup copy.
            FileUtils.copyFile(fModifiedDefaultSets.get(defFile), defFile);
        }
    }

    public final boolean isEqual(PreferenceState other) {
        if (!fCustomSetFiles.equals(other.fCustomSetFiles)) {
            return false;
        }

        if (!fCurrentSet.equals(other.fCurrentSet)) {
            return false;
        }

        // Only which default files were backed up is compared, not their contents.
        if (!fModifiedDefaultSets.keySet().equals(other.fModifiedDefaultSets.keySet())) {
            return false;
        }

        return true;
    }
}
