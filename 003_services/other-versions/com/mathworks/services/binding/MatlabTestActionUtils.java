package com.mathworks.services.binding;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.VariableIcon;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyBindingSet;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.mwswing.binding.TestActionUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Test helpers for standard editor actions. Each check verifies the action's properties for the
 * given key binding sets. When an action map or input map is supplied, it also checks that the
 * action is registered and its keystrokes are bound. A null map skips that part.
 */
public class MatlabTestActionUtils {
  /**
   * Set groupings passed as keyBindingSets. They are wrapped unmodifiable, so one test cannot
   * change what another sees.
   */
  public static final Collection<KeyBindingSet> EMACS =
      Collections.unmodifiableCollection(Arrays.asList(DefaultKeyBindingSet.EMACS));
  public static final Collection<KeyBindingSet> WINDOWS =
      Collections.unmodifiableCollection(Arrays.asList(DefaultKeyBindingSet.WINDOWS));
  public static final Collection<KeyBindingSet> MAC =
      Collections.unmodifiableCollection(Arrays.asList(DefaultKeyBindingSet.MAC));
  public static final Collection<KeyBindingSet> WINDOWS_AND_MAC =
      Collections.unmodifiableCollection(Arrays.asList(DefaultKeyBindingSet.WINDOWS,
                                                       DefaultKeyBindingSet.MAC));
  public static final Collection<KeyBindingSet> WINDOWS_AND_EMACS =
      Collections.unmodifiableCollection(Arrays.asList(DefaultKeyBindingSet.WINDOWS,
                                                       DefaultKeyBindingSet.EMACS));
  public static final Collection<KeyBindingSet> ALL_SETS =
      Collections.unmodifiableCollection(Arrays.asList(DefaultKeyBindingSet.WINDOWS,
                                                       DefaultKeyBindingSet.EMACS,
                                                       DefaultKeyBindingSet.MAC));

  /**
   * Static helpers only, so this class is never instantiated.
   */
  private MatlabTestActionUtils() {
      super();
  }

  // ------------------------------------------------------------------------------------------
  // Copy action
  // ------------------------------------------------------------------------------------------

  /**
   * checks that the copy action is correctly defined and it is in the action and input maps
   * @param action
   * @param helpTopic
   * @param actionMap
   * @param inputMap
   */
  public static void testCopyAction(MJAbstractAction action, 
                                    String helpTopic, 
                                    ActionMap actionMap, 
                                    InputMap inputMap) {
      // The action must be registered under both the clipboard key and the short key. Only the
      // clipboard key is checked in the input map.
      final String actionKey = "copy-to-clipboard";
      checkActionMapEntry(action, actionMap, actionKey);
      checkActionMapEntry(action, actionMap, "copy");
      
      // One keystroke list covers both Windows and Mac because both sets use
      // KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK.
      doCopyActionTest(WINDOWS_AND_MAC,
                       new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('C', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                       inputMap, actionKey, action, helpTopic);
      doCopyActionTest(EMACS,
                       new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('W', InputEvent.ALT_MASK)}),
                       inputMap, actionKey, action, helpTopic);
      
      // check additional keybindings
      if (inputMap != null) {
        // Meta-W is an additional Emacs binding for copy, alongside Alt-W.
        final KeyStroke[] old = {KeyStroke.getKeyStroke('W', InputEvent.META_MASK)};
        TestActionUtils.checkInputMap(EMACS, MatlabKeyBindings.getManager(), inputMap, actionKey, old);
        
        // The Windows set must also bind the menu shortcut plus Insert.
        final KeyStroke[] oldJavaOnly = {KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)};
        TestActionUtils.checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, actionKey, oldJavaOnly);
      }
  }
  
  /**
   * checks that the copy action is correctly defined and it is in the action and input maps
   * @param keyBindingSets the key binding sets where the copy action should be defined
   * @param keyStrokes the keystrokes that should be associated with the action
   * @param inputMap the input map where the action is defined
   * @param inputMapKey the key under which the copy action is defined
   * @param action the actual action which should be tested
   * @param helpTopic the help topic of the action to test
   */
  private static void doCopyActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, InputMap inputMap, String inputMapKey, MJAbstractAction action, String helpTopic) {
      // Copy expects name and description "Copy", mnemonic 'C' and the common copy icon.
      checkInputMapAndActionProperties(inputMap, 
                                       inputMapKey,
                                       keyBindingSets, 
                                       action, 
                                       "Copy",
                                       "Copy", 
                                       'C', 
                                       keyStrokes, 
                                       helpTopic, 
                                       CommonIcon.COPY.getIcon());

  }

  // ------------------------------------------------------------------------------------------
  // Cut action
  // ------------------------------------------------------------------------------------------

  /**
   * checks that the cut action is correctly defined and it is in the action and input maps
   * @param action
   * @param helpTopic
   * @param actionMap
   * @param inputMap
   */
  public static void testCutAction(MJAbstractAction action, 
                                   String helpTopic, 
                                   ActionMap actionMap, 
                                   InputMap inputMap) {
      final String actionKey = "cut-to-clipboard";
      checkActionMapEntry(action, actionMap, actionKey);
      checkActionMapEntry(action, actionMap, "cut");
      
      doCutActionTest(WINDOWS_AND_MAC,
                      new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('X', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                      inputMap, actionKey, action, helpTopic);
      // Emacs cut is Ctrl-W, distinct from copy's Alt-W.
      doCutActionTest(EMACS,
                      new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('W', InputEvent.CTRL_MASK)}),
                      inputMap, actionKey, action, helpTopic);
      
      // check additional keybindings
      if (inputMap != null) {
        // The Windows set must also bind Shift-Delete to cut.
        final KeyStroke[] oldJavaOnly = {KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,InputEvent.SHIFT_MASK)};
        TestActionUtils.checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, actionKey, oldJavaOnly);
      }
  }
  
  /**
   * checks that the cut action is correctly defined and it is in the action and input maps
   * @param keyBindingSets the key binding sets where the cut action should be defined
   * @param keyStrokes the keystrokes that should be associated with the action
   * @param inputMap the input map where the action is defined
   * @param inputMapKey the key under which the cut action is defined
   * @param action the actual action which should be tested
   * @param helpTopic the help topic of the action to test
   */
  private static void doCutActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, InputMap inputMap, String inputMapKey, MJAbstractAction action, String helpTopic) {
      // The expected mnemonic for cut is 'T'.
      checkInputMapAndActionProperties(inputMap, 
                                       inputMapKey,
                                       keyBindingSets, 
                                       action, 
                                       "Cut",
                                       "Cut", 
                                       'T', 
                                       keyStrokes, 
                                       helpTopic, 
                                       CommonIcon.CUT.getIcon());

  }

  // ------------------------------------------------------------------------------------------
  // Paste action
  // ------------------------------------------------------------------------------------------

  /**
   * checks that the paste action is correctly defined and it is in the action and input maps
   * @param action
   * @param helpTopic
   * @param actionMap
   * @param inputMap
   */
  public static void testPasteAction(MJAbstractAction action, 
                                     String helpTopic, 
                                     ActionMap actionMap, 
                                     InputMap inputMap) {
      final String actionKey = "paste-from-clipboard";
      checkActionMapEntry(action, actionMap, actionKey);
      checkActionMapEntry(action, actionMap, "paste");
      
      doPasteActionTest(WINDOWS_AND_MAC,
                        new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('V', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                        inputMap, actionKey, action, helpTopic);
      // Emacs paste is Ctrl-Y.
      doPasteActionTest(EMACS,
                        new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('Y', InputEvent.CTRL_MASK)}),
                        inputMap, actionKey, action, helpTopic);
      
      // check additional keybindings
      if (inputMap != null) {
        // The Windows set must also bind Shift-Insert to paste.
        final KeyStroke[] oldJavaOnly = {KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,InputEvent.SHIFT_MASK)};
        TestActionUtils.checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, actionKey, oldJavaOnly);
      }
  }
  
  /**
   * checks that the paste action is correctly defined and it is in the action and input maps
   * @param keyBindingSets the key binding sets where the paste action should be defined
   * @param keyStrokes the keystrokes that should be associated with the action
   * @param inputMap the input map where the action is defined
   * @param inputMapKey the key under which the paste action is defined
   * @param action the actual action which should be tested
   * @param helpTopic the help topic of the action to test
   */
  private static void doPasteActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, InputMap inputMap, String inputMapKey, MJAbstractAction action, String helpTopic) {
      checkInputMapAndActionProperties(inputMap, 
                                       inputMapKey, 
                                       keyBindingSets, 
                                       action, 
                                       "Paste",
                                       "Paste", 
                                       'P', 
                                       keyStrokes, 
                                       helpTopic, 
                                       CommonIcon.PASTE.getIcon());
  }
  
  // ------------------------------------------------------------------------------------------
  // Delete action
  // ------------------------------------------------------------------------------------------

  /**
   * checks that the delete action is correctly defined
   * @param action the delete action which should be defined
   * @param actionMap the action map where the action should be defined
   * @param inputMap the input map where the action should be associated with a key
   */
  public static void testDeleteAction(MJAbstractAction action, 
                                      ActionMap actionMap, 
                                      InputMap inputMap) {
      // Short form: name "Delete Selection", description "Delete", mnemonic 'D', no icon, and the
      // help topic equal to the action key "delete-next".
      testDeleteAction( "Delete Selection",
                        "Delete", 
                        'D',
                        null,
                        "delete-next", 
                        action, 
                        actionMap,
                        inputMap);
    }
    
  /**
   * checks that the delete action is correctly defined
   * @param name the name of the action
   * @param description the description
   * @param mnemonic the mnemonic
   * @param icon the icon
   * @param helpTopic the help topic
   * @param action the action which should be defined
   * @param actionMap the action map where the action should be defined
   * @param inputMap the input map where the action should be associated with a key
   */
  public static void testDeleteAction(String name, final String description, char mnemonic, Icon icon,
      String helpTopic, final MJAbstractAction action, ActionMap actionMap, final InputMap inputMap) {
    final String actionKey = "delete-next";
    // Only "delete-next" is checked in the action map. Unlike copy, cut and paste, there is no
    // second key.
    checkActionMapEntry(action, actionMap, actionKey);

    // Delete Selection
    final Collection<KeyBindingSet> keyBindingSets = PlatformInfo.isMacintosh() ? ALL_SETS : WINDOWS_AND_EMACS;
    // On a Mac host, plain Delete is expected in all three sets. Elsewhere, the Mac set is not
    // checked for it at all.
    checkInputMapAndActionProperties(inputMap, actionKey, keyBindingSets, action, name, description, mnemonic,
                                     new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)}),
                                     helpTopic, icon);
    // EMACS Delete Selection
    if (inputMap != null) {      
      // Ctrl-D is checked in Emacs, and in the Mac set only on a Mac host.
      final KeyStroke[] keyStrokes = {KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK)};
      TestActionUtils.checkInputMap(EMACS, MatlabKeyBindings.getManager(), inputMap, actionKey, keyStrokes);
      if (PlatformInfo.isMacintosh()){
        TestActionUtils.checkInputMap(MAC, MatlabKeyBindings.getManager(), inputMap, actionKey, keyStrokes);  
      }      
    }
  }


  // ------------------------------------------------------------------------------------------
  // Find action
  // -----------------------------------------------------------------------------------------

  /**
   * checks that the find action is correctly defined
   * @param action
   */
  public static void testFindAction(MJAbstractAction action) throws Exception {
      // Short form: help topic "find-and-replace" and null maps, so only the action's properties
      // are checked.
      testFindAction(action, "find-and-replace", null, null);
  }

  /**
   * checks that the find action is correctly defined and it is in the action and input maps
   * @param action
   * @param helpTopic
   * @param actionMap
   * @param inputMap
   */
  public static void testFindAction(MJAbstractAction action, 
                                    String helpTopic, 
                                    ActionMap actionMap, 
                                    InputMap inputMap) {
      final String  actionKey = "find-and-replace";
      checkActionMapEntry(action, actionMap, actionKey);
      doFindActionTest(WINDOWS_AND_MAC,
                       new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('F', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                       inputMap,actionKey,action,helpTopic);
      // Emacs find is Ctrl-H.
      doFindActionTest(EMACS,
                       new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('H', InputEvent.CTRL_MASK)}),
                       inputMap,actionKey,action,helpTopic);
      
       // check additional keybindings
       if (inputMap != null) {
         // The Windows set must also bind the menu shortcut plus H.
         final KeyStroke[] oldJavaOnly = {KeyStroke.getKeyStroke('H',KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)};
         TestActionUtils.checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, actionKey, oldJavaOnly);
       }
    }
    
  /**
   * checks that the find action is correctly defined and it is in the action and input maps
   * @param keyBindingSets the key binding sets where the find action should be defined
   * @param keyStrokes the keystrokes that should be associated with the action
   * @param inputMap the input map where the action is defined
   * @param inputMapKey the key under which the find action is defined
   * @param action the actual action which should be tested
   * @param helpTopic the help topic of the action to test
   */
  private static void doFindActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, InputMap inputMap, String inputMapKey, MJAbstractAction action, String helpTopic) {
    
      // Find expects name "Find...", description "Find text" and mnemonic 'F'.
      checkInputMapAndActionProperties(inputMap, 
                                       inputMapKey,
                                       keyBindingSets, 
                                       action, 
                                       "Find...",
                                       "Find text", 
                                       'F',
                                       keyStrokes, 
                                       helpTopic, 
                                       CommonIcon.FIND.getIcon());
  }


  // -------------------------------------------------------------------------
  // Print action
  // -------------------------------------------------------------------------

  public static void testPrintAction(MJAbstractAction action) {
      // Short form: help topic "print" and null maps, so only the action's properties are checked.
      testPrintAction(action, "print", null, null);
  }

  public static void testPrintAction(MJAbstractAction action, 
                                     String helpTopic, 
                                     ActionMap actionMap, 
                                     InputMap inputMap) {
      final String actionKey = "print";
      checkActionMapEntry(action, actionMap, actionKey);
      doTestPrintAction(WINDOWS_AND_MAC,
                        new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('P', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                        inputMap, actionKey, action, helpTopic);
      // A null keystroke list is passed through. The Emacs input map is not checked, and
      // checkActionProperties receives null for Emacs.
      doTestPrintAction(EMACS, null, inputMap, actionKey, action, helpTopic);
  }
  
  private static void doTestPrintAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, InputMap inputMap, String inputMapKey, MJAbstractAction action, String helpTopic ) {
      
      checkInputMapAndActionProperties(inputMap, 
                                       inputMapKey, 
                                       keyBindingSets, 
                                       action, 
                                       "Print...", 
                                       "Print", 
                                       'P', 
                                       keyStrokes, 
                                       helpTopic, 
                                       CommonIcon.PRINT.getIcon());
    }


    // -------------------------------------------------------------------------
    // Print Selection action
    // -------------------------------------------------------------------------

    public static void testPrintSelectionAction(MJAbstractAction action, String helpTopic) {
      // A null component means only the action's properties are checked.
      testPrintSelectionAction(action, helpTopic, null);
    }

    /**
     * Only the Mac set gets a print-selection shortcut, Alt plus the menu shortcut plus P. The
     * masks are added, which equals OR only while they share no bit.
     */
    public static void testPrintSelectionAction(MJAbstractAction action, String helpTopic, JComponent component) {
        doTestPrintSelection(WINDOWS_AND_EMACS, null, action, helpTopic, component); 
        doTestPrintSelection(MAC,
                             new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('P', InputEvent.ALT_MASK + KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                             action, helpTopic, component);
    }
    
    private static void doTestPrintSelection(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, MJAbstractAction action, String helpTopic, JComponent component) {
        TestActionUtils.checkActionProperties( keyBindingSets,
                                               MatlabKeyBindings.getManager(),
                                               action, 
                                               "Print Selection...", 
                                               "Print selection", 
                                               'T',
                                               keyStrokes,
                                               helpTopic,
                                               null);
      // Map checks run only when a component and keystrokes are both given, so for Windows and
      // Emacs the registration is never checked here. These asserts do nothing unless assertions
      // are enabled, unlike checkActionMapEntry, which always throws.
      if (component != null && keyStrokes != null) {
          String actionKey = "print-selection";
          assert action.equals(component.getActionMap().get(actionKey)) : actionKey + " is not in action map";
          TestActionUtils.checkInputMap(keyBindingSets, MatlabKeyBindings.getManager(), component.getInputMap(), actionKey, keyStrokes.toKeyStrokeArray());
      }
    }

   
  
  // -------------------------------------------------------------------------
  // Page Setup action
  // -------------------------------------------------------------------------
  public static void testPageSetupAction(MJAbstractAction action, String helpTopic) {
      testPageSetupAction(action, helpTopic, null);
  }

  public static void testPageSetupAction(MJAbstractAction action, String helpTopic, JComponent component) {
      doTestPageSetup(WINDOWS_AND_EMACS, null, action, helpTopic, component);
      // Only the Mac set gets a page setup shortcut, Shift plus the menu shortcut plus P.
      doTestPageSetup(MAC,
                      new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('P', InputEvent.SHIFT_MASK + KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                      action, helpTopic,component);  
  }

  private static void doTestPageSetup(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, MJAbstractAction action, String helpTopic, JComponent component) {
      TestActionUtils.checkActionProperties( keyBindingSets, 
                                             MatlabKeyBindings.getManager(),
                                             action,
                                             "Page Setup...", 
                                             "Page setup", 
                                             'G',
                                             keyStrokes,
                                             helpTopic, 
                                             null);
      // Same rule as print selection: no keystrokes means no map check, and the assert runs only
      // with assertions enabled.
      if (component != null && keyStrokes != null) {
          String actionKey = "show-page-setup";
          assert action.equals(component.getActionMap().get(actionKey)) : actionKey + " is not in action map";
          TestActionUtils.checkInputMap(keyBindingSets, MatlabKeyBindings.getManager(), component.getInputMap(), actionKey, keyStrokes.toKeyStrokeArray());
      }
  }

    
    
    // -------------------------------------------------------------------------
    // Select All action
    // -------------------------------------------------------------------------

    public static void testSelectAllAction(MJAbstractAction action, String helpTopic, ActionMap actionMap, InputMap inputMap) {
        final String actionKey = "select-all";
        // Select all must be registered under both "select-all" and "selectAll".
        checkActionMapEntry(action, actionMap, actionKey);
        checkActionMapEntry(action, actionMap, "selectAll");
        
        // Select All
        doTestSelectAllAction(WINDOWS_AND_MAC,
                              new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('A', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                              inputMap, actionKey, action, helpTopic);
         
        // EMACS Select All: ctrl-X followed by h
        doTestSelectAllAction(EMACS,
                              new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK),
                                                                 KeyStroke.getKeyStroke(KeyEvent.VK_H, 0)}),
                              inputMap, actionKey, action, helpTopic);
    }
    
    private static void doTestSelectAllAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, InputMap inputMap, String inputMapKey, MJAbstractAction action, String helpTopic ) {
        
        // Select all expects no icon.
        checkInputMapAndActionProperties( inputMap,
                                          inputMapKey,
                                          keyBindingSets,
                                          action, 
                                          "Select All",
                                          "Select All", 
                                          'S',
                                          keyStrokes, 
                                          helpTopic,
                                          null);
    }


    // -------------------------------------------------------------------------
    // Open Selection action
    // -------------------------------------------------------------------------

    public static void testOpenSelectionAction(MJAbstractAction action, String helpTopic, ActionMap actionMap, InputMap inputMap, Icon icon) {
        final String actionKey = "open-selection";
        checkActionMapEntry(action, actionMap, actionKey);
        
        // Open Selection
        doTestOpenSelectionAction(WINDOWS,
                                  new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                                  icon, inputMap, actionKey, action, helpTopic);
        doTestOpenSelectionAction(MAC,
                                  new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK + InputEvent.SHIFT_MASK)}),
                                  icon, inputMap, actionKey, action, helpTopic);
         
        // EMACS Open Selection
        doTestOpenSelectionAction(EMACS,
                                  new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0)}),
                                  icon, inputMap, actionKey, action, helpTopic);
    }
    
    private static void doTestOpenSelectionAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, Icon icon, InputMap inputMap, String inputMapKey, MJAbstractAction action, String helpTopic ) {
        checkInputMapAndActionProperties( inputMap, 
                                          inputMapKey, 
                                          keyBindingSets, 
                                          action, 
                                          "Open Selection", 
                                          "Open selection", 
                                          '\0', 
                                          keyStrokes, 
                                          helpTopic, 
                                          icon);
    }


    // -------------------------------------------------------------------------
    // Help on Selection action
    // -------------------------------------------------------------------------

    public static void testHelpOnSelectionAction(MJAbstractAction action, ActionMap actionMap, InputMap inputMap, String helpTopic) {
        final String actionKey = "help-on-selection";
        checkActionMapEntry(action, actionMap, actionKey);
        // F1 in all three sets, with the help topic supplied by the caller.
        checkInputMapAndActionProperties(inputMap, 
                                         actionKey, 
                                         ALL_SETS, 
                                         action, 
                                         "Help on Selection",
                                         "Help on Selection", 
                                         '\0', 
                                         new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)}), 
                                         helpTopic, 
                                         null);
    }

    // -------------------------------------------------------------------------
    // EvaluateSelection action
    // -------------------------------------------------------------------------

    public static void testEvaluateSelectionAction(MJAbstractAction action, ActionMap actionMap, InputMap inputMap) {
        final String actionKey = "evaluate-selection";
        checkActionMapEntry(action, actionMap, actionKey);
        
        // Evaluate Selection
        doTestEvaluateSelectionAction(WINDOWS_AND_EMACS,
                                      new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0)}),
                                      inputMap, actionKey, action);
        doTestEvaluateSelectionAction(MAC,
                                      new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.SHIFT_MASK)}),
                                      inputMap, actionKey, action);
    }
    
    private static void doTestEvaluateSelectionAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, InputMap inputMap, String inputMapKey, MJAbstractAction action) {
        // The help topic is fixed to "evaluate-selection", the same string as the action key.
        checkInputMapAndActionProperties( inputMap, 
                                          inputMapKey, 
                                          keyBindingSets, 
                                          action, 
                                          "Evaluate Selection", 
                                          "Evaluate Selection", 
                                          'E', 
                                          keyStrokes, 
                                          "evaluate-selection", 
                                          null);
    }


    // -----------------------------------------------------------------------------------
    // New action
    // -----------------------------------------------------------------------------------
    
    public static void testNewAction( MJAbstractAction action, 
                                      String name, 
                                      String description, 
                                      char mnemonic, 
                                      String helpTopic,
                                      ActionMap actionMap, 
                                      InputMap inputMap) {

        // New
        final String actionKey = "new-mfile";
        // Name, description and mnemonic come from the caller; the action key is fixed to
        // "new-mfile".
        checkActionMapEntry(action, actionMap, actionKey);
        
        checkInputMapAndActionProperties(inputMap, 
                                         actionKey,
                                         WINDOWS_AND_MAC, 
                                         action, 
                                         name, 
                                         description,
                                         mnemonic, 
                                         new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('N', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}), 
                                         helpTopic, 
                                         CommonIcon.NEW.getIcon());

        // Emacs has no New shortcut, so its input map is not checked. Its properties are still
        // checked with a null keystroke list.
        checkInputMapAndActionProperties(inputMap, 
                                         actionKey,
                                         EMACS, 
                                         action, 
                                         name, 
                                         description,
                                         mnemonic, 
                                         null, 
                                         helpTopic, 
                                         CommonIcon.NEW.getIcon());
    }


    // --------------------------------------------------------------------------------------
    // Open action
    // --------------------------------------------------------------------------------------

    public static void testOpenAction(MJAbstractAction action, String description, String helpTopic) {
        // Open
        doTestOpenAction( WINDOWS_AND_MAC, 
                          new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('O', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                          action, 
                          description, 
                          helpTopic);

        // ctrl-X followed by ctrl-F
        doTestOpenAction( EMACS, 
                          new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK),
                                                             KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK)}),
                          action, 
                          description, 
                          helpTopic);

    }
    
    private static void doTestOpenAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, MJAbstractAction action, String description, String helpTopic ) {
        // Only the description comes from the caller; name "Open..." and mnemonic 'O' are fixed.
        TestActionUtils.checkActionProperties( keyBindingSets, 
                                               MatlabKeyBindings.getManager(),
                                               action, 
                                               "Open...", 
                                               description, 
                                               'O', 
                                               keyStrokes, 
                                               helpTopic, 
                                               CommonIcon.OPEN.getIcon());
    }


    // --------------------------------------------------------------------------------------
    // Redo action
    // --------------------------------------------------------------------------------------
    
    /**
     * checks that the redo action is correctly defined and it is in the action and input maps
     * @param action
     * @param helpTopic
     * @param actionMap
     * @param inputMap
     */
    public static void testRedoAction(MJAbstractAction action, 
                                    String helpTopic, 
                                    ActionMap actionMap, 
                                    InputMap inputMap) {
        final String actionKey = "redo";
        checkActionMapEntry(action, actionMap, actionKey);
        
        // Windows redo is the menu shortcut plus Y. Mac and Emacs both use Shift plus the menu
        // shortcut plus Z.
        doTestRedoAction(WINDOWS,
                         new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('Y', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                         inputMap, actionKey, action, helpTopic);
        doTestRedoAction(MAC,
                         new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('Z', InputEvent.SHIFT_MASK + KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                         inputMap, actionKey, action, helpTopic);
        doTestRedoAction(EMACS,
                         new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('Z', InputEvent.SHIFT_MASK + KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                         inputMap, actionKey, action, helpTopic);
        
         // check additional keybindings
        if (inputMap != null) {
            // The Windows set must also accept Shift plus the menu shortcut plus Z, and
            // Shift-Alt-Backspace.
            final KeyStroke[] oldJavaOnly = { KeyStroke.getKeyStroke('Z', InputEvent.SHIFT_MASK + KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)};
            TestActionUtils.checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, actionKey, oldJavaOnly);
            final KeyStroke[] oldBackSpace = { KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.SHIFT_MASK + InputEvent.ALT_MASK)};
            TestActionUtils.checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, actionKey, oldBackSpace);
        }
    }
  
    /**
     * checks that the redo action is correctly defined and it is in the action and input maps
     * @param keyBindingSets the key binding sets where the redo action should be defined
     * @param keyStrokes the keystrokes that should be associated with the action
     * @param inputMap the input map where the action is defined
     * @param inputMapKey the key under which the redo action is defined
     * @param action the actual action which should be tested
     * @param helpTopic the help topic of the action to test
     */
  private static void doTestRedoAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, InputMap inputMap, String inputMapKey, MJAbstractAction action, String helpTopic) {
      checkInputMapAndActionProperties(inputMap, 
                                       inputMapKey,
                                       keyBindingSets, 
                                       action, 
                                       "Redo",
                                       "Redo", 
                                       'R', 
                                       keyStrokes, 
                                       helpTopic, 
                                       CommonIcon.REDO.getIcon());
  }

    // --------------------------------------------------------------------------------------
    // Undo action
    // --------------------------------------------------------------------------------------
    
    /**
     * checks that the undo action is correctly defined and it is in the action and input maps
     * @param action
     * @param helpTopic
     * @param actionMap
     * @param inputMap
     */
    public static void testUndoAction(MJAbstractAction action, 
                                    String helpTopic, 
                                    ActionMap actionMap, 
                                    InputMap inputMap) {
        final String actionKey = "undo";
        checkActionMapEntry(action, actionMap, actionKey);
        
        doUndoActionTest(WINDOWS_AND_MAC,
                         new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('Z', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                         inputMap, actionKey, action, helpTopic);
        // Emacs undo is Shift-Ctrl-Minus. Ctrl-Underscore and Ctrl-X followed by U are checked as
        // extra Emacs bindings.
        doUndoActionTest(EMACS,
                         new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.SHIFT_MASK + InputEvent.CTRL_MASK)}),
                         inputMap, actionKey, action, helpTopic);
        
         // check additional keybindings
        if (inputMap != null) {
            // The Windows set must also accept Alt-Backspace for undo.
            final KeyStroke[] oldJavaOnly = { KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.ALT_MASK) };
            TestActionUtils.checkInputMap(WINDOWS, MatlabKeyBindings.getManager(), inputMap, actionKey, oldJavaOnly);
            
            final KeyStroke[] oldEmacsOnly = { KeyStroke.getKeyStroke(KeyEvent.VK_UNDERSCORE,InputEvent.CTRL_MASK)};
            TestActionUtils.checkInputMap(EMACS, MatlabKeyBindings.getManager(), inputMap, actionKey, oldEmacsOnly);
            
            // ctrl-X followed by u
            final KeyStroke[] emacsShortcut = { KeyStroke.getKeyStroke(KeyEvent.VK_X,InputEvent.CTRL_MASK),
                                                KeyStroke.getKeyStroke(KeyEvent.VK_U,0)};
            
            TestActionUtils.checkInputMap(EMACS, MatlabKeyBindings.getManager(), inputMap, actionKey, emacsShortcut);
        }
    }
  
    /**
     * checks that the undo action is correctly defined and it is in the action and input maps
     * @param keyBindingSets the key binding sets where the undo action should be defined
     * @param keyStrokes the keystrokes that should be associated with the action
     * @param inputMap the input map where the action is defined
     * @param inputMapKey the key under which the undo action is defined
     * @param action the actual action which should be tested
     * @param helpTopic the help topic of the action to test
     */
  private static void doUndoActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, InputMap inputMap, String inputMapKey, MJAbstractAction action, String helpTopic) {
      checkInputMapAndActionProperties(inputMap, 
                                       inputMapKey,
                                       keyBindingSets, 
                                       action, 
                                       "Undo",
                                       "Undo", 
                                       'U', 
                                       keyStrokes, 
                                       helpTopic, 
                                       CommonIcon.UNDO.getIcon());
  }
  // --------------------------------------------------------------------------------------
  // Save action
  // --------------------------------------------------------------------------------------
  
  /**
   * checks that the save action is correctly defined
   * @param action
   * @param helpTopic
   */
  public static void testSaveAction(MJAbstractAction action, String helpTopic) {
      // Short form: the common save icon, no component, so no map checks, and the action key
      // "save".
      testSaveAction(action, helpTopic, CommonIcon.SAVE.getIcon(), null, "save");
  }
  
  public static void testSaveAction(MJAbstractAction action, 
                                    String helpTopic, 
                                    Icon icon, 
                                    JComponent component, 
                                    String actionKey) {
      // Both maps come from the component, so a null component skips every map check. The action
      // key is a parameter, so callers with other keys can reuse this.
      final InputMap inputMap = component == null ? null : component.getInputMap();
      if (component != null) {
          checkActionMapEntry(action, component.getActionMap(), actionKey);
      }
     
      // Windows and Mac key bindings
      doSaveActionTest(WINDOWS_AND_MAC,
                       new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('S', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                       inputMap, actionKey, action, helpTopic, icon);
      // Emacs key bindings: ctrl-X followed by ctrl-S
      doSaveActionTest(EMACS,
                       new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_X,InputEvent.CTRL_MASK),
                                                          KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK)}),
                       inputMap, actionKey, action, helpTopic, icon);
  }

  /**
   * checks that the save action is correctly defined and it is in the action and input maps
   * @param keyBindingSets the key binding sets where the save action should be defined
   * @param keyStrokes the keystrokes that should be associated with the action
   * @param inputMap the input map where the action is defined
   * @param inputMapKey the key under which the save action is defined
   * @param action the actual action which should be tested
   * @param helpTopic the help topic of the action to test
   */
  private static void doSaveActionTest(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, InputMap inputMap, String inputMapKey, MJAbstractAction action, String helpTopic ,Icon icon) {
      checkInputMapAndActionProperties(inputMap, 
                                       inputMapKey,
                                       keyBindingSets, 
                                       action, 
                                       "Save",
                                       "Save", 
                                       'S', 
                                       keyStrokes, 
                                       helpTopic, 
                                       icon);
  }
  
  public static void testSaveAsAction( MJAbstractAction action, 
                                      String helpTopic, 
                                      JComponent component) {
      // Windows has no Save As shortcut. Emacs uses Ctrl-X then Ctrl-W, and Mac uses Shift plus
      // the menu shortcut plus S.
      doTestSaveAsAction(WINDOWS, null, action, helpTopic, component);
      doTestSaveAsAction(EMACS,
                         new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK),
                                                            KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK)}),
                         action, helpTopic, component);
      doTestSaveAsAction(MAC,
                         new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('S', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK + InputEvent.SHIFT_MASK)}),
                         action, helpTopic, component);
  }

  private static void doTestSaveAsAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, MJAbstractAction action, String helpTopic, JComponent component) {
    
      TestActionUtils.checkActionProperties( keyBindingSets, 
                                             MatlabKeyBindings.getManager(),
                                             action, 
                                             "Save As...", 
                                             "Save as", 
                                             'A', 
                                             keyStrokes, 
                                             helpTopic, 
                                             CommonIcon.SAVE_AS.getIcon());
      
      // With a component, the action map is always asserted. The input map is checked only when
      // keystrokes exist.
      if (component != null) {
          String actionKey = "save-as";
          assert action.equals(component.getActionMap().get(actionKey)) : actionKey + "  is not in action map";
          if (keyStrokes != null) {
              TestActionUtils.checkInputMap(keyBindingSets, MatlabKeyBindings.getManager(), component.getInputMap(), actionKey, keyStrokes.toKeyStrokeArray());
          }
      }
  }
  
  /**
   * Save workspace expects the same keystrokes as Save, under the key "save-workspace". The
   * description is fixed to "Save"; name and mnemonic come from the caller.
   */
  public static void testSaveWorkspaceAsAction(MJAbstractAction action, String name, char mnemonic, String helpTopic, JComponent component) {
    final InputMap inputMap = component == null ? null : component.getInputMap();
    final String inputMapKey = "save-workspace";
    if (component != null) {
      checkActionMapEntry(action, component.getActionMap(), inputMapKey);
    }
    // Windows and Mac key bindings
    final KeyStrokeList keyStrokes = new KeyStrokeList(new KeyStroke[] { KeyStroke.getKeyStroke('S', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)});
    testSaveWorkspaceAction(WINDOWS_AND_MAC, action, keyStrokes, name, mnemonic, helpTopic, inputMap, inputMapKey);
    // Emacs key bindings
    final KeyStrokeList keyStrokesTS = new KeyStrokeList(new KeyStroke[] { KeyStroke.getKeyStroke(KeyEvent.VK_X,InputEvent.CTRL_MASK),
                                                                                     KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK)});
    testSaveWorkspaceAction(EMACS, action, keyStrokesTS, name, mnemonic, helpTopic, inputMap, inputMapKey);
  }
  
  private static void testSaveWorkspaceAction(Collection<KeyBindingSet> keyBindingSets, MJAbstractAction action, KeyStrokeList keyStrokes, String name, char mnemonic, String helpTopic, InputMap inputMap, String inputMapKey) {
    checkInputMapAndActionProperties(inputMap,
                                     inputMapKey,
                                     keyBindingSets,
                                     action,
                                     name,
                                     "Save",
                                     mnemonic,
                                     keyStrokes, 
                                     helpTopic, 
                                     VariableIcon.SAVE_WORKSPACE.getIcon());

  }
   

  // -----------------------------------------------------------------------------------
  // Help action
  // -----------------------------------------------------------------------------------

  public static void testProductHelpActionNonMac( MJAbstractAction action,
                                                 String helpTopic, KeyStrokeList keyStrokes ) {
    // The non-Mac keystrokes are supplied by the caller and go unchanged to checkActionProperties.
    doTestProductHelpAction(WINDOWS_AND_EMACS, action, helpTopic, keyStrokes);
  }
  
  public static void testProductHelpActionMac( MJAbstractAction action,
                                                 String helpTopic ) {
  // The Mac shortcut is Ctrl plus slash, using CTRL_MASK rather than the menu shortcut mask.
  doTestProductHelpAction(MAC, action, helpTopic, new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_SLASH,InputEvent.CTRL_MASK)}));
  }
  
  private static void doTestProductHelpAction(Collection<KeyBindingSet> keyBindingSets, MJAbstractAction action, String helpTopic, KeyStrokeList keyStrokes) {
      TestActionUtils.checkActionProperties( keyBindingSets,
                                             MatlabKeyBindings.getManager(),
                                             action, 
                                             "Product Help",
                                             "Help", 
                                             'H',
                                             keyStrokes, 
                                             helpTopic,
                                             CommonIcon.HELP.getIcon()); 
  }
  
  // -----------------------------------------------------------------------------------
  // Refresh action
  // -----------------------------------------------------------------------------------
    
  public static void testRefreshAction(MJAbstractAction action, MInputMap inputMap, String helpTopic) {
      // Short form: the common refresh icon and mnemonic 'R'.
      testRefreshAction(action, inputMap, helpTopic, CommonIcon.REFRESH.getIcon(), 'R');
  }
    
  public static void testRefreshAction(MJAbstractAction action, MInputMap inputMap, String helpTopic, Icon icon, char mnemonic) {
      
      // Windows and Emacs
      KeyStrokeList keyStrokes = new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0)});
      // F5 for Windows and Emacs; the menu shortcut plus R for Mac. The input map key is always
      // "refresh".
      doTestRefreshAction(WINDOWS_AND_EMACS, keyStrokes, action, inputMap, helpTopic, icon, mnemonic);
      
      // Mac
      KeyStrokeList keyStrokesMac = new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke('R', KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)});
      doTestRefreshAction(MAC, keyStrokesMac, action, inputMap, helpTopic, icon, mnemonic);
      
  }

  private static void doTestRefreshAction(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, MJAbstractAction action, MInputMap inputMap, String helpTopic, Icon icon, char mnemonic) {
      checkInputMapAndActionProperties(inputMap, 
                                       "refresh", 
                                       keyBindingSets, 
                                       action, 
                                       "Refresh", 
                                       "Refresh", 
                                       mnemonic, 
                                       keyStrokes, 
                                       helpTopic,
                                       icon);
  }


  // -----------------------------------------------------------------------------------
  // Preferences action
  // -----------------------------------------------------------------------------------

  public static void testPreferencesAction( MJAbstractAction action, String helpTopic ) {
      // Only the Mac set has a Preferences shortcut, the menu shortcut plus comma. No maps are
      // checked, and the expected mnemonic is 'F'.
      doTestPreferences(WINDOWS_AND_EMACS, null, action, helpTopic);
      doTestPreferences(MAC,
                        new KeyStrokeList(new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK)}),
                        action, helpTopic);
    }
  
  private static void doTestPreferences(Collection<KeyBindingSet> keyBindingSets, KeyStrokeList keyStrokes, MJAbstractAction action, String helpTopic) {
      TestActionUtils.checkActionProperties( keyBindingSets, 
                                             MatlabKeyBindings.getManager(),
                                             action, 
                                             "Preferences...",
                                             "Preferences", 
                                             'F',
                                             keyStrokes, 
                                             helpTopic,
                                             CommonIcon.SETTINGS.getIcon());
  }
  
    /**
     * A null actionMap skips the check. Otherwise this throws IllegalStateException whether or not
     * assertions are enabled, and action must be non-null.
     */
    private static void checkActionMapEntry(MJAbstractAction action, ActionMap actionMap, String actionKey) {
    if (actionMap != null && !action.equals(actionMap.get(actionKey))) {
        throw new IllegalStateException("Action '" + action.getName() + "' is not in the action map with key '" + actionKey + "'");
    }
  }
  
  /**
   * The input map is checked only when both inputMap and keyStrokes are non-null. Action
   * properties are always checked, and they receive keyStrokes even when it is null.
   */
  private static void checkInputMapAndActionProperties(final InputMap inputMap, 
                                                       final String inputMapKey, 
                                                       final Collection<KeyBindingSet> keyBindingSets, 
                                                       final MJAbstractAction action,
                                                       final String name,
                                                       final String description,
                                                       final char mnemonic,
                                                       final KeyStrokeList keyStrokes,
                                                       final String helpTopic, 
                                                       final Icon icon) {
      
      if (inputMap != null && keyStrokes != null) {
          // Verify key inputs.
          TestActionUtils.checkInputMap(keyBindingSets, MatlabKeyBindings.getManager(), inputMap, inputMapKey, keyStrokes.toKeyStrokeArray());
      }
      
      // Verify action properties
      TestActionUtils.checkActionProperties(keyBindingSets,
                                            MatlabKeyBindings.getManager(),
                                            action, 
                                            name, 
                                            description, 
                                            mnemonic,
                                            keyStrokes, 
                                            helpTopic,
                                            icon);
  }
}
