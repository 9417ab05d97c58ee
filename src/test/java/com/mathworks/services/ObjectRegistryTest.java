/*
 * Checks ObjectRegistry, a tree of registered objects with owners, selection and listeners. It
 * covers the events the registry fires and their order, how insert positions are chosen, and that
 * unregistering and moving each happen inside one transaction. It also covers the shared static
 * registries. Most tests use a fresh registry from the field, while staticRegistries uses the
 * process-wide ones. Each event is flattened to a string, so a whole sequence can be compared in
 * one assertion.
 */
package com.mathworks.services;

import static org.junit.Assert.*;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ObjectRegistryTest {

    /**
     * JUnit builds a new test instance for each method, so each test starts with an empty registry
     * and event list.
     */
    private final ObjectRegistry fRegistry = new ObjectRegistry();
    private final List<String> fEvents = new ArrayList<>();

    /**
     * Adds the recording listener; tests call it after their setup when only the events of a later
     * step matter.
     */
    private void record() {
        fRegistry.addObjectRegistryListener(new ObjectRegistryListener() {
            public void objectRegistered(ObjectRegistryEvent e) { add("reg", e); }
            public void objectUnregistered(ObjectRegistryEvent e) { add("unreg", e); }
            public void objectChanged(ObjectRegistryEvent e) { add("change:" + e.getChangeSource(), e); }
            public void objectMoved(ObjectRegistryEvent e) { add("move", e); }
            public void transactionStarted(ObjectRegistryEvent e) { fEvents.add("start" + e.getTransactionID()); }
            public void transactionEnded(ObjectRegistryEvent e) { fEvents.add("end" + e.getTransactionID()); }
            private void add(String kind, ObjectRegistryEvent e) {
                // Records kind, objects, parent and position; for example, reg[A1]A@0 is A1
                // registered as the first child of A.
                fEvents.add(kind + Arrays.toString(e.getObjects()) + e.getParent() + "@" + e.getPosition());
            }
        });
    }

    /**
     * Registers A and B at the top level, then A1 at the end of A's children as parental, then A0
     * at index 0, before A1, as non-parental.
     */
    private void registerTree(ObjectOwner owner) {
        fRegistry.register("A", null);
        fRegistry.register("B", null);
        fRegistry.register("A1", "A", ObjectRegistry.AT_END, owner, true);
        fRegistry.register("A0", "A", 0, owner, false);
    }

    @Test
    public void registersATreeOfObjects() {
        record();
        ObjectOwner owner = (objects, selected) -> { };
        registerTree(owner);
        // A parent that was never registered adds nothing and fires no event, as the event and
        // top-level lists below show.
        fRegistry.register("X", "unknown");
        // A1 is at 0 because A had no children yet; A0 is also at 0 because it goes in before A1.
        assertEquals(Arrays.asList("reg[A]null@0", "reg[B]null@1", "reg[A1]A@0", "reg[A0]A@0"), fEvents);
        assertEquals(Arrays.asList("A", "B"), fRegistry.getTopLevelObjects());
        assertEquals(Arrays.asList("A0", "A1"), fRegistry.getChildren("A"));
        assertEquals("A", fRegistry.getParent("A1"));
        assertNull(fRegistry.getParent("A"));
        assertTrue(fRegistry.isParental("A1"));
        assertFalse(fRegistry.isParental("A0"));
        assertSame(owner, fRegistry.getOwner("A0"));
    }

    @Test
    public void unregistersInOneTransaction() {
        registerTree(null);
        record();
        fRegistry.unregister("A");
        // Children go before their parent, A0 then A1 then A, all in one transaction whose first
        // ID is 0; these events carry a null parent and position -1.
        assertEquals(Arrays.asList("start0", "unreg[A0]null@-1", "unreg[A1]null@-1", "unreg[A]null@-1", "end0"), fEvents);
        assertEquals(Arrays.asList("B"), fRegistry.getTopLevelObjects());
        fRegistry.register("B1", "B");
        // Removes B's children but keeps B itself.
        fRegistry.unregisterChildren("B");
        assertTrue(fRegistry.getChildren("B").isEmpty());
    }

    @Test
    public void movesAndChanges() {
        registerTree(null);
        record();
        fRegistry.move(new Object[] {"A1"}, "B", ObjectRegistry.AT_END);
        // A move is an unregister and a register in one transaction; A1 lands at 0 as B's only
        // child.
        assertEquals(Arrays.asList("start0", "unreg[A1]null@-1", "reg[A1]B@0", "end0"), fEvents);
        assertEquals("B", fRegistry.getParent("A1"));
        fEvents.clear();
        fRegistry.change(new Object[] {"A1"}, "src");
        // Objects that were never registered still appear in a change event, and the change source
        // is passed through unchanged.
        fRegistry.change(new Object[] {"u1", "u2"}, "other");
        assertEquals(Arrays.asList("change:src[A1]null@-1", "change:other[u1, u2]null@-1"), fEvents);
    }

    @Test
    public void selectsAndTellsOwners() {
        List<String> told = new ArrayList<>();
        registerTree((objects, selected) -> told.add(objects[0] + "=" + selected));
        List<String> items = new ArrayList<>();
        fRegistry.addItemListener(e -> items.add(Arrays.toString((Object[]) e.getItem())
                + (e.getStateChange() == ItemEvent.SELECTED ? "+" : "-")));
        fRegistry.setSelected(new Object[] {"A0"}, true);
        fRegistry.setSelected(new Object[] {"A1"}, true);
        // Selection is single: selecting A1 first deselects A0, so item listeners and the owner
        // both hear A0 go before A1 comes.
        assertEquals(Arrays.asList("[A0]+", "[A0]-", "[A1]+"), items);
        assertEquals(Arrays.asList("A0=true", "A0=false", "A1=true"), told);
        assertTrue(fRegistry.isSelected("A1"));
        assertArrayEquals(new Object[] {"A1"}, fRegistry.getSelectedObjects());
    }

    @Test
    public void showsALiveBrowseable() {
        ObjectRegistryEntry live = new ObjectRegistryEntry("live", null, true);
        live.addChild(new ObjectRegistryEntry("c0", null, false), -1);
        // Registering an entry that already has a child shows that child through the registry.
        fRegistry.register(live, null);
        assertEquals(Arrays.asList("c0"), fRegistry.getChildren(live));
        record();
        live.addChild(new ObjectRegistryEntry("c1", null, false), 7);
        // Index 7 is past the end, so c1 is placed last, at position 1, and the registry reports
        // the entry's own change as a register event.
        assertEquals(Arrays.asList("reg[c1]live@1"), fEvents);
        assertEquals(Arrays.asList("c0", "c1"), fRegistry.getChildren(live));
    }

    @Test
    public void insertsAfterAChildAlreadyThereInSiblingOrder() {
        ObjectRegistryEntry parent = new ObjectRegistryEntry("p", null, true);
        ObjectRegistryEntry c0 = new ObjectRegistryEntry("c0", null, false), c1 = new ObjectRegistryEntry("c1", null, false);
        parent.addChildren(new Browseable[] {c0, c1}, -1);
        // Inserts at index 1 a list that starts with c1, already a child; the expected order puts
        // n1 and n2 before c1 and keeps c1 once.
        parent.insertChildren(new Browseable[] {c1, new ObjectRegistryEntry("n1", null, false), new ObjectRegistryEntry("n2", null, false)}, 1, -1);
        List<Object> byIndex = new ArrayList<>(), bySibling = new ArrayList<>();
        for (int i = 0; i < parent.browseableChildCount(); i++) {
            byIndex.add(parent.browseableChild(i).browseableDataObject());
        }
        // Walks the next-sibling links from c0 to check they agree with the index order.
        for (Browseable b = c0; b != null; b = b.browseableNextSibling()) {
            bySibling.add(b.browseableDataObject());
        }
        assertEquals(Arrays.asList("c0", "n1", "n2", "c1"), byIndex);
        assertEquals(byIndex, bySibling);
    }

    @Test
    public void staticRegistries() {
        ObjectRegistry registry = ObjectRegistry.getRegistry();
        // getRegistry hands back the same instance each time.
        assertSame(registry, ObjectRegistry.getRegistry());
        assertSame(registry.getBrowseable(), ObjectRegistry.getFullRegistry());
        Browseable matlab = ObjectRegistry.getMatlabRegistry();
        assertEquals("MATLAB", matlab.browseableDisplayObject());
        assertEquals("GUIDE", ObjectRegistry.getGuideRegistry().browseableDisplayObject());
        registry.register("Editor", matlab);
        assertEquals(Arrays.asList("Editor"), registry.getChildren(matlab));
        ObjectRegistryEntry browseable = new ObjectRegistryEntry("b", null, true);
        browseable.addChild(new ObjectRegistryEntry("c", null, false), -1);
        ObjectRegistry layout = ObjectRegistry.getLayoutRegistry();
        layout.register(browseable, null);
        // The layout registry lists a registered Browseable but, unlike a fresh registry in
        // showsALiveBrowseable, not its children.
        assertEquals(Arrays.asList(browseable), layout.getTopLevelObjects());
        assertTrue(layout.getChildren(browseable).isEmpty());
    }
}
