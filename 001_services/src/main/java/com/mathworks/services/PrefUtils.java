package com.mathworks.services;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p>
 * Utility methods for getting and setting complex value preferences in terms of lists of {@link File} objects.
 * </p>
 */
public class PrefUtils
{
    /**
     * Static methods only; no instances.
     */
    private PrefUtils()
    {
    }

    /**
     * <p>
     * Gets a list of {@link File} objects from a preference of name <code>prefName</code>. If 
     * <code>mustExist</code> is true, only files that exist will be added to the list.
     * </p>
     * <p>
     * This method supports storing only absolute paths. See 
     * {@link #readFileListUsingPrefDir(String, boolean)} if support for storing both relative and absolute
     * file paths is needed.
     * </p>
     * <p>
     * Duplicate entries in the list will be removed.
     * </p>
     */
    public static List<File> readFileList(final String prefName,
                                          final boolean mustExist)
    {
        return readFileList(prefName, mustExist, false);
    }

    /**
     * <p>
     * Gets a list of {@link File}(s) from a preference, just like {@link #readFileList(String, boolean)}.
     * </p>
     * <p>
     * This method makes a special concession for paths constructed from 
     * {@link java.io.File#File(File, String)} where the <code>parent</code> argument of {@link File} is
     * the property directory - as returned by {@link Prefs#getPropertyDirectory()}.
     * </p>
     * <p>
     * When reading the list of files, if the file path is not absolute, the path stored in the preference
     * file will be converted into an absolute path (using the property directory), and the correct File will 
     * be returned.
     * </p>
     * 
     * @param mustExist whether only files that exist should be added to the list
     * 
     * @return a list of {@link File}(s), each corresponding to the entries of a pref with name: prefName
     * 
     * @see #writeFileList(String, List)
     */
    public static List<File> readFileListUsingPrefDir(final String prefName,
                                                      final boolean mustExist)
    {
        return readFileList(prefName, mustExist, true);
    }

    private static List<File> readFileList(final String prefName, 
                                           final boolean mustExist, 
                                           final boolean useDir)
    {
        final List<File> result = new ArrayList<File>();
        // A missing preference reads as an empty string, which yields no tokens and so an empty
        // list.
        final String list = Prefs.getStringPref(prefName, "");

        // StringTokenizer skips empty tokens, so doubled, leading or trailing separators add no
        // entries; a path that itself contains the separator splits in two.
        final StringTokenizer st = new StringTokenizer(list, File.pathSeparator);
        while(st.hasMoreTokens())
        {
            File file = new File(st.nextToken());

            // Without useDir a relative entry stays relative and resolves against the working
            // directory instead.
            if(useDir && !file.isAbsolute())
            {
                file = new File(Prefs.getPropertyDirectory(), file.getPath());
            }

            // Existence is checked after resolving, so a relative entry is tested inside the
            // property directory.
            if(mustExist && !file.exists())
            {
                continue;
            }

            // Weed out duplicates:
            if(!result.contains(file))
            {
                // The first occurrence wins and order is kept; File.equals compares path strings,
                // so "a" and "./a" both stay.
                result.add(file);
            }
        }
        return result;
    }

    /**
     * <p>
     * Saves a list of {@link File} objects into a preference of name <code>prefName</code>.
     * </p>
     * @param fileList a list of {@link File}s - each of which will be stored in the 
     * same order in the list as they appear in <code>fileList</code>
     * 
     * @see #writeFileListUsingPrefDir(String, List)
     */
    public static void writeFileList(final String prefName, final List<File> fileList)
    {
        writeFileList(prefName, fileList, false);
    }

    /**
     * <p>
     * Stores a list of {@link File}(s) under the preference of name <code>prefName</code>.
     * </p>
     * <p>
     * This method makes a special concession for paths constructed from 
     * {@link File#File(File, String)} where the <code>parent</code> argument of {@link File} is
     * the property directory - as returned by {@link Prefs#getPropertyDirectory()}.
     * </p>
     * <p>
     * When saving files, the root directory will be removed from the file path before saving each filename.
     * That is, <code>new File(File.separator + "root_directory" + filename).getPath()</code> (where
     * <code>root_directory</code> is the return value of {@link Prefs#getPropertyDirectory()}) 
     * will only be stored as <code>filename</code>.
     * </p>
     * 
     * @throws IllegalArgumentException if a path is encountered with no parent
     */
    public static void writeFileListUsingPrefDir(final String prefName, final List<File> fileList)
    throws IllegalArgumentException
    {
        writeFileList(prefName, fileList, true);
    }

    private static void writeFileList(final String prefName, 
                                      final List<File> fileList, 
                                      final boolean useDir)
    {
        String pathString = "";

        for (final Iterator<File> it = fileList.iterator(); it.hasNext(); )
        {
            final File file = it.next();
            String filepath = file.getPath();

            if(useDir)
            {
                // A bare name such as "notes.txt" has no parent and throws here; nothing is
                // written, because the preference is set only after the loop.
                if(file.getParent() == null)
                {
                    throw new IllegalArgumentException("A path was stored with no parent: " + file.getPath());
                }
                
                // Only files directly in the property directory, with the parent spelled exactly
                // as returned, are stored by name; files in its subdirectories keep their full
                // path.
                if(file.getParent().equals(Prefs.getPropertyDirectory()))
                {
                    // This bare name reads back correctly only through readFileListUsingPrefDir.
                    filepath = file.getName();
                }
            }

            pathString += filepath;

            // The separator goes only between entries, so an empty list stores "".
            if (it.hasNext())
            {
                pathString += (File.pathSeparator);
            }
        }
        Prefs.setStringPref(prefName, pathString);
    }
    
}
