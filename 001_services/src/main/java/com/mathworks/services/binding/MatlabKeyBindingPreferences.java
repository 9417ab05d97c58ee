/*
 * Saves and restores keybinding-set choices through preferences, using the shared
 * KeyBindingManager to look up registered sets. The list of custom set files and the current set
 * ID are kept through MatlabKeyBindingPreferenceUtils, while each modified default set is kept as
 * its own file in the preference directory, named after its default set.
 * resolveCurrentSetFromPrefs turns the stored ID back into a set, trying a default ID first, then
 * a file path, then falling back to the platform default, and it writes the fallback back to
 * preferences. Modified default sets must already be registered with the manager for that fallback
 * to use them.
 */
package com.mathworks.services.binding;

import com.mathworks.mwswing.binding.CustomKeyBindingSet;
import com.mathworks.mwswing.binding.CustomKeyBindingSetReader;
import com.mathworks.mwswing.binding.CustomKeyBindingSetUtils;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingSet;
import com.mathworks.mwswing.binding.ReadWriteException;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles the saving/retrieving of modified keybinding sets to and from preferences.
 */
class MatlabKeyBindingPreferences implements KeyBindingPreferences {
    /**
     * Supplies the default set lists, lookups of registered sets by ID, and the context for
     * reading set files.
     */
    private final KeyBindingManager fManager;

    MatlabKeyBindingPreferences(KeyBindingManager manager) {
        fManager = manager;
    }

    /**
     * Throws if the file is the modified-default file of any default set, so a custom entry cannot
     * shadow one; a file already in the list leaves preferences unchanged, and only a new file
     * rewrites the list.
     */
    public void addCustomSetToPrefs(File custom) {
        if (isModifiedDefaultFile(custom)) {
            throw new IllegalArgumentException(
                "File specified conflicts with a default modified set.\n" + custom.getPath());
        }

        List<File> customSetList = resolveCustomFilesFromPrefs();
        if (!customSetList.contains(custom)) {
            customSetList.add(custom);
            MatlabKeyBindingPreferenceUtils.setCustomSetFilesInPrefs(customSetList);
        }
    }

    /**
     * Checks the modified-default file of every default set the manager knows, not only this
     * platform's; the comparison is by File path, so a relative and an absolute form of the same
     * file do not match.
     */
    public boolean isModifiedDefaultFile(File potentialModifiedDefaultFile) {
        Collection<DefaultKeyBindingSet> defaultSets = fManager.getDefaultKeyBindingSets();
        for (DefaultKeyBindingSet defaultSet : defaultSets) {
            File modifiedFile = getModifiedDefaultFile(defaultSet);
            if (modifiedFile.equals(potentialModifiedDefaultFile)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A custom set's ID is its absolute path, and it is stored as a bare file name when it sits
     * directly in the preference directory, otherwise as the full path; for example
     * "/p/prefs/Mine.xml" with directory "/p/prefs" is stored as "Mine.xml", which
     * getUniqueSetIDFromPrefValue later resolves back through resolveToPrefDir.
     */
    public void storeCurrentSetInPrefs(KeyBindingSet currentSet) {
        if (currentSet instanceof CustomKeyBindingSet) {
            File f = new File(currentSet.getID());
            assert f.isAbsolute()
                : "CustomKeyBindingSet must have an absolute path " + f.getPath();
            if (f.getParent().equals(Prefs.getPropertyDirectory()))
                MatlabKeyBindingPreferenceUtils.setCurrentSetInPrefs(f.getName());
            else
                MatlabKeyBindingPreferenceUtils.setCurrentSetInPrefs(getIDFromFile(f));
        } else {
            assert currentSet instanceof DefaultKeyBindingSet
                : "Have already handled all custom keybinding sets";
            MatlabKeyBindingPreferenceUtils.setCurrentSetInPrefs(currentSet.getID());
        }
    }

    /**
     * Writes the given set to the default set's modified-default file, then reads that file back
     * so the caller gets the set as loaded from disk, with an ID equal to the file path.
     */
    public CustomKeyBindingSet addModifiedDefaultSetToPrefs(CustomKeyBindingSet modifiedDefaultSet,
                                                      DefaultKeyBindingSet defaultSet) throws ReadWriteException, IOException {
        File modifiedDefault = getModifiedDefaultFile(defaultSet);
        CustomKeyBindingSetUtils.writeModifiedDefaultToFile(modifiedDefault, modifiedDefaultSet);
        return CustomKeyBindingSetUtils.readFromFile(modifiedDefault, fManager);
    }

    /**
     * Missing files are ignored, and a failed delete is only printed, so callers cannot tell that
     * the file is still there.
     */
    public void clearModifiedDefaultSetFromPrefs(DefaultKeyBindingSet defaultSet) {
        File f = getModifiedDefaultFile(defaultSet);
        if (f.exists() && !f.delete())
            System.out.println("MatlabKeyBindingPreferences: Unable to delete modified default file "
                               + f.getAbsolutePath());
    }

    /**
     * Resolving can write to preferences as a side effect, because every fallback path stores the
     * set it chose.
     */
    public KeyBindingSet resolveCurrentSetFromPrefs() {
        return fManager.getKeyBindingSet(getUniqueSetIDFromPrefValue());
    }

    public List<File> resolveCustomFilesFromPrefs() {
        return MatlabKeyBindingPreferenceUtils.readCustomSetFilesFromPrefs();
    }

    public List<File> resolveModifiedDefaultFilesFromPrefs() throws ReadWriteException {
        List<File> modifiedDefaultFiles = new LinkedList<File>();

        // Uses the static list of all default sets rather than the manager, and returns only the
        // files that exist on disk.
        Collection<DefaultKeyBindingSet> defaultSets = DefaultKeyBindingSet.getDefaultKeyBindingSets();
        for (DefaultKeyBindingSet defaultSet : defaultSets) {
            File f = getModifiedDefaultFile(defaultSet);
            if (f.exists()) modifiedDefaultFiles.add(f);
        }

        return modifiedDefaultFiles;
    }

    /**
     * Creates a custom set from the legacy factory settings
     * on the platform this class is loaded on.
     *
     * @return the ID of the legacy set
     * @throws ReadWriteException if a problem with reading or writing occurs
     * @throws IOException if a problem with reading or writing occurs
     */
    String createLegacySetIfNecessary() throws ReadWriteException, IOException {
        // Picks the bundled legacy file for the platform; any platform that is neither Windows nor
        // Mac uses the Unix file.
        final String filename;
        if (PlatformInfo.isWindows()) filename = "Pre2009bWindowsDefaults.xml";
        else if (PlatformInfo.isMacintosh()) filename = "Pre2009bMacDefaults.xml";
        else filename = "Pre2009bUnixDefaults.xml";

        File setFile = MatlabKeyBindingPreferenceUtils.resolveToPrefDir(filename);

        // Ensure the set carries the legacy display name
        final String legacyName = MatlabKeyBindingPreferenceUtils.getLegacySetDisplayNameForPlatform();

        // If the file is not yet a listed custom set, the set is read from the bundled resource,
        // written to the preference directory and added to the list; this also overwrites any
        // unlisted file already at that path.
        if (!resolveCustomFilesFromPrefs().contains(setFile)) {
            CustomKeyBindingSet set = new CustomKeyBindingSetReader(legacyName,
                                                                    filename,
                                                                    MatlabKeyBindings.class.getResourceAsStream("resources/" + filename),
                                                                    fManager).getKeyBindingSet();
            // Preserve the name of the set
            CustomKeyBindingSetUtils.writeToFile(setFile, set, legacyName);

            addCustomSetToPrefs(setFile);
        }
        else {
            // A listed file is re-read only to restore the legacy display name; a file that cannot
            // be read is left as it is and its ID is still returned.
            try {
                CustomKeyBindingSet set = CustomKeyBindingSetUtils.readFromFile(setFile, fManager);
                if (!set.getName().equals(legacyName)) {
                    CustomKeyBindingSetUtils.writeToFile(setFile, set, legacyName);
                }
            }
            catch (ReadWriteException ex) {
                // Do nothing
            }
        }

        return getIDFromFile(setFile);
    }

    /**
     * Deletes the modified-default file for every default set before clearing the stored
     * preference entries.
     */
    void deletePrefEntries() {
        // Remove the modified default files
        Collection<DefaultKeyBindingSet> defaultSets = DefaultKeyBindingSet.getDefaultKeyBindingSets();
        for (DefaultKeyBindingSet defaultSet : defaultSets) {
            clearModifiedDefaultSetFromPrefs(defaultSet);
        }

        MatlabKeyBindingPreferenceUtils.deletePrefEntries();
    }

    /**
     * The first match decides the result; for a default ID that belongs to this platform, an
     * existing modified-default file wins over the plain default, and a default ID for another
     * platform falls back to the platform default.
     */
    private String getUniqueSetIDFromPrefValue() {
        String id = null;
        String storedId = MatlabKeyBindingPreferenceUtils.readCurrentSetFromPrefs();

        // First attempt:  is it a default set ID?
        for (DefaultKeyBindingSet defaultSet
                : fManager.getDefaultKeyBindingSets()) {
            if (defaultSet.getID().equals(storedId)) {
                // It's a default set ID
                // Is it a set for this platform? Use its modified version if one exists.
                if (fManager.getDefaultKeyBindingSetsForPlatform().contains(defaultSet)) {
                    id = (getModifiedDefaultFile(defaultSet).exists() ?
                          revertToModifiedDefaultFile(getModifiedDefaultFile(defaultSet)) :
                          storedId);
                }
                else {
                    id = revertToDefaultSet();
                }
                break;
            }
        }

        // Second attempt:  maybe it's a file
        if (id == null) {
            // A relative value such as "Mine.xml" is looked up in the preference directory,
            // matching how storeCurrentSetInPrefs saves sets kept there.
            final File test = (new File(storedId).isAbsolute()) ? new File(storedId) : MatlabKeyBindingPreferenceUtils
                .resolveToPrefDir(storedId);
            // The file must both exist and be registered with the manager; otherwise the ID is
            // treated as stale below.
            if (test.exists() && fManager.containsCustomKeyBindingSet(getIDFromFile(test))) {
                id = getIDFromFile(test);
                // Check to make sure it's not really a modified default
                Collection<DefaultKeyBindingSet> remainingSets = new LinkedList<DefaultKeyBindingSet>(fManager.getDefaultKeyBindingSets());
                // Removing this platform's defaults leaves only other platforms' defaults, whose
                // modified-default files must not be used here, so those fall back to the platform
                // default.
                remainingSets.removeAll(fManager.getDefaultKeyBindingSetsForPlatform());
                for (DefaultKeyBindingSet defaultNotForThisPlatform : remainingSets) {
                    if (test.equals(getModifiedDefaultFile(defaultNotForThisPlatform))) {
                        id = revertToDefaultSet();
                    }
                }
            }
        }

        // Stored ID must be stale
        if (id == null) {
            Log.log("MatlabKeyBindingPreferences: Stored keybinding set '"
                    + storedId + "' does not exist, reverting to default." );
            id = revertToDefaultSet();
        }

        return id;
    }

    /**
     * Both branches store the chosen set, so the next read finds a valid ID and does not log
     * again.
     */
    private String revertToDefaultSet() {
        DefaultKeyBindingSet defaultSet = MatlabKeyBindingPreferenceUtils.getDefaultSetForPlatform();
        final File modifiedDefaultFile = getModifiedDefaultFile(defaultSet);

        return modifiedDefaultFile.exists() ?
            revertToModifiedDefaultFile(modifiedDefaultFile) : storeInPrefsAndReturnID(defaultSet);
    }

    private String revertToModifiedDefaultFile(File modifiedDefaultFile) {
        String modifiedDefaultId = getIDFromFile(modifiedDefaultFile);
        final boolean containsModDefaultSetID = fManager.containsCustomKeyBindingSet(modifiedDefaultId);
        assert containsModDefaultSetID
            : "Modified default set exists, but it is not registered with the keybindng manager " + modifiedDefaultId;
        // When assertions are off and the modified-default set is not registered, the plain
        // platform default is stored instead.
        KeyBindingSet set = containsModDefaultSetID ?
            fManager.getKeyBindingSet(modifiedDefaultId) : MatlabKeyBindingPreferenceUtils.getDefaultSetForPlatform();
        return storeInPrefsAndReturnID(set);
    }

    private String storeInPrefsAndReturnID(KeyBindingSet set) {
        storeCurrentSetInPrefs(set);
        return set.getID();
    }

    /**
     * Each default set has exactly one modified-default file location, in the preference directory
     * under a name derived from that set.
     */
    private static File getModifiedDefaultFile(DefaultKeyBindingSet modifiedDefault) {
        return MatlabKeyBindingPreferenceUtils.resolveToPrefDir(MatlabKeyBindingPreferenceUtils
            .makeModifiedDefaultSetFilename(modifiedDefault));
    }

    /**
     * IDs are raw path strings, so the same file reached through different path forms yields
     * different IDs.
     */
    private static String getIDFromFile(File file) {
        return file.getPath();
    }
}
