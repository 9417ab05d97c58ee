/*
 * Holds one node of a browseable tree: a data object, its owner, a parent link and an ordered
 * Vector of child Browseables, which are also chained as a doubly linked sibling list through
 * fNext and fPrev. The add, insert and remove methods keep the Vector order, the sibling links and
 * the parent pointers in step, then notify listeners with a BrowseableEvent. fireBrowseableEvent
 * picks the listener callback from the event's type code. Sibling and parent links are rewritten
 * only on children that are themselves ObjectRegistryEntry instances; other Browseables keep their
 * own links. The static factories choose between this plain entry and the dynamic subclass.
 */
package com.mathworks.services;

import java.util.Vector;

class ObjectRegistryEntry implements Browseable {
    private ObjectOwner fOwner;
    private Object fObject; // Data Object
    private ObjectRegistryEntry fParent; // Entry that owns this
    /**
     * Only reported back by browseableCanHaveChildren; it is independent of whether fChildren
     * actually holds anything.
     */
    private boolean fCanHaveChildren; // Can browser have children if data object is null?

    private Vector fChildren; // Sub objects
    /**
     * Created lazily by addBrowseableListener and reset to null when the last listener is removed,
     * so a null value means no listeners.
     */
    private Vector fListener; // Listeners for child events
    /**
     * Set by the parent's add, insert and remove methods; null at either end of the sibling chain.
     */
    private Browseable fNext;   // Add this to make this class a linked tree
    private Browseable fPrev;

    ObjectRegistryEntry(Object iObj, ObjectOwner iOwner, boolean iCanHaveChildren) {
        fObject = iObj;
        fOwner = iOwner;
        fParent = null;
        fCanHaveChildren = iCanHaveChildren;
        fChildren = new Vector();
        fListener = null;
        fNext = null;
        fPrev = null;
    }

    ObjectOwner getOwner() {
        return fOwner;
    }

    void setParent(ObjectRegistryEntry iParent) {
        fParent = iParent;
    }

    void setNextSibling(Browseable iNext) {
        fNext = iNext;
    }

    void setPrevSibling(Browseable iPrev) {
        fPrev = iPrev;
    }

    void addChild(Browseable iToAdd, int transactionID) {
        addChildren(new Browseable[]{iToAdd}, transactionID);
    }

    void addChildren(Browseable[] iToAdd, int transactionID) {
        if ((iToAdd == null) || (iToAdd.length <= 0)) {
            return;
        }

        // The size before the loop is the index where the first new child lands, and it becomes
        // the event's start index; with 3 children, adding 2 reports index 3.
        int count = browseableChildCount();
        for (int i = 0; (i < iToAdd.length); i++) {
            Browseable last = null;
            // Children already present are skipped, yet the event below still carries the whole
            // iToAdd array.
            if (!fChildren.contains(iToAdd[i])) {
                // The current tail becomes the new child's previous sibling, and the tail's next
                // link is pointed at the new child.
                if (fChildren.size() > 0) {
                    last = (Browseable) fChildren.lastElement();
                }

                if (last instanceof ObjectRegistryEntry) {
                    ((ObjectRegistryEntry) last).setNextSibling(iToAdd[i]);
                }

                if (iToAdd[i] instanceof ObjectRegistryEntry) {
                    ((ObjectRegistryEntry) iToAdd[i]).setPrevSibling(last);
                    ((ObjectRegistryEntry) iToAdd[i]).setNextSibling(null);
                }

                if (iToAdd[i] instanceof ObjectRegistryEntry) {
                    ((ObjectRegistryEntry) iToAdd[i]).setParent(this);
                }

                fChildren.addElement(iToAdd[i]);
            }
        }
        // Type 0 is dispatched as childAdded.
        fireBrowseableEvent(new BrowseableEvent(this, 0, iToAdd, count, transactionID));
    }

    void insertChild(Browseable iToInsert, int iPos, int transactionID) {
        insertChildren(new Browseable[]{iToInsert}, iPos, transactionID);
    }

    void insertChildren(Browseable[] iToInsert, int iPos, int transactionID) {
        // A position at or past the end, including position 0 on an empty list, is handled as an
        // append, so firstElement below is never reached on an empty Vector.
        if (iPos >= fChildren.size()) {
            addChildren(iToInsert, transactionID);
            return;
        }

        if ((iToInsert == null) || (iToInsert.length <= 0)) {
            return;
        }

        Browseable prev = null;
        if (iPos > 0) {
            prev = (Browseable) fChildren.elementAt(iPos - 1);
        }

        // The right-hand neighbour comes from prev's sibling link rather than from the Vector; for
        // position 0 it is the current first child.
        Browseable next = null;
        if (prev != null) {
            next = prev.browseableNextSibling();
        } else {
            next = (Browseable) fChildren.firstElement();
        }

        // insertAt advances and prev moves to each inserted child, so a batch keeps its order;
        // inserting [X,Y] at 1 into [A,B] puts X between A and B, then Y between X and B, giving
        // [A,X,Y,B].
        int insertAt = iPos;
        for (int i = 0; i < iToInsert.length; i++) {
            if (!fChildren.contains(iToInsert[i])) {
                if (iToInsert[i] instanceof ObjectRegistryEntry) {
                    ((ObjectRegistryEntry) iToInsert[i]).setNextSibling(next);
                    ((ObjectRegistryEntry) iToInsert[i]).setPrevSibling(prev);
                }

                if (next instanceof ObjectRegistryEntry) {
                    ((ObjectRegistryEntry) next).setPrevSibling(iToInsert[i]);
                }

                if (prev instanceof ObjectRegistryEntry) {
                    ((ObjectRegistryEntry) prev).setNextSibling(iToInsert[i]);
                }

                if (iToInsert[i] instanceof ObjectRegistryEntry) {
                    ((ObjectRegistryEntry) iToInsert[i]).setParent(this);
                }

                fChildren.insertElementAt(iToInsert[i], insertAt++);

                prev = iToInsert[i];
            }
        }
        // The event reports the requested position, not the number of children actually inserted.
        fireBrowseableEvent(new BrowseableEvent(this, 0, iToInsert, iPos, transactionID));
    }


    void removeChild(Browseable iChild, int transactionID) {
        removeChildren(new Browseable[]{iChild}, transactionID);
    }

    void removeChildren(Browseable[] iChildren, int transactionID) {
        if ((iChildren == null) || (iChildren.length <= 0)) {
            return;
        }

        for (int i = 0; i < iChildren.length; i++) {
            if (fChildren.contains(iChildren[i])) {
                // Neighbours are read from the child's own links before it is unlinked; the
                // removed child's own next and previous links are left unchanged.
                Browseable next = iChildren[i].browseableNextSibling();
                Browseable prev = iChildren[i].browseablePrevSibling();

                if (next instanceof ObjectRegistryEntry) {
                    ((ObjectRegistryEntry) next).setPrevSibling(prev);
                }
                if (prev instanceof ObjectRegistryEntry) {
                    ((ObjectRegistryEntry) prev).setNextSibling(next);
                }

                if (iChildren[i] instanceof ObjectRegistryEntry) {
                    ((ObjectRegistryEntry) iChildren[i]).setParent(null);
                }

                fChildren.removeElement(iChildren[i]);
            }
        }
        // Type 1 is dispatched as childRemoved; unlike the add event, no index is passed.
        fireBrowseableEvent(new BrowseableEvent(this, 1, iChildren, transactionID));
    }

    void changeChild(Browseable iChild, int transactionID, Object customData) {
        changeChildren(new Browseable[]{iChild}, transactionID, customData);
    }

    void changeChildren(Browseable[] iChildren, int transactionID, Object customData) {
        if ((iChildren == null) || (iChildren.length <= 0)) {
            return;
        }

        // Nothing in the tree changes here; listeners only receive an ObjRegBrowseableEvent
        // carrying customData.
        fireBrowseableEvent(new ObjRegBrowseableEvent(this, iChildren, customData, transactionID));
    }

    /**
     * A plain entry has no display object; the dynamic subclass forwards this call to its wrapped
     * Browseable.
     */
    public Object browseableDisplayObject() {
        return null;
    }

    public Object browseableDataObject() {
        return fObject;
    }

    public Browseable browseableParent() {
        return fParent;
    }

    public boolean browseableHasChildren() {
        if (fChildren.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean browseableCanHaveChildren() {
        return fCanHaveChildren;
    }

    public int browseableChildCount() {
        return fChildren.size();
    }

    public Browseable browseableChild(int i) {
        return getChildImpl(i);
    }

    public Browseable[] browseableChildren() {
        Browseable[] kids = new Browseable[browseableChildCount()];
        for (int i = 0; i < kids.length; i++) {
            kids[i] = getChildImpl(i);
        }
        return kids;
    }

    /**
     * The start index must hold a child and the count is clipped to what remains; with 5 children,
     * iIdx 3 and iNum 10, N is 2. An invalid start index returns an empty array.
     */
    public Browseable[] browseableNChildren(int iIdx, int iNum) {
        Browseable[] kids = null;
        if (validChild(iIdx)) {
            int N = Math.min(iNum, browseableChildCount() - iIdx);
            kids = new Browseable[N];
            for (int i = 0; i < N; i++) {
                kids[i] = getChildImpl(iIdx + i);
            }
        } else {
            kids = new Browseable[0];
        }
        return kids;
    }

    public Browseable browseableNextSibling() {
        return fNext;
    }

    /**
     * Walks forward along the sibling links and trims the array if the chain ends early; asking
     * for 3 with one next sibling returns an array of length 1.
     */
    public Browseable[] browseableNextNSiblings(int N) {
        Browseable[] siblings = (N > 0) ? new Browseable[N] : new Browseable[0];
        if (N > 0) {
            int count = 0;
            Browseable sibling = browseableNextSibling();
            while ((sibling != null) && (count < N)) {
                siblings[count++] = sibling;
                sibling = sibling.browseableNextSibling();
            }
            if (count < N) {  // Resize
                Browseable[] tmp = new Browseable[count];
                System.arraycopy(siblings, 0, tmp, 0, count);
                siblings = tmp;
            }
        }
        return siblings;
    }

    public Browseable browseablePrevSibling() {
        return fPrev;
    }

    public Browseable[] browseablePrevNSiblings(int N) {
        Browseable[] siblings = (N > 0) ? new Browseable[N] : new Browseable[0];
        if (N > 0) {
            int count = 0;
            Browseable sibling = browseablePrevSibling();
            while ((sibling != null) && (count < N)) {
                // Fills from the end so the result reads in list order; with two earlier siblings
                // and N 3, slot 2 gets the immediate one and slot 1 the one before it, and the
                // copy from index 1 yields both in order.
                siblings[N - 1 - count++] = sibling;
                sibling = sibling.browseablePrevSibling();
            }
            if (count < N) {  // Resize
                Browseable[] tmp = new Browseable[count];
                System.arraycopy(siblings, N - count, tmp, 0, count);
                siblings = tmp;
            }
        }
        return siblings;
    }

    /**
     * A value of -1 is returned for every plain entry.
     */
    public int browseableChildFetchCount() {
        return -1;
    }

    public void addBrowseableListener(BrowseableListener l) {
        if (fListener == null) {
            fListener = new Vector();
        }
        // A listener registered twice is stored once, so it is notified once per event.
        if (!fListener.contains(l)) {
            fListener.addElement(l);
        }
    }

    public void removeBrowseableListener(BrowseableListener l) {
        if (fListener != null) {
            if (fListener.contains(l)) {
                fListener.removeElement(l);
            }

            if (fListener.size() == 0) {
                fListener = null;
            }
        }
    }

    private void fireBrowseableEvent(BrowseableEvent evt) {
        if ((fListener != null) && (fListener.size() > 0)) {
            // Dispatch runs over a copy, so listeners that add or remove listeners during a
            // callback do not disturb this loop.
            Vector list = (Vector) fListener.clone();
            for (int i = 0; i < list.size(); i++) {
                BrowseableListener l = (BrowseableListener) list.elementAt(i);
                // Codes 0, 1, 2, 101 and 102 map to the five callbacks; any other code reaches no
                // listener.
                switch (evt.getEventType()) {
                    case 0:
                        l.childAdded(evt);
                        break;
                    case 1:
                        l.childRemoved(evt);
                        break;
                    case 2:
                        l.childChanged(evt);
                        break;
                    case 101:
                        l.transactionStarted(evt);
                        break;
                    case 102:
                        l.transactionEnded(evt);
                        break;
                }
            }
        }
    }

    /**
     * Returns null both for an index out of range and for an element that is not a Browseable.
     */
    private final Browseable getChildImpl(int i) {
        Browseable child = null;
        if (validChild(i)) {
            child = (Browseable) fChildren.elementAt(i);
        }
        return child;
    }

    /**
     * A null element fails the instanceof test, so it counts as invalid just like an index outside
     * the range.
     */
    private final boolean validChild(int i) {
        if (i >= 0 && i < fChildren.size()) {
            Object obj = fChildren.elementAt(i);
            if (obj instanceof Browseable) {
                return true;
            }
        }
        return false;
    }


    /**
     * A Browseable object gets the dynamic subclass, which forwards queries to it; in that case
     * iCanHaveChildren is ignored because the subclass passes true.
     */
    static ObjectRegistryEntry newEntry(Object iObj, ObjectOwner owner, boolean iCanHaveChildren) {
        ObjectRegistryEntry entry = null;
        if (iObj instanceof Browseable) {
            entry = new ObjectRegistryEntryDynamic((Browseable) iObj, owner);
        } else {
            entry = new ObjectRegistryEntry(iObj, owner, iCanHaveChildren);
        }
        return entry;
    }

    /**
     * Always builds a plain entry, even when iObj is a Browseable, so its children are managed by
     * this entry instead of by the object.
     */
    static ObjectRegistryEntry newStaticEntry(Object iObj, ObjectOwner owner, boolean iCanHaveChildren) {
        return new ObjectRegistryEntry(iObj, owner, iCanHaveChildren);
    }
}
