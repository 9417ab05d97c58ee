/*
 * Keeps one node of an in-memory object registry tree: it holds a registered object, its owner, a
 * parent link and an ordered Vector of child Browseables, and exposes them through the Browseable
 * interface. The add, insert and remove methods change that Vector and also keep a doubly linked
 * list of sibling pointers (fPrev/fNext) in step with it. Each change then notifies registered
 * BrowseableListeners. The single-child methods wrap their argument in a one-element array and
 * delegate to the array forms. Static factories at the end choose which entry class to build for
 * an object.
 */
package com.mathworks.services;

import java.util.Vector;

// --------------------------------------------------------------------
// Class
// --------------------------------------------------------------------
class ObjectRegistryEntry implements Browseable {

    // ----------------------------------------------------------------
    // private variables
    // ----------------------------------------------------------------
    private Object fObject;
    private ObjectOwner fOwner = null;
    private ObjectRegistryEntry fParent = null;
    private boolean fCanHaveChildren = true;
    private Vector fChildren = null;
    private Vector fListener = null;
    /**
     * Sibling links run parallel to fChildren's order and are only written into children that are
     * ObjectRegistryEntry instances; other Browseable children keep whatever links they report
     * themselves.
     */
    private Browseable fNext = null;
    private Browseable fPrev = null;

    // ----------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------
    ObjectRegistryEntry(Object object, ObjectOwner owner, boolean
			canHaveChildren) {
	// Initialize internal data
	fObject = object;
	fOwner = owner;
	fParent = null;
	fCanHaveChildren = canHaveChildren;
	fChildren = new Vector();
	fListener = null;
	fNext = null;
	fPrev = null;
    }

    // ----------------------------------------------------------------
    // Access methods
    // ----------------------------------------------------------------
    ObjectOwner getOwner() {
	return fOwner;
    }

    void setParent(ObjectRegistryEntry parent) {	
	fParent = parent;
    }

    void setNextSibling(Browseable next) {
	fNext = next;
    }

    void setPrevSibling(Browseable prev) {
	fPrev = prev;
    }

    // ----------------------------------------------------------------
    // Manage registered objects
    // ----------------------------------------------------------------
    void addChild(Browseable child, int transactionID) {
	addChildren(new Browseable[] { child }, transactionID);
    }

    void addChildren(Browseable children[], int transactionID) {
	if ((children != null) && (children.length > 0)) {
	    // The size before the loop is the index of the first appended child, which the event
	    // reports as its position; for example, with 3 existing children the new ones start at 3.
	    int sizeb4 = browseableChildCount();
	    for (int firstPass = 0; firstPass < children.length; firstPass++) {
		// Don't add any duplicates to the list of children
		if ( fChildren.contains(children[firstPass]) ) {
		    continue;
		}
		// update siblingPrev based on content of fChildren
		Browseable siblingPrev = null;
		if (fChildren.size() > 0) {
		    // The current last child becomes the previous sibling of the child being appended, so
		    // the chain is extended one link per new child.
		    siblingPrev = (Browseable) fChildren.lastElement();
		}
		// adjust the next pointer of siblingPrev
		if (siblingPrev instanceof ObjectRegistryEntry) {
		    ((ObjectRegistryEntry) siblingPrev).setNextSibling(
							children[firstPass]);
		}
		// adjust the next/prev pointers of children[firstPass]
		if (children[firstPass] instanceof ObjectRegistryEntry) {
		    ((ObjectRegistryEntry) children[firstPass]).setPrevSibling(
							siblingPrev);
		    ((ObjectRegistryEntry) children[firstPass]).setNextSibling(
									null);
		}
		// Set the parent of this object to me
		if (children[firstPass] instanceof ObjectRegistryEntry) {
		    ((ObjectRegistryEntry) children[firstPass]).setParent(this);
		}
		// Append the child
		fChildren.addElement(children[firstPass]);
	    }
	    // 0: child added
	    fireBrowseableEvent(new BrowseableEvent(this,
		0, children, sizeb4, transactionID));
	}
    }

    void insertChild(Browseable child, int index, int transactionID) {
	insertChildren(new Browseable[] { child }, index, transactionID);
    }

    void insertChildren(Browseable children[], int index, int transactionID) {
	// if just appended, call addChildren
	if ( index >= fChildren.size() ) {
	    addChildren(children, transactionID);
	} else if ((children != null) && (children.length > 0)) {
	    Browseable siblingPrev = null,
			siblingNext = null;
	    // get prevChild of children[0]
	    if ( index > 0 ) {
		siblingPrev = (Browseable) fChildren.elementAt(index - 1);
	    }
	    // siblingNext is found once, before the loop; every inserted child is placed in front of
	    // this same node, while siblingPrev advances to each newly inserted child so the batch
	    // keeps its array order.
	    if ( siblingPrev != null ) {
		siblingNext = siblingPrev.browseableNextSibling();
	    } else {
		// With index 0 there is no previous sibling, so the current first child becomes the node
		// the batch goes in front of.
		siblingNext = (Browseable) fChildren.firstElement();
	    }
	    int insertAt = index;
	    for (int firstPass = 0; firstPass < children.length; firstPass++) {
		// Don't add any duplicates to the list of children
		if ( fChildren.contains(children[firstPass]) ) {
		    continue;
		}
		// adjust the next/prev pointers of children[firstPass]
		if (children[firstPass] instanceof ObjectRegistryEntry) {
		    ((ObjectRegistryEntry) children[firstPass]).setNextSibling(
							siblingNext);
		    ((ObjectRegistryEntry) children[firstPass]).setPrevSibling(
							siblingPrev);
		}
		// adjust the prev pointer of siblingNext
		if (siblingNext instanceof ObjectRegistryEntry) {
		    ((ObjectRegistryEntry) siblingNext).setPrevSibling(
							children[firstPass]);
		}
		// adjust the next pointer of siblingPrev
		if (siblingPrev instanceof ObjectRegistryEntry) {
		    ((ObjectRegistryEntry) siblingPrev).setNextSibling(
							children[firstPass]);
		}
		// Set the parent of this object to me
		if (children[firstPass] instanceof ObjectRegistryEntry) {
		    ((ObjectRegistryEntry) children[firstPass]).setParent(this);
		}
		// Add this object at the correct index
		fChildren.insertElementAt(children[firstPass], insertAt++);
		// The inserted child precedes the next one
		siblingPrev = children[firstPass];
	    }
	    // 0: child added
	    fireBrowseableEvent(new BrowseableEvent(this,
		0, children, index, transactionID));
	}
    }

    void removeChild(Browseable child, int transactionID) {
	removeChildren(new Browseable[] { child }, transactionID);
    }

    void removeChildren(Browseable children[], int transactionID) {
	if ((children != null) && (children.length > 0)) {
	    Browseable siblingNext = null,
			siblingPrev = null;
	    // Remove all children in the list
	    for (int firstPass = 0; firstPass < children.length; firstPass++) {
		// If absent from children vector, move on
		if ( !fChildren.contains(children[firstPass]) ) {
		    continue;
		}
		// get siblings of children[firstPass]
		siblingNext = children[firstPass].browseableNextSibling();
		siblingPrev = children[firstPass].browseablePrevSibling();
		// adjust siblingNext to point to siblingPrev
		if ( siblingNext instanceof ObjectRegistryEntry ) {
		    ( (ObjectRegistryEntry) siblingNext ).setPrevSibling(
			siblingPrev);
		}
		// adjust siblingPrev to point to siblingNext
		if ( siblingPrev instanceof ObjectRegistryEntry ) {
		    ( (ObjectRegistryEntry) siblingPrev ).setNextSibling(
			siblingNext);
		}
		// Detach the child from this parent
		if (children[firstPass] instanceof ObjectRegistryEntry) {
		    ((ObjectRegistryEntry) children[firstPass]).setParent(null);
		}
		// Remove the entry from the children vector
		fChildren.removeElement(children[firstPass]);
	    }
	    // Fire the event (1: child removed)
	    fireBrowseableEvent(new BrowseableEvent(this,
		1, children, transactionID));
	}
    }

    void changeChild(Browseable child, int transactionID, Object changeSource) {
	changeChildren(new Browseable[] { child }, transactionID, changeSource);
    }

    void changeChildren(Browseable children[], int transactionID, Object changeSource) {
	// Fire the event
	if ((children != null) && (children.length > 0)) {
	    // Change notifications use the registry-specific event subclass, which also carries the
	    // changeSource object.
	    fireBrowseableEvent(new ObjRegBrowseableEvent(this,children,changeSource,
		transactionID));
	}
    }
    
    // ----------------------------------------------------------------
    // Browseable methods
    // ----------------------------------------------------------------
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
	return fChildren.size()>0;
    }

    public boolean browseableCanHaveChildren() {
	return fCanHaveChildren;
    }

    public int browseableChildCount() {
	return fChildren.size();
    }

    public Browseable browseableChild(int n) {
	return getChildImpl(n);
    }

    public Browseable[] browseableChildren() {
	Browseable[] sub = new Browseable[browseableChildCount()];
	for (int i=0; i<sub.length; i++)
	    sub[i] = getChildImpl(i);
	return sub;
    }

    public Browseable[] browseableNChildren(int start, int n) {
	Browseable[] sub = null;

	if (validChild(start)) {
	    // The count is capped at the children left after start; for example, start 2, n 5 and 4
	    // children gives min(5, 2) = 2. An invalid start gives an empty array instead.
	    int count = Math.min( n, browseableChildCount() - start );
	    sub = new Browseable[count];
	    int delta = start;
	    for (int i=0; i<sub.length; i++)
		sub[i] = getChildImpl(delta++);
	} else {
	    sub = new Browseable[0];
	}

	return sub;
    }

    public Browseable browseableNextSibling() {
	return fNext;
    }

    public Browseable[] browseableNextNSiblings(int n) {
	Browseable[] siblings = n > 0 ? new Browseable[n] : 
	  new Browseable[0];
	if (n > 0) {
	    int count = 0;
	    for (Browseable next = browseableNextSibling(); 
		 next != null && count < n;
		 next = next.browseableNextSibling()) {
		// Walks the fNext chain from this entry, stopping after n nodes or at the last sibling.
		siblings[count++] = next;
	    }
	    // Fewer siblings than requested means the array is trimmed to the filled prefix.
	    if (count < n) {
		Browseable[] copy = new Browseable[count];
		System.arraycopy(siblings,0,copy,0,count);
		siblings = copy;
	    }
	}
	return siblings;
    }

    public Browseable browseablePrevSibling() {
	return fPrev;
    }
 
    public Browseable[] browseablePrevNSiblings(int n) {
 	Browseable[] siblings = n > 0 ? new Browseable[n] : 
 	  new Browseable[0];
 	if (n > 0) {
 	    int count = 0;
 	    for (Browseable prev = browseablePrevSibling();
 		 prev != null && count < n;
 		 prev = prev.browseablePrevSibling()) {
 		// Walking backwards, each found sibling is stored from the end of the array so the result
 		// is in sibling order, with the nearest one last. For example, n 3 with only two
 		// predecessors A (nearest) then B fills slots 2 and 1, and the copy from offset n - count
 		// = 1 gives [B, A].
 		siblings[n-1-count++] = prev;
 	    }
 	    if (count < n) {
 		Browseable[] copy = new Browseable[count];
 		System.arraycopy(siblings,n-count,copy,0,count);
 		siblings = copy;
 	    }
 	}
 	return siblings;
     }

    public int browseableChildFetchCount() {
	return -1;
    }
    
    public void addBrowseableListener(BrowseableListener listener) {
	// Check whether we've recieved any other listeners
	if (fListener == null) {
	    // The listener Vector is created lazily and dropped again when it becomes empty, so an
	    // entry with no listeners holds none.
	    fListener = new Vector();
	}
	// Don't add the same listener twice
	if ( !fListener.contains(listener) ) {
	    // Add this listener to our list
	    fListener.addElement(listener);
	}
    }
    
    public void removeBrowseableListener(BrowseableListener listener) {
	if (fListener != null) {
	    // Only remove a registered listener
	    if ( fListener.contains(listener) ) {
		// Remove this object from our listener list
		fListener.removeElement(listener);
	    }
	    // Free memory if we've no listener now
	    if (fListener.size() == 0) {
		fListener = null;
	    }
	}
    }

    // ----------------------------------------------------------------
    //private methods
    // ----------------------------------------------------------------
    private void fireBrowseableEvent(BrowseableEvent event) {
	if ( fListener != null && fListener.size() > 0 ) {
	    // Iterate over a copy of the listener list
	    Vector listeners = (Vector) fListener.clone();
	    for (int i=0; i<listeners.size(); i++) {
		BrowseableListener listener = (BrowseableListener) 
						listeners.elementAt(i);

		// Codes 0, 1 and 2 are the add, remove and change events produced by the methods above;
		// unknown codes are ignored.
		switch (event.getEventType()) {
		    case 0: {
			listener.childAdded(event);
			break;
		    }

		    case 1: {
			listener.childRemoved(event);
			break;
		    }

		    case 2: {
			listener.childChanged(event);
			break;
		    }

		    case 101: {
			listener.transactionStarted(event);
			break;
		    }

		    case 102: {
			listener.transactionEnded(event);
			break;
		    }

		    default: {
			break;
		    }
		}
	    }
	}
    }

    // ----------------------------------------------------------------
    // support methods
    // ----------------------------------------------------------------
    private final Browseable getChildImpl(int n) {
	Browseable child = null;
	// Out-of-range indexes give null rather than an exception.
	if (validChild( n )) {
	    child = (Browseable) fChildren.elementAt(n);
	}
	return child;
    }

    private final boolean validChild(int n) {
	// An index counts as valid only if it lies inside fChildren and the element there is a
	// Browseable.
	return n >= 0 && n < fChildren.size() && 
	  fChildren.elementAt(n) instanceof Browseable;
    }

    /**
     * static factory method
     */
    static ObjectRegistryEntry newEntry(Object obj, 
					ObjectOwner owner, 
					boolean canHaveChildren) {
	ObjectRegistryEntry entry = null;
	// Objects that are themselves Browseable get the dynamic entry class, which receives no
	// canHaveChildren argument; all other objects get a plain entry.
	if (obj instanceof Browseable) {
	    entry = new ObjectRegistryEntryDynamic((Browseable)obj,owner);
	} else {
	    entry = new ObjectRegistryEntry(obj,owner,canHaveChildren);
	}
	return entry;
    }	

    static ObjectRegistryEntry newStaticEntry(Object obj,
					      ObjectOwner owner,
					      boolean canHaveChildren) {
	// Always builds a plain entry, even for a Browseable object.
	return new ObjectRegistryEntry(obj,owner,canHaveChildren);
    }
}
