/*
 * Gathers the link children of a node into a list of Link objects, and turns them back into a
 * links XML element or into a div of class links holding one anchor per link.
 */
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Links implements Nodeable {
	
	private List links=new ArrayList();
	
	public Links(Node n) {
		NodeList subNodes=n.getChildNodes();
		final int size = subNodes.getLength();
		for (int i = 0; i < size; i++) {
			Node child=subNodes.item(i);
			String nodeName=child.getNodeName();
			// Only direct children named link are read; text nodes and other elements are skipped.
			if(nodeName.equals("link")) {
				links.add(new Link(child));
			}
		}
	}
	public List links(){
		return links;
	}
		
	public Node asNode(Document owner) {
		return NodeUtilities.nodeWithChildren(owner,"links",links()); 			
	}
	public void addTo(Element paperRecord) {
		Document doc=paperRecord.getOwnerDocument();
		Element div=doc.createElement("div");
		div.setAttribute("class","links");
		Iterator l=links().iterator();
		while(l.hasNext()) {
			Link link=(Link)l.next();
			link.addTo(div);
		}
		paperRecord.appendChild(div);
		
	}

}
