package com.mathworks.services.binding;

import com.mathworks.mwswing.binding.CustomKeyBindingSet;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingSet;
import com.mathworks.mwswing.binding.ReadWriteException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Interface that provides the methods to set and read
 * preferences for Keybindings.
 */
public interface KeyBindingPreferences
{

    /**
     * Add a custom set of keybindings to the preferences.
     *
     * @param set - the set to be added to the preferences
     */
    void addCustomSetToPrefs(File set);

    /**
     * Add a modified default set of keybindings to the preferences.
     *
     * @param set the CustomKeyBindingSet that wraps the modified default.
     * @param modifiedDefaultSet the DefaultKeyBindingSet that has been modified.
     * @throws ReadWriteException if a problem with reading or writing occurs
     * @throws IOException if a problem with reading or writing occurs
     * @return a CustomKeyBindingSet wrapping the modified default
     */
    CustomKeyBindingSet addModifiedDefaultSetToPrefs(CustomKeyBindingSet set,
         DefaultKeyBindingSet modifiedDefaultSet) throws ReadWriteException, IOException;

    /**
     * Clear the modified default preference for the given set.
     *
     * @param defaultSet - the set to be cleared in preferences
     */
    void clearModifiedDefaultSetFromPrefs(DefaultKeyBindingSet defaultSet);

    /**
     * Store the identifer of the keybinding set.
     *
     * @param currentSet - the KeyBindingSet to store
     */
    void storeCurrentSetInPrefs(KeyBindingSet currentSet);

    /**
     * This method returns the KeyBindingSet resolved from the stored ID in the preferences.
     * If the stored ID refers to a modified default set, this method will return either:
     * (a) a CustomBindingSet matching the modification, or
     * (b) the matching DefaultKeyBindingSet
     *
     * If the stored ID is invalid, or there is an inconsistency between the preference file
     * and the KeyBindingManager, this method will automatically revert to the default set
     * for the platform.
     *
     * @return KeyBindingSet currently saved in the preferences
     */
    KeyBindingSet resolveCurrentSetFromPrefs();

    /**
     * This method returns a list of files to be read as CustomKeyBindingSets.
     *
     * @return list of File objects referring to the custom sets
     */
    List<File> resolveCustomFilesFromPrefs();

    /**
     * This method returns a list of files to be read as modified default sets.
     *
     * @throws ReadWriteException if a problem with reading or writing occurs
     * @return list of File objects referring to the modified default sets
     */
    List<File> resolveModifiedDefaultFilesFromPrefs() throws ReadWriteException;

    /**
     * Determine if the file refers to a modified default file.
     *
     * @param potentialModifiedDefaultFile any file reference
     * @return true if the argument refers to a modified default file
     */
    boolean isModifiedDefaultFile(File potentialModifiedDefaultFile);
}
