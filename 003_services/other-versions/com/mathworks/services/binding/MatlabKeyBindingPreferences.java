/*
 * Stores and resolves the user's keybinding set choice through the preferences service and the
 * KeyBindingManager given at construction. The current set is stored as one of three things: a
 * default set ID, a bare file name inside the preferences directory, or a full file path. Edits to
 * a default set live in a per-default modified file in the preferences directory. Resolving the
 * current set checks default IDs first, then files, and otherwise falls back to the platform
 * default or its modified file. Each fallback is written back to preferences, so the stored value
 * corrects itself.
 */
package com.mathworks.services.binding;

import com.mathworks.mwswing.binding.CustomKeyBindingSet;
import com.mathworks.mwswing.binding.CustomKeyBindingSetUtils;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingSet;
import com.mathworks.mwswing.binding.ReadWriteException;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

class MatlabKeyBindingPreferences implements KeyBindingPreferences {
    /**
     * Supplies the default and platform-default sets and looks up registered sets by ID; every
     * resolution below depends on it.
     */
    private final KeyBindingManager fManager;

    MatlabKeyBindingPreferences(KeyBindingManager manager) {
        fManager = manager;
    }

    @Override
    public void addCustomSetToPrefs(File setFile) {
        //a modified default file must never be added as a custom set
        if (isModifiedDefaultFile(setFile)) {
            // Rejecting these keeps one file from being listed both as a custom set and as a
            // modified default.
            throw new IllegalArgumentException("File specified conflicts with a default modified set.\n" + setFile.getPath());
        }
        List<File> customFiles = resolveCustomFilesFromPrefs();
        // Duplicates are ignored, and the stored list is rewritten only when a new file is
        // actually added.
        if (!customFiles.contains(setFile)) {
            customFiles.add(setFile);
            MatlabKeyBindingPreferenceUtils.setCustomSetFilesInPrefs(customFiles);
        }
    }

    @Override
    public boolean isModifiedDefaultFile(File file) {
        for (DefaultKeyBindingSet set : fManager.getDefaultKeyBindingSets()) {
            // The modified file for a default set is the preferences directory plus test prefix,
            // set ID and "ModifiedDefaultSet.xml"; File.equals compares paths, so an equivalent
            // but differently written path does not match.
            if (getModifiedDefaultFile(set).equals(file)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void storeCurrentSetInPrefs(KeyBindingSet current) {
        if (current instanceof CustomKeyBindingSet) {
            File currentFile = new File(current.getID());
            assert currentFile.isAbsolute() : "CustomKeyBindingSet must have an absolute path " + currentFile.getPath();
            // A file directly in the preferences directory is stored by name only; for example, ID
            // "/prefs/My.xml" with preferences directory "/prefs" stores "My.xml", which
            // resolveToPrefDir turns back into the full file on reading.
            if (currentFile.getParent().equals(Prefs.getPropertyDirectory())) {
                MatlabKeyBindingPreferenceUtils.setCurrentSetInPrefs(currentFile.getName());
            } else {
                MatlabKeyBindingPreferenceUtils.setCurrentSetInPrefs(getIDFromFile(currentFile));
            }
        } else {
            assert current instanceof DefaultKeyBindingSet : "Have already handled all custom keybinding sets";
            MatlabKeyBindingPreferenceUtils.setCurrentSetInPrefs(current.getID());
        }
    }

    @Override
    public CustomKeyBindingSet addModifiedDefaultSetToPrefs(CustomKeyBindingSet modifiedDefaultSet, DefaultKeyBindingSet defaultSet) throws ReadWriteException, IOException {
        File modifiedDefaultFile = getModifiedDefaultFile(defaultSet);
        // The set is read back from the file it was just written to, so the returned set's ID is
        // that file's path.
        CustomKeyBindingSetUtils.writeModifiedDefaultToFile(modifiedDefaultFile, modifiedDefaultSet);
        return CustomKeyBindingSetUtils.readFromFile(modifiedDefaultFile, fManager);
    }

    @Override
    public void clearModifiedDefaultSetFromPrefs(DefaultKeyBindingSet defaultSet) {
        File modifiedDefaultFile = getModifiedDefaultFile(defaultSet);
        // The exists check keeps an absent file from being reported; a failed delete is only
        // printed, never thrown.
        if (modifiedDefaultFile.exists() && !modifiedDefaultFile.delete()) {
            System.out.println("MatlabKeyBindingPreferences: Unable to delete modified default file "
                               + modifiedDefaultFile.getAbsolutePath());
        }
    }

    @Override
    public KeyBindingSet resolveCurrentSetFromPrefs() {
        // Resolving may rewrite the stored preference as a side effect when it falls back.
        return fManager.getKeyBindingSet(getUniqueSetIDFromPrefValue());
    }

    @Override
    public List<File> resolveCustomFilesFromPrefs() {
        return MatlabKeyBindingPreferenceUtils.readCustomSetFilesFromPrefs();
    }

    @Override
    public List<File> resolveModifiedDefaultFilesFromPrefs() throws ReadWriteException {
        List<File> modified = new LinkedList<File>();
        // Uses the static list of default sets rather than the manager's, and returns only
        // modified files that exist.
        for (DefaultKeyBindingSet defaultSet : DefaultKeyBindingSet.getDefaultKeyBindingSets()) {
            File modifiedDefaultFile = getModifiedDefaultFile(defaultSet);
            if (modifiedDefaultFile.exists()) {
                modified.add(modifiedDefaultFile);
            }
        }
        return modified;
    }

    //----helper methods

    void deletePrefEntries() {
        // Modified files are removed before the preference keys are deleted.
        for (DefaultKeyBindingSet defaultSet : DefaultKeyBindingSet.getDefaultKeyBindingSets()) { //delete any modified data files
            clearModifiedDefaultSetFromPrefs(defaultSet);
        }
        MatlabKeyBindingPreferenceUtils.deletePrefEntries();
    }

    private String getUniqueSetIDFromPrefValue() {
        //The preference value may be a file path or a default set ID
        String value = MatlabKeyBindingPreferenceUtils.readCurrentSetFromPrefs();
        String uniqueSetID = null;
        for (DefaultKeyBindingSet defaultSet : fManager.getDefaultKeyBindingSets()) {
            // A stored default ID for this platform prefers that set's modified file when it
            // exists; a default ID from another platform switches to this platform's default.
            if (defaultSet.getID().equals(value)) {
                if (fManager.getDefaultKeyBindingSetsForPlatform().contains(defaultSet)) {
                    uniqueSetID = (getModifiedDefaultFile(defaultSet).exists()) ? revertToModifiedDefaultFile(getModifiedDefaultFile(defaultSet)) : value;
                } else {
                    uniqueSetID = revertToDefaultSet();
                }
                break;
            }
        }

        if (uniqueSetID == null) {
            // Relative values resolve against the preferences directory, matching the bare names
            // written by storeCurrentSetInPrefs.
            File file = (new File(value).isAbsolute()) ? new File(value) : MatlabKeyBindingPreferenceUtils.resolveToPrefDir(value);
            // The file must exist and also be registered with the manager under its path.
            if (file.exists() && fManager.containsCustomKeyBindingSet(getIDFromFile(file))) {
                uniqueSetID = getIDFromFile(file);
                //this represents either a modified default or an actual custom set
                Collection<DefaultKeyBindingSet> defaultKeyBindingSets = new LinkedList<DefaultKeyBindingSet>(fManager.getDefaultKeyBindingSets());
                // Only other platforms' modified defaults are rejected; this platform's modified
                // default stays selectable here.
                defaultKeyBindingSets.removeAll(fManager.getDefaultKeyBindingSetsForPlatform());
                for (DefaultKeyBindingSet defaultSet : defaultKeyBindingSets) {
                    if (file.equals(getModifiedDefaultFile(defaultSet))) { // if this file represents a modified default we can't select it
                        uniqueSetID = revertToDefaultSet();
                    }
                }
            }
        }

        // Reached when nothing matched, for example when a stored custom file has been deleted.
        if (uniqueSetID == null) {
            Log.log("MatlabKeyBindingPreferences: Stored keybinding set '" + value + "' does not exist, reverting to default.");
            uniqueSetID = revertToDefaultSet();
        }
        return uniqueSetID;
    }

    private String revertToDefaultSet() {
        DefaultKeyBindingSet defaultSet = MatlabKeyBindingPreferenceUtils.getDefaultSetForPlatform();
        File modifiedDefaultFile = getModifiedDefaultFile(defaultSet);
        // The platform default's modified file, when present, wins over the plain default.
        return (modifiedDefaultFile.exists()) ? revertToModifiedDefaultFile(modifiedDefaultFile) : storeInPrefsAndReturnID(defaultSet);
    }

    private String revertToModifiedDefaultFile(File file) {
        String uniqueID = getIDFromFile(file);
        boolean containsModDefaultSetID = fManager.containsCustomKeyBindingSet(uniqueID);

        // With assertions off, an unregistered modified file falls back to the plain platform
        // default.
        assert (containsModDefaultSetID) : "Modified default set exists, but it is not registered with the keybinding manager " + uniqueID;

        return storeInPrefsAndReturnID((containsModDefaultSetID) ? fManager.getKeyBindingSet(uniqueID) : MatlabKeyBindingPreferenceUtils.getDefaultSetForPlatform());
    }

    private String storeInPrefsAndReturnID(KeyBindingSet keyBindingSet) {
        // Persisting the fallback lets the next read match directly instead of falling back again.
        storeCurrentSetInPrefs(keyBindingSet);
        return keyBindingSet.getID();
    }

    private static File getModifiedDefaultFile(DefaultKeyBindingSet defaultSet) {
        return MatlabKeyBindingPreferenceUtils.resolveToPrefDir(MatlabKeyBindingPreferenceUtils.makeModifiedDefaultSetFilename(defaultSet));
    }

    private static String getIDFromFile(File file) {
        // File-backed sets are keyed by the path exactly as the File holds it, so the same file
        // written two ways gives two IDs.
        return file.getPath();
    }
}
