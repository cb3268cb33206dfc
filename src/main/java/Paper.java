/*
 * Models one bibliographic paper record and converts it to and from an XML element, and also to an
 * HTML div and a BibTeX entry. Paper(Node) reads attributes and then child elements, and asNode
 * writes the same element and attribute names back, so a stored record can round-trip. updateWith
 * folds a freshly fetched record into a stored one and records each change in changedList and the
 * changed flag. setCitation, setPrint and setPrints also write to these, and only setChanged
 * clears the flag. Identity rests on the title alone: equals and hashCode both go through
 * comparableTitle, so titles differing only in case, spaces or punctuation count as one paper.
 */
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Paper implements Nodeable {
    
    /**
     * True only after a priority attribute was parsed; asNode writes priority only then, and
     * priority stays at -1 otherwise.
     */
    private boolean hasPriority;
    private int priority = -1;
    
    /**
     * Separates "no count known" from a count of zero; it is set only by setNumCites or a cites
     * element and is never cleared.
     */
    private boolean hasCitationCount;
    private int numCites;
    private String title;
    private String uri;
    private PaperDate addedDate;
    private Citation citation;
    private Submission submission;
    private Authors authors;
    private Categories categories;
    private Prints prints;
    private Links links;
    /**
     * True only when an ecopyAvailable element held a URL that parsed; then availableECopyUrl is
     * non-null and asNode writes it back.
     */
    private boolean isECopyAvailable;
    private URL availableECopyUrl;
    private String bibcode;
    /**
     * New papers start selected, and parsing keeps them selected unless the selected attribute is
     * exactly "false".
     */
    private boolean isSelected = true;
    private boolean trash = false;
    /**
     * Set by updateWith and the citation and print setters, and left set until setChanged(false);
     * nothing in this class empties changedList.
     */
    private boolean changed;
    private List changedList;   // strings specifying what updateWith() changed
    
    /**
     * Starts dated today with an empty Authors; categories, prints, citation, submission and links
     * stay null until set.
     */
    public Paper (String aTitle) {
        title = aTitle;
        addedDate = PaperDate.today();
        authors = new Authors();
        changed = false;
        changedList = new ArrayList();
    }
    
    /**
     * Attributes are read before children; fields with no matching child keep their defaults, so
     * title, authors and addedDate can be null when the element lacks them.
     */
    public Paper (Node paperNode) {
        crackAttributes(paperNode);
        crackData(paperNode);
        changed = false;
        changedList = new ArrayList();
    }
    
    private Paper(Paper aPaper) {
        throw new IllegalArgumentException("this is not used");
    }
    
    public Node asNode(Document owner) {
        // The child order here is the order written out; crackData matches children by name, so
        // order does not matter when reading back.
        Element paper = owner.createElement("paper");
        // Only papers that had a priority get the attribute, so an absent attribute reads back as
        // hasPriority false.
        if (hasPriority()) paper.setAttribute("priority", String.valueOf(getPriority()));
        paper.setAttribute("selected", (isSelected() ? "true" : "false"));
        
        if (links != null) paper.appendChild(links.asNode(owner));
        
        NodeUtilities.appendChildWithText (paper, "title", getTitle());
        if (bibcode != null) NodeUtilities.appendChildWithText (paper, "bibcode", getBibcode());
        // authors must be non-null here; the Node constructor leaves it null when the element had
        // no authors child.
        paper.appendChild(authors.asNode(owner));
        if (hasCitationCount()) {
            NodeUtilities.appendChildWithInt (paper, "cites", getNumCites());
        }
        if (isElectronicCopyAvailable()) {
            NodeUtilities.appendChildWithText(paper, "ecopyAvailable",
                getAvailableECopyUrl().toString());
        }
        
        // The empty trash element carries the flag by its presence alone; crackData sets trash
        // when it sees one.
        if (trash) paper.appendChild(owner.createElement("trash"));
        
        if (prints != null) paper.appendChild(prints.asNode(owner));
        if (categories != null) paper.appendChild(categories.asNode(owner));
        // Empty citations and submissions are left out, matching isPublished and isSubmitted, so
        // the empty objects created by getCitation and getSubmission are not written.
        if (citation != null && !citation.isEmpty()) {
            paper.appendChild(citation.asNode(owner));
        }
        if (submission != null && !submission.isEmpty()) {
            paper.appendChild(submission.asNode(owner));
        }
        if (addedDate != null) paper.appendChild(addedDate.asNode(owner));
        return paper;
    }
    
    /** updateWith() takes over the number of citations, categories, prints,
     *  citation, links and bibcode from the other paper where appropriate.
     *  @return true iff something changed. */
    public boolean updateWith(Paper aPaper) {
        
        // A count from the other paper always overwrites this one and counts as a change, even
        // when the number is the same.
        if (aPaper.hasCitationCount()) {
            setNumCites(aPaper.getNumCites());
            changed = true;
            changedList.add("citations");
        }
        
        Categories newCategories = aPaper.getCategories();
        // categories can be null.
        if (newCategories != null && categories != null) {
            // Merges only when the other paper has a category this one lacks: for example, this
            // {a, b} and other {b, c} merge because c is missing. When this paper has no
            // categories at all, the other's are not taken.
            if (!categories.getCategories().containsAll(newCategories.getCategories())) {
                newCategories = newCategories.mergeWith(categories);
                setCategories(newCategories);
                changed = true;
                changedList.add("categories");
            }
        }
        
        // only fill in the URL if none is known yet.
        if (uri == null && aPaper.getUri() != null) {
            uri = aPaper.getUri();
            changed = true;
            changedList.add("ADS URL");
        }
        // only a citation date that is null gets updated.
        if (citation != null && citation.getDate() == null) {
            // The date is passed on through its "Month Year" string form from PaperDate.toString.
            if (aPaper.citation != null && aPaper.citation.getDate() != null) {
                citation.setDate(aPaper.citation.getDate().toString());
                changed = true;
                changedList.add("citation date");
            }
        }
        
        // for prints, each version has a PrintList.  If the other has anything
        // that this one does not, we check for those.
        //
        Prints newPrints = aPaper.getPrints();
        if (newPrints != null) {
            if (prints != null) {
                // When prints are merged, setPrints marks the change and adds "setPrints" to
                // changedList, but no downloads are queued on this path.
                List printList = prints.printList();
                if (!printList.containsAll(newPrints.printList())) {
                    newPrints = newPrints.mergeWith(prints);
                    setPrints(newPrints);
                }
            } else {
                if (newPrints.printList().size() > 0) {
                    setPrints(newPrints);
                    // all of the prints are new.  download them all.
                    List newPrintList = new ArrayList(newPrints.printList());
                    for (int i = 0; i < newPrintList.size(); i++) {
                        DBUpdater.getInstance().getDownloader().add(((Print) newPrintList.get(i)).getName());
                    }
                }
            }
        }
        
        if (citation == null) {
            // getCitation creates an empty Citation on the other paper when it has none, so
            // newCitation is never null and this branch always fills a missing citation.
            // setCitation then also adds "setCitation" next to "citation".
            Citation newCitation = aPaper.getCitation();
            if (newCitation != null) {
                setCitation(newCitation);
                changed = true;
                changedList.add("citation");
            }
        }
        
        if (links == null && aPaper.links != null) {
            links = aPaper.links;
            changed = true;
            changedList.add("links");
        }
        
        // The bibcode is taken over without setting changed or adding to changedList.
        if (bibcode == null && aPaper.bibcode != null) {
            bibcode = aPaper.bibcode;
        }
        
        // changed is not reset at the start, so a true result and this log line can also reflect
        // changes made before this call.
        if (changed) {
            Util.getLogger("").info("updating " + this);
        }
        return changed;
    }
    
    /** returns a string consisting of the lowercase letters and digits of the
     *  title, used for comparing titles. */
    static String comparableTitle(String title) {
        // Lowercases the title, encodes it with the platform default charset, then compacts the
        // bytes in place, keeping only bytes 96 to 127 and the digits 48 to 57; free is the write
        // index. For example, "Polar rain: Solar" and "Polar rain - Solar" both become
        // "polarrainsolar", since spaces, colons and hyphens fall outside the kept ranges.
        byte [] buf = title.toLowerCase().getBytes();
        int free = 0;
        for (int i = 0; i < buf.length; i++) {
            if (
                buf[i] >= 96 && buf[i] <= 128 || buf[i] >= 48 && buf[i] < 58) {
                buf[free] = buf[i];
                free++;
            }
        }
        return new String(buf, 0, free);
    }
    
    static int titleHashCode(String title) {
        return comparableTitle(title).hashCode();
    }
    
    public int hashCode() {
        return titleHashCode(title);
    }
    
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        // The cast means a non-Paper argument throws ClassCastException instead of returning
        // false.
        Paper op = (Paper) o;
        // For titles reading "reply", equality falls to the added date instead of the title. Only
        // this title is lowercased, so the other title must be exactly "reply"; two null dates
        // count as equal.
        if (title.toLowerCase().equals("reply") && op.getTitle().equals("reply")) {
            if (getDate() == null && op.getDate() == null) return true;
            if (getDate() != null) return getDate().equals(op.getDate());
            return false;
        }
        // Otherwise papers are equal when their comparable titles match, which agrees with
        // hashCode, since it hashes the same string.
        return comparableTitle(op.getTitle()).equals(
            comparableTitle(getTitle()));
    }
    
    public int getPriority() {
        return priority;
    }
    
    public boolean hasPriority() {
        return hasPriority;
    }
    
    public boolean isSelected() {
        return isSelected;
    }
    
    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }
    
    public void setIsSelected(Object selected) {
        // Only Boolean.TRUE selects; null, Boolean.FALSE or any other object deselects.
        setIsSelected(Boolean.TRUE.equals(selected));
    }
    
    public void selectIffNoECopy () {
        // Selects exactly the papers that have no local print on record, as reported by
        // haveElectronicCopy.
        isSelected = !haveElectronicCopy();
    }
    
    public void selectIffHasAuthor (String surname) {
        isSelected = hasAuthorWithSurname(surname);
    }
    
    public void invertIsSelected() {
        isSelected = !isSelected;
    }
    
    /** getSortDate - returns longs that always increase when dates increase.
     */
    public long getSortDate() {
        // Uses the publication date, else the submission date, else the added date, the same
        // precedence getPaperRecord uses for its date line.
        if (isPublished() && citation.hasDate()) {
            return citation.getDate().getTimeInMillis();
        }
        if (isSubmitted() && submission.hasDate()) {
            return submission.getDate().getTimeInMillis();
        }
        // addedDate must be non-null here; the Node constructor sets it only from a date child.
        return addedDate.getTimeInMillis();
    }
    
    /** Returns the title of the paper.
     *  The title is either the title found in the web site, or one
     *  typed by the user.
     *  @return The title.
     */
    public String getTitle() {
        return title;
    }
    
    /** getUri - returns the URI associated with the paper if one existed, or
     *  null if not. (the URI is the link to the citation page, i.e.
     *  "http://adsabs.harvard.edu/abs/1988ApJ...332..659R").
     *  @return The URI.
     */
    public String getUri() {
        return uri;
    }
    
    /** getAdsURL - returns the URI associated with the paper as a URL if one
     *  existed and is well-formed, or null if not.
     *  @return The URL.
     */
    public URL getAdsURL() {
        if (uri == null) return null;
        // A null uri and a malformed uri both give null, so callers need only one check.
        try {
            return new URL(uri);
        } catch (MalformedURLException e) {
            return null;
        }
    }
    
    public void setNumCites (int citesCount) {
        this.numCites = citesCount;
        // Also marks the count as known, so even setNumCites(0) makes asNode write a cites
        // element.
        this.hasCitationCount = true;
    }
    
    public int getNumCites() {
        return numCites;
    }
    
    public boolean hasCitationCount() {
        return hasCitationCount;
    }
    
    /** Returns true if the paper is published, that is, if it was
     *  accepted by a journal.
     *  @return True if the paper is published.
     */
    public boolean isPublished() {
        return ((citation != null) && (!citation.isEmpty()));
    }
    
    /** Returns true if the paper was submitted, that is, if we know
     *  when its most recent version was put on astro-ph.
     *  @return True if the paper was submitted, false otherwise.
     */
    public boolean isSubmitted() {
        return ((submission != null) && (!submission.isEmpty()));
    }
    
    /**  Returns true if the paper is submitted, but not published. */
    public boolean isSubmittedButNotPublished() {
        return isSubmitted() && !isPublished();
    }
    
    /** Return the date when the paper was added to the database. */
    public PaperDate getDate () {
        return addedDate;
    }
    
    public void setImportDate (PaperDate today) {
        this.addedDate = today;
    }
    
    public PaperDate getPublicationDate() {
        // getCitation never returns null and installs an empty Citation when none exists, so this
        // returns that citation's date, which may be null for an unpublished paper.
        Citation cite = getCitation();
        if (cite != null) {
            return cite.getDate();
        }
        return null;
    }
    
    public String getBibcode() {
        return bibcode;
    }
    
    /** Returns true if this paper has an electronic copy listed
     *  as available.
     */
    public boolean isElectronicCopyAvailable() {
        return isECopyAvailable;
    }
    
    /** Returns a URL pointing to the declared electronic copy. If none is
     *  declared, returns null.
     */
    public URL getAvailableECopyUrl() {
        return availableECopyUrl;
    }
    
    public boolean haveElectronicCopy() {
        // Looks at prints held locally, unlike isElectronicCopyAvailable, which reports a URL
        // declared in the record.
        Prints prints = getPrints();
        return prints != null && !prints.printList().isEmpty();
    }
    
    public boolean hasAuthorWithSurname (String surname) {
        return authors.hasAuthorWithSurname(surname);
    }
    
    public Authors getAuthors() {
        return authors;
    }
    
    public Categories getCategories() {
        return categories;
    }
    
    public void setCategories(Categories aCategories) {
        // Stores a new Categories built from the argument, not the argument itself.
        categories = new Categories(aCategories);
    }
    
    public Citation getCitation() {
        // The lazily created Citation is empty, so isPublished stays false and asNode still omits
        // it.
        if (citation == null) citation = new Citation();
        return citation;
    }
    
    public String getJournal() {
        // returns the journal of the citation, or an empty string if the
        // paper is not published or the citation has no journal.
        String journal = null;
        // isPublished also guarantees that citation is non-null before it is used.
        if (isPublished()) {
            journal = citation.getJournal();
        }
        if (journal != null) return journal;
        return "";
    }
    
    public void setCitation(Citation aCitation) {
        // Every call counts as a change, including the one updateWith makes.
        citation = new Citation(aCitation);
        changed = true;
        changedList.add("setCitation");
    }
    
    public void setPrint(String path) {
        // A null or empty path is ignored; otherwise all existing prints are replaced by this
        // single one.
        if (path == null) return;
        if (path.length() == 0) return;
        
        prints = new Prints();
        prints.addPrint(path);
        setChanged(true);
        changedList.add("setPrint");
    }
    
    public void setPrints(Prints aPrints) {
        // Stores a new Prints built from the argument and always counts as a change.
        prints = new Prints(aPrints);
        setChanged(true);
        changedList.add("setPrints");
    }
    
    /** returns the file path of the last listed print, if any, or an empty
     *  string if none. */
    public String getLastPrint() {
        if (prints == null) return "";
        // The order of prints.elements() decides which path comes back.
        List paths = prints.elements();
        if (paths.isEmpty()) return "";
        return paths.get(paths.size() - 1).toString();
    }
    
    public Prints getPrints () {
        return prints;
    }
    
    public Submission getSubmission() {
        if (submission == null) submission = new Submission();
        return submission;
    }
    
    public void setIsInCategory(String aCategory, boolean isMember) {
        if (isMember) addCategory(aCategory);
        else removeCategory(aCategory);
    }
    
    public void addCategory (String aCategory) {
        if (categories == null) categories = new Categories();
        categories.addCategory(aCategory);
    }
    
    public void removeCategory (String aCategory) {
        if (categories == null) return;
        categories.removeCategory(aCategory);
    }
    
    public boolean isInCategory(String aCategory) {
        // "preprints", in any letter case, is derived from the paper's state (submitted but not
        // published) and is never looked up in categories.
        if (aCategory.equalsIgnoreCase("preprints"))
            return isSubmitted() && !isPublished();
        if (categories == null) return false;
        return categories.hasCategory(aCategory);
    }
    
    /**
     * Writes one BibTeX field line: name "year" and value 1988 give four spaces, then "year =
     * {1988},".
     */
    private static void appendField (StringBuffer buffer, String name, Object value) {
        buffer.append("    ");
        buffer.append(name);
        buffer.append(" = {");
        buffer.append(value);
        buffer.append("},\n");
    }
    
    public String toString() {
        return title
            + (hasCitationCount() ? " (" + numCites + " cites)" : "");
    }
    
    /** may need to escape bibtex separators '{' and '}', and part of
     *  the title is likely to be inside '{' and '}'.  */
    public String toBibTeX () {
        StringBuffer result = new StringBuffer();
        result.append("@article{");
        // Object.toString gives the class name, '@' and the hex of hashCode(), which here is the
        // title hash. Replacing '@' yields a key such as "Papern1a2b", so papers with matching
        // comparable titles share a key.
        result.append(super.toString().replace('@','n'));
        result.append(",\n");
        appendField(result, "title", getTitle());
        // The author field uses the Authors object's string form, and the journal field is empty
        // when the paper is unpublished.
        appendField(result, "author", getAuthors());
        appendField(result, "journal", getJournal());
        if (citation != null && citation.hasDate()) {
            PaperDate date = citation.getDate();
            appendField(result, "month", date.getMonth());
            // The month is the full name kept by PaperDate, for example "March".
            appendField(result, "year", date.getYear());
        }
        result.append("}");
        result.append("\n");
        return result.toString();
    }
    
    /** builds an HTML div describing the paper. */
    public Element getPaperRecord (Document html) {
        Element paperRecord = html.createElement("div");
        paperRecord.setAttribute("class", "paper");
        
        PaperUtilities.addTextToDiv(title, "title", paperRecord);
        authors.addTo(paperRecord);
        
        if (isPublished()) {
            citation.addTo(paperRecord);
        }
        else if (isSubmitted()) {
            submission.addTo(paperRecord);
        }
        else addedDate.addTo(paperRecord);
        
        // numCites is 0 when no count was ever read, so no cites line appears; any other value,
        // negative ones included, takes the plural sentence.
        switch (numCites) {
        case 0:
            break;
        case 1 :
            PaperUtilities.addTextToDiv(
                "This paper has been cited once.", 
                "cites", paperRecord);
            break;
        default:
            PaperUtilities.addTextToDiv("This paper has been cited " +
                numCites + " times.", "cites", paperRecord);
        }
        
        if (prints != null) prints.addTo(paperRecord);  
        if (links != null) links.addTo(paperRecord);
        
        return paperRecord;
    }
    
    private void crackAttributes (Node paperNode) {
        NamedNodeMap paperAtts = paperNode.getAttributes();
        Node att;
        String attName, attVal;
        int size = paperAtts.getLength();

        for (int i = 0; i < size; i++) {
            att = paperAtts.item(i);
            attName = att.getNodeName();
            attVal = att.getNodeValue();
            if ("priority".equals(attName)) {
                // A non-numeric priority attribute throws NumberFormatException out of the
                // constructor.
                priority = Integer.parseInt(attVal);
                hasPriority = true;
            } else if ("selected".equals(attName)) {
                // Any value other than exactly "false", including "False", leaves the paper
                // selected.
                isSelected = !"false".equals(attVal);
            }
        }
    }
    
    private void crackData(Node paperNode) {
        NodeList paperData = paperNode.getChildNodes();
        Node node;
        String nodeName;
        int size = paperData.getLength();

        for (int i = 0; i < size; i++) {
            node = paperData.item(i);
            // Children are matched by name only. Text nodes and unknown elements fall through
            // every branch and are ignored, and a repeated element overwrites the earlier one.
            nodeName = node.getNodeName();
            if (nodeName.equals("title")) {
                title = PaperUtilities.extractText(node);
            } else if (nodeName.equals("authors")) {
                authors = new Authors(node);
            } else if (nodeName.equals("categories")) {
                categories = new Categories(node);
            } else if (nodeName.equals("submitted")) {
                submission = new Submission(node);
            } else if (nodeName.equals("citation")) {
                citation = new Citation(node);
            } else if (nodeName.equals("prints")) {
                prints = new Prints(node);
            } else if (nodeName.equals("cites")) {	
                hasCitationCount = true;
                numCites = PaperUtilities.extractInt(node);
            } else if (nodeName.equals("ecopyAvailable")) {
                isECopyAvailable = true;
                try {   // XXX Is that the correct serialization for URLs?
                    String urlString = PaperUtilities.extractText(node);
                    // A URL that does not parse clears both fields, so the paper reads as having
                    // no declared electronic copy.
                    availableECopyUrl = new URL(urlString);
                } catch (MalformedURLException e) {
                    isECopyAvailable = false;
                    availableECopyUrl = null;
                }
            } else if (nodeName.equals("trash")) {
                trash = true;
            } else if (nodeName.equals("bibcode")) {
                bibcode = PaperUtilities.extractText(node);
            } else if (nodeName.equals("date")) {
                addedDate = new PaperDate(node);
            } else if (nodeName.equals("links")) {
                links = new Links(node);
                // uri is taken from the first link in the list, so a links element is expected to
                // hold at least one link.
                uri = ((Link) links.links().get(0)).uri();
            }
        }
    }

    /** @return True iff the paper was marked for deletion.  */
    public boolean isTrash () { return trash; }

    /** @return True iff the paper was marked as changed.
     */
    public boolean isChanged() { return changed; }

    /** List of strings */
    public List getChanges() { return changedList; }
    
    public void setChanged(boolean changed) {
        // This is the only way to clear changed; changedList keeps its entries.
        this.changed = changed;
    }


    /** Marks the paper for future removal from the database. */
    public void setTrash(boolean trash) { this.trash = trash; }

    // for testing comparableTitle
    static public void main (String[] args) {
        // Titles 1 and 2 differ only in punctuation and case and reduce to the same comparable
        // string, so they print the same hash; titles 3 and 4 reduce to different strings.
        String title1 = "Polar rain - Solar coronal electrons in the earth's magnetosphere";
        String title2 = "Polar rain: Solar coronal electrons in the Earth's magnetosphere";
        
        String title3 = "The resolved layer of a collisionless, high beta, supercritical, quasi-perpendicular shock wave. III - Vlasov electrodynamics";
        String title4 = "The resolved layer of a collisionless, high beta, supercritical, quasi-perpendicular shock wave. II - Dissipative fluid electrodynamics";
        
        System.out.println(Paper.titleHashCode(title1));
        System.out.println(Paper.titleHashCode(title2));
        System.out.println(Paper.titleHashCode(title3));
        System.out.println(Paper.titleHashCode(title4));
    }
}
