/*
 * Keeps one node of a registry tree: an entry holds an object, the owner that made it, a parent
 * link, an ordered child Vector and previous/next sibling links on each child entry. The add,
 * insert and remove methods keep the Vector and the sibling links in step. Each then fires a
 * BrowseableEvent carrying the caller's transaction ID to a listener list that is created only
 * when needed. The browseable read methods answer either from the Vector or by walking sibling
 * links. newEntry picks a subclass that forwards queries and listener calls when the object is
 * already Browseable.
 */
package com.mathworks.services;

import java.util.Vector;

class ObjectRegistryEntry implements Browseable
{
    private ObjectOwner  fOwner;        // the creator of this entry
    private Object       fObject;       // the associated object
    /**
     * Set by addChildren and insertChildren to the entry holding this one, and set back to null by
     * removeChildren; null until the entry is added.
     */
    private ObjectRegistryEntry fParent;
    /**
     * Fixed at construction and only returned by browseableCanHaveChildren.
     */
    private boolean      fCanHaveChildren;
    /**
     * Ordered children; the mutators keep the fNext/fPrev chain on child entries in the same
     * order. Non-entry Browseables can sit here but get no sibling or parent links set.
     */
    private Vector       fChildren;
    private Vector       fListener;     // the listeners
    /**
     * Sibling links set by the parent's mutators; they let the NSiblings methods walk without
     * going through the parent's Vector.
     */
    private Browseable   fNext, fPrev;

    ObjectRegistryEntry(Object object, ObjectOwner owner, boolean canHaveChildren)
    {
        fObject = object;
        fOwner = owner;
        fParent = null;
        fCanHaveChildren = canHaveChildren;
        fChildren = new Vector();
        fListener = null;
        fNext = null;
        fPrev = null;
    }
    
    ObjectOwner getOwner()
    {
        return fOwner;
    }

    void setParent(ObjectRegistryEntry parent)
    {
        fParent = parent;
    }

    /* sets the next sibling
     */
    void setNextSibling(Browseable next)
    {
        fNext = next;
    }

    /* sets the previous sibling
     */
    void setPrevSibling(Browseable prev)
    {
        fPrev = prev;
    }

    void addChild(Browseable object, int transactionID)
    {
	addChildren(new Browseable[] { object }, transactionID);
    }

    /**
     * Appends each object not already present, linking it after the current last child and nulling
     * its own next link so it ends the chain. The event start index is the count before the loop,
     * so with 3 existing children listeners get start 3. The event carries the whole array as
     * passed, including objects skipped as already present.
     */
    void addChildren(Browseable[] objects, int transactionID)
    {
        Browseable last;

	if (objects != null && objects.length > 0)
	{
	    int start = browseableChildCount();
	    for (int i = 0; i < objects.length; i++)
	    {
		last = null;
		if (!fChildren.contains(objects[i]))
		{
		    if (fChildren.size() > 0)
			last = (Browseable) fChildren.lastElement();
		    // instanceof is false for null, so the first child added to an empty list gets a null
		    // previous link and no other entry is touched.
		    if (last instanceof ObjectRegistryEntry)
			((ObjectRegistryEntry) last).setNextSibling(objects[i]);
		    if (objects[i] instanceof ObjectRegistryEntry)
		    {
			((ObjectRegistryEntry) objects[i]).setPrevSibling(last);
			((ObjectRegistryEntry) objects[i]).setNextSibling(null);
		    }
		    if (objects[i] instanceof ObjectRegistryEntry)
			((ObjectRegistryEntry) objects[i]).setParent(this);
		    fChildren.addElement(objects[i]);
                }
	    }
	    fireBrowseableEvent(
		new BrowseableEvent(this, 0, objects,
                                    start, transactionID));
	}
    }

    void insertChild(Browseable object, int index, int transactionID)
    {
	insertChildren(new Browseable[] { object }, index, transactionID);
    }

    void insertChildren(Browseable[] objects, int index, int transactionID)
    {
        Browseable prev;
        Browseable next;

	// An index at or past the end becomes an append; this also covers the empty list, so
	// firstElement below never runs on an empty Vector.
	if (index >= fChildren.size())
	    addChildren(objects, transactionID);
        else if (objects != null && objects.length > 0)
	{
            prev = null;
            if (index > 0)
                prev = (Browseable) fChildren.elementAt(index - 1);
            // next is read from prev's link rather than from the Vector; at index 0 it is the
            // current first child.
            if (prev != null)
                next = prev.browseableNextSibling();
            else
                next = (Browseable) fChildren.firstElement();

            int insertAt = index;
            for (int i = 0; i < objects.length; i++)
            {
                if (!fChildren.contains(objects[i]))
                {
                    if (objects[i] instanceof ObjectRegistryEntry)
                    {
                        ((ObjectRegistryEntry) objects[i]).setNextSibling(next);
                        ((ObjectRegistryEntry) objects[i]).setPrevSibling(prev);
                    }
                    if (next instanceof ObjectRegistryEntry)
                        ((ObjectRegistryEntry) next).setPrevSibling(objects[i]);
                    if (prev instanceof ObjectRegistryEntry)
                        ((ObjectRegistryEntry) prev).setNextSibling(objects[i]);
                    if (objects[i] instanceof ObjectRegistryEntry)
                        ((ObjectRegistryEntry) objects[i]).setParent(this);
		    fChildren.insertElementAt(objects[i], insertAt++);
                    // Advancing prev chains the following inserted object after this one, while
                    // next stays the old child at index. Example: [A,B,C] with [X,Y] at 1 gives
                    // [A,X,Y,B,C] with links A-X-Y-B-C.
                    prev = objects[i];
                }
            }
	    fireBrowseableEvent(
                new BrowseableEvent(this, 0, objects,
                                    index, transactionID));
        }
    }

    void removeChild(Browseable object, int transactionID)
    {
	removeChildren(new Browseable[] { object }, transactionID);
    }

    /**
     * Unlinks each present child by joining its neighbours to each other, clears its parent, then
     * removes it from the Vector; absent objects are skipped. The type 1 event carries no start
     * index.
     */
    void removeChildren(Browseable[] objects, int transactionID)
    {
        Browseable prev;
        Browseable next;

	if (objects != null && objects.length > 0)
	{
	    for (int i = 0; i < objects.length; i++)
	    {
                prev = null;
                next = null;
		if (fChildren.contains(objects[i]))
		{
		    // Neighbours are read fresh for each object, so removing adjacent children in one call
		    // still joins the right survivors: removing [B,C] from A-B-C-D first links A to C,
		    // then A to D.
		    next = objects[i].browseableNextSibling();
		    prev = objects[i].browseablePrevSibling();
		    if (next instanceof ObjectRegistryEntry)
			((ObjectRegistryEntry) next).setPrevSibling(prev);
		    if (prev instanceof ObjectRegistryEntry)
			((ObjectRegistryEntry) prev).setNextSibling(next);
		    if (objects[i] instanceof ObjectRegistryEntry)
			((ObjectRegistryEntry) objects[i]).setParent(null);
		    fChildren.removeElement(objects[i]);
		}
	    }
	    fireBrowseableEvent(
		new BrowseableEvent(this, 1, objects,
                                    transactionID));
	}
    }

    void changeChild(Browseable child, int transactionID, Object data)
    {
        changeChildren(new Browseable[] { child }, transactionID, data);
    }

    /**
     * Only notifies: the child list and links are untouched, and nothing fires for a null or empty
     * array.
     */
    void changeChildren(Browseable[] children, int transactionID, Object data)
    {
        if (children != null && children.length > 0)
            fireBrowseableEvent(new ObjRegBrowseableEvent(
                                     this, children, data, transactionID));
    }

    /**
     * A plain entry has no display object; the dynamic subclass forwards this call.
     */
    public Object browseableDisplayObject()
    {
        return null;
    }

    public Object browseableDataObject()
    {
        return fObject;
    }

    public Browseable browseableParent()
    {
        return fParent;
    }

    public boolean browseableHasChildren()
    {
        return fChildren.size() > 0;
    }

    public boolean browseableCanHaveChildren()
    {
        return fCanHaveChildren;
    }

    public int browseableChildCount()
    {
        return fChildren.size();
    }

    public Browseable browseableChild(int n)
    {
        return getChildImpl(n);
    }

    public Browseable[] browseableChildren()
    {
        Browseable[] children = new Browseable[browseableChildCount()];
        for (int i = 0; i < children.length; i++)
            children[i] = getChildImpl(i);
        return children;
    }

    public Browseable[] browseableNChildren(int start, int n) 
    {
	Browseable[] children;
	if (validChild(start)) {
	    // Clips n to the children left after start; for example 5 children, start 3, n 10 gives 2.
	    // An invalid start yields an empty array.
	    n = Math.min(n, browseableChildCount()-start);
	    children = new Browseable[n];
	    for (int i = 0; i < n; i++)
		children[i] = getChildImpl(start + i);
	} else 
	    children = new Browseable[0];
        return children;
    }
  
    public Browseable browseableNextSibling() 
    {
	return fNext;
    }

    /**
     * Walks fNext links up to n steps and trims the array when the chain ends early; n of zero or
     * less gives an empty array.
     */
    public Browseable[] browseableNextNSiblings(int n) 
    {
	Browseable[] siblings = (n > 0)
	    ? new Browseable[n] : new Browseable[0];
	if (n > 0) {
	    int i = 0;
	    Browseable child = browseableNextSibling();
	    while (child != null && i < n) {
		siblings[i++] = child;
		child = child.browseableNextSibling();
	    }
	    if (i < n) {
		Browseable[] tmp = new Browseable[i];
		System.arraycopy(siblings, 0, tmp, 0, i);
		siblings = tmp;
	    }
	}
	return siblings;
    }
  
    public Browseable browseablePrevSibling() 
    {
	return fPrev;
    }

    /**
     * Fills from the end so the result stays in forward order with the nearest sibling last: n 3
     * with preceding siblings P2 then P1 stores P1 at 2 and P2 at 1, then copies from index 1 to
     * give [P2,P1].
     */
    public Browseable[] browseablePrevNSiblings(int n) 
    {
	Browseable[] siblings = (n > 0)
	    ? new Browseable[n] : new Browseable[0];
	if (n > 0) {
	    int i = 0;
	    Browseable child = browseablePrevSibling();
	    while (child != null && i < n) {
		siblings[n-1-i] = child;
		i++;
		child = child.browseablePrevSibling();
	    }
	    if (i < n) {
		Browseable[] tmp = new Browseable[i];
		System.arraycopy(siblings, n-i, tmp, 0, i);
		siblings = tmp;
	    }
	}
	return siblings;
    }
  
    /**
     * A fixed -1 here; the dynamic subclass returns the wrapped object's value instead.
     */
    public int browseableChildFetchCount()
    {
        return -1;
    }

    /**
     * The listener Vector is created on first add and dropped when the last one is removed, so
     * fireBrowseableEvent treats null as no listeners. A listener already present is not added
     * twice.
     */
    public void addBrowseableListener(BrowseableListener listener)
    {
        if (fListener == null)
            fListener = new Vector();
        if (!fListener.contains(listener))
            fListener.addElement(listener);
    }

    public void removeBrowseableListener(BrowseableListener listener)
    {
        if (fListener != null) {
            if (fListener.contains(listener))
                fListener.removeElement(listener);
            if (fListener.size() == 0)
                fListener = null;
        }
    }
  
    private void fireBrowseableEvent(BrowseableEvent event)
    {
        if (fListener != null && fListener.size() > 0)
        {
            // Iterating a clone lets a listener add or remove listeners during its callback
            // without disturbing this loop.
            Vector listeners = (Vector) fListener.clone();
            for (int i = 0; i < listeners.size(); i++)
            {
                BrowseableListener listener = (BrowseableListener)
                    listeners.elementAt(i);
                // Dispatch is by the event's type code; any other code is ignored.
                switch (event.getEventType())
                {
                case 0:
                    listener.childAdded(event);
                    break;
                case 1:
                    listener.childRemoved(event);
                    break;
                case 2:
                    listener.childChanged(event);
                    break;
                case 101:
                    listener.transactionStarted(event);
                    break;
                case 102:
                    listener.transactionEnded(event);
                    break;
                default:
                    break;
                }
            }
        }
    }
  
    private final Browseable getChildImpl(int n)
    {
        Browseable child = null;
        if (validChild(n))
            child = (Browseable) fChildren.elementAt(n);
        return child;
    }
  
    /**
     * Checks both the index range and that the stored element is Browseable, so getChildImpl
     * returns null instead of throwing for a bad index.
     */
    private final boolean validChild(int n) {
	return (n >= 0 && n < fChildren.size()
		&& fChildren.elementAt(n) instanceof Browseable);
    }

    /**
     * Browseable objects get the dynamic subclass, which takes its children from the object itself
     * and does not use the canHaveChildren argument; all other objects get a plain entry.
     */
    static ObjectRegistryEntry newEntry(Object object,
                                        ObjectOwner owner,
                                        boolean canhaveChildren)
    {
        ObjectRegistryEntry entry = null;
        if (object instanceof Browseable) {
            entry = new ObjectRegistryEntryDynamic((Browseable) object, owner);
        } else {
            entry = new ObjectRegistryEntry(object, owner, canhaveChildren);
        }
        return entry;
    }

    /**
     * Always builds a plain entry, even for a Browseable object, so its children are managed
     * through this class's Vector.
     */
    static ObjectRegistryEntry newStaticEntry(Object object,
                                              ObjectOwner owner,
                                              boolean canHaveChildren)
    {
        return new ObjectRegistryEntry(object, owner, canHaveChildren);
    }
}
