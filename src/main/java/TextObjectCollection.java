/*
 * Keeps a sorted list of text-wrapping objects made by a factory, and converts it to and from a
 * DOM node whose children are those objects. Mutators re-sort the list and clear the cached
 * toString and hash values, which are then recomputed on next use. Equality compares the element
 * lists in order and requires the same class. Ordering between collections compares their
 * semicolon-joined text.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for handling issues with collections of objects that wrap text snippets.
 *
 */
public class TextObjectCollection implements Comparable {
	
	private TextObjectFactory factory;
	
	private String childNodeName;
	
	private String nodeName;
	
	/**
	 * Sorted by the node and merge constructors and by addElement; the copy constructor keeps the
	 * order of its source.
	 */
	private List elements;
	
	private String description;
	
	/**
	 * Zero marks the cache as empty, so hashCode recomputes it on its next call.
	 */
	private int hashCode;
	
	public TextObjectCollection(String aNodeName, TextObjectFactory aFactory) {
		nodeName = aNodeName;
		factory = aFactory;
		elements = new ArrayList();
	}
	
	public TextObjectCollection(Node aNode, TextObjectFactory aFactory) {
		factory = aFactory;
		nodeName = aNode.getNodeName();
		// The child node name is set here and in the copying constructors only; the
		// name-and-factory constructor leaves it null.
		childNodeName = aFactory.nodeName();
		elements = new ArrayList();
		NodeList children = aNode.getChildNodes();
		int size = children.getLength();
		for (int i = 0; i < size; i ++) {
			Node child = children.item(i);
			// Text children such as whitespace between elements are skipped; every other child
			// must match the factory's node name, or objectFrom throws.
			if (child.getNodeType() != Node.TEXT_NODE) {
				elements.add(aFactory.objectFrom(child));
			}
		}
		Collections.sort(elements);
	}
	
	public TextObjectCollection(TextObjectCollection aCollection) {
		factory = aCollection.factory;
		nodeName = aCollection.nodeName;
		childNodeName = aCollection.childNodeName;
		elements = new ArrayList(aCollection.elements());
	}
	
	public TextObjectCollection(TextObjectCollection c1, TextObjectCollection c2) {
		factory = c1.factory;
		nodeName = c1.nodeName;
		childNodeName = c1.childNodeName;
		// The HashSet drops elements present in both collections, using TextObject equality by
		// class and text; the list is sorted again because set order is arbitrary.
		Set elementsSet = new HashSet();
		elementsSet.addAll(c1.elements());
		elementsSet.addAll(c2.elements());
		elements = new ArrayList(elementsSet);
		Collections.sort(elements);
	}
	
	public final Node asNode(Document owner) {
		return NodeUtilities.nodeWithChildren(owner, nodeName, elements());
	}
	
	protected final void removeElement(String text) {
		ListIterator iter = elements().listIterator();
		while(iter.hasNext()) { 
			// Every element whose text matches is removed, not just the first one.
			if (iter.next().toString().equals(text)) iter.remove();
		}
		// Clearing both caches makes toString and hashCode recompute from the changed list.
		description = null;
		hashCode = 0;
	}
	
	protected final void addElement(String text) {
		elements.add(factory.objectFromText(text));
		Collections.sort(elements);
		description = null;
		hashCode = 0;
	}
	
	/**
	 * The list itself is returned, not a copy.
	 */
	public final List elements() {
		return elements;
	}

	public final int hashCode() {
		if (hashCode == 0) {
			StringBuffer all = new StringBuffer();
		    Iterator iter = elements().iterator();
		    while (iter.hasNext()) {
		    	all.append(iter.next().toString());
		    }	
			hashCode = all.toString().hashCode();
		}
		return hashCode;
	}
	
	public final boolean equals(Object o) {
		if (o == null || ! getClass().equals(o.getClass())) return false;
		TextObjectCollection t = (TextObjectCollection)o;
		return elements.equals(t.elements());
	}

	public String toString() {
		if (description == null) {
			StringBuffer result = new StringBuffer();
			Iterator iter = elements().iterator();
			while (iter.hasNext()) {
				result.append(iter.next().toString());
				// Elements are joined with a semicolon and space between them, so A and B give "A;
				// B".
				if (iter.hasNext()) result.append("; ");
			}
			description = result.toString();
		}
		return description;
	}

	/**
	 * Any two collections can be compared by their joined text, whereas equals also requires the
	 * same class.
	 */
	public int compareTo(Object o) {
		TextObjectCollection c = (TextObjectCollection)o;
		return toString().compareTo(c.toString());
	}

}
