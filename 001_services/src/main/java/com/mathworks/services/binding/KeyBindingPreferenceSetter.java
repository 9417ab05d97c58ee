package com.mathworks.services.binding;

import com.mathworks.mwswing.binding.CustomKeyBindingSet;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingSet;
import com.mathworks.mwswing.binding.ReadWriteException;

import java.io.File;
import java.io.IOException;

/**
 * Interface that provides the methods to set preferences for
 * Keybindings.
 */
public interface KeyBindingPreferenceSetter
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
     * The CustomKeyBindingSet returned by this method should be registered
     * with the KeyBindingManager, and the given DefaultKeyBindingSet should
     * be discarded.  It should not be regarded as a Custom set, since doing
     * so would create a filetype confusion.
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
     * Convert a default set that has been modified back to its parent.  Returns non-null only
     * if the set is a modified default.
     *
     * @param set any KeybindingSet or potential KeybindingSet
     * @return the DefaultKeyBindingSet that the argument set was modified from.
     */
    DefaultKeyBindingSet getParentSetFromModifiedDefaultSet(KeyBindingSet set);
}
