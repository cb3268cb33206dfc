/*
 * Holds a sorted collection of Print entries stored under a prints node. It can be built empty,
 * from a DOM node, as a copy, or by merging two collections. mergeWith returns a new merged
 * collection and leaves both inputs unchanged.
 */
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Prints extends TextObjectCollection {

	public Prints() {
		super("prints", new PrintFactory());
	}
	
	public Prints(Node n) {
		super(n, new PrintFactory());
	}
	
	public Prints(Prints aPrints) {
		super(aPrints);
	}
	
	public Prints(Prints aPrints, Prints anotherPrints) {
		super(aPrints, anotherPrints);
	}
	
	public Prints mergeWith(Prints aPrints) {
		return new Prints(this, aPrints);
	}
	
	public void addPrint(String aPrint) {
		super.addElement(aPrint);
	}
	
	public List printList() {
		return elements();
	}

	/**
	 * Adds a div containing the prints to the paperRecord.
	 * @param paperRecord
	 */
	public void addTo(Element paperRecord) {
	    // Each Print adds its link to one div of class prints, and the div is attached to the
	    // record only after all links are in it.
	    Document doc = paperRecord.getOwnerDocument();
		Element div = doc.createElement("div");
		div.setAttribute("class", "prints");
	    Iterator iter = elements().iterator();
	    while (iter.hasNext()) {
	    	Print p = (Print)iter.next();
	    	p.addTo(div);
	    }
	    paperRecord.appendChild(div);
	}
}
