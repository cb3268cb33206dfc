/*
 * Builds XHTML pages for categories of papers from template files parsed into DOM documents, then
 * writes them out with an XMLSerializer. The static setters must be called first: basePath locates
 * the templates, outputPath is where pages are written and baseStyle is the stylesheet each page
 * imports. pageFromPapers starts from a clone of the cached general template and fills in the
 * title, nav bar, timestamp and one record per paper. serializePapers names the file after the
 * title and writes it with the shared xhtmlOut format, which emits a strict XHTML doctype,
 * indents, drops comments and leaves style content unescaped.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A recycle bin for generic (and eventually not-so-generic)
 * functions that generate HTML/XHTML.
 */
public final class PageUtilities
{
	/**
	 * The template directory is read on each parse, so setBasePath must run before the first page
	 * is built.
	 */
	private static String basePath;
	private static String outputPath;
	private static String basePage;
	private static String baseStyle;
	
	/**
	 * Shared by every serializePage call, so changes made through addNonEscapedTag affect all
	 * later output.
	 */
	public static OutputFormat xhtmlOut = new OutputFormat();

	/** adds an element to the list of non-escaped (literal) tags
	 * that the Serializer looks for.
	 * @param aFormat the Serializer's OutputFormat to modify
	 * @param tag the tag to add to the Serializer's list of unescaped tags
	 */
	public static void addNonEscapedTag(OutputFormat aFormat, String tag)
	{
		// The format's list is replaced rather than edited. A null list becomes a one-element
		// array, and a tag already present leaves the list untouched. Otherwise a copy one element
		// longer is made, so ["script"] plus "style" gives ["script", "style"].
		String[] tags = aFormat.getNonEscapingElements();
		if (tags == null)
		{
			tags = new String[]{tag};
		}
		else
		{
			int length = tags.length;
			for (int i = 0; i < length; i++)
			{
				if (tag.equals(tags[i]))
				{
					return;
				}
			}
		
			String[] newTags = new String[length + 1];
			System.arraycopy(tags, 0, newTags, 0, length);
			newTags[length] = tag;
			tags = newTags;
		}
		aFormat.setNonEscapingElements(tags);
	}

	/**
	 * Runs after the field initializer above, so xhtmlOut already exists here. Listing style as
	 * non-escaped means the stylesheet text that getBasePage puts inside style elements is written
	 * as is.
	 */
	static
	{
		xhtmlOut.setDoctype("-//W3C//DTD XHTML 1.0 Strict//EN",
			"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd");
		xhtmlOut.setOmitComments(true);
		xhtmlOut.setIndenting(true);
		addNonEscapedTag(xhtmlOut, "style");
	}

	private PageUtilities()
	{
	}

	private static String pathForTemplateFile(String fileName)
	{
		return (new File(basePath, fileName)).getAbsolutePath();
	}

	/** Retrieves the full pathname of the specified file
	 * in the output directory.
	 * @param fileName the basename of the file to get a path for
	 * @return the absolute path name of the given file
	 */
	private static String outputPathForFile(String fileName)
	{
		return new File(outputPath, fileName).getAbsolutePath();
	}

	/**
	 * Returns null when no such element exists, since item(0) on an empty NodeList gives null.
	 */
	private static Element firstElementNamed(Document doc, String tag)
	{
		return (Element) doc.getElementsByTagName(tag).item(0);
	}

	public static Document getBasePage(String theTitle) throws SAXException, IOException
	{
		Document doc = categoryPageTemplate();

		firstElementNamed(doc, "title").appendChild(doc.createTextNode(theTitle));

		Element style = firstElementNamed(doc, "style");
		style.appendChild(doc.createTextNode(" @import url(\"" + baseStyle + "\"); "));
		style.setAttribute("type", "text/css");

		return doc;
	}

	private static Document generalPageTemplate;

	/**
	 * The template path is fixed at the first call, so a later setBasePath does not change the
	 * cached copy. The deep clone lets each page be edited without touching the cache.
	 */
	private static Document categoryPageTemplate() throws SAXException, IOException
	{
		// parse the template once and hand out deep clones of it
		if (generalPageTemplate == null)
		{
			generalPageTemplate = getPage("general_template.html");
		}
		return (Document) generalPageTemplate.cloneNode(true);
	}
	
	/**
	 * Unlike the general template, this one is parsed from disk on every call.
	 */
	public static Document indexPageTemplate() throws SAXException, IOException
	{
		return getPage("index_template.html");
	}

	private static Document getPage(String filename) throws SAXException, IOException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(pathForTemplateFile(filename));
		}
		catch (ParserConfigurationException pce)
		{
			throw new RuntimeException(pce);
		}
	}

	/** sets the directory where the template html pages are found.
	 */
	public static void setBasePath(String uri)
	{
		basePath = uri;
	}

	/** sets the directory where the pages to be written out
	 * are going to get written to
	 */
	public static void setOutputPath(String uri)
	{
		outputPath = uri;
	}

	/**
	 * sets the uri of the base page
	 */
	public static void setBasePage(String uri)
	{
		basePage = uri;
	}

	/** Sets the uri of the style sheet imported by generated pages */
	public static void setBaseStyle(String uri)
	{
		baseStyle = uri;
	}

	/**  Generates the Document containing the HTML and title for this category of papers
	 * and the citations for each paper in the category.
	 * (Also adds a nav bar and timestamp and the like.)
	 * @param theTitle the page's title
	 * @param papers the papers whose citations are to be included in this page
	 */
	public static Document pageFromPapers(String theTitle, List papers) throws SAXException, IOException
	{

		// The template must hold elements with the ids left, header and center. If any is missing,
		// getElementById returns null and the append that follows throws.
		Document html = PageUtilities.getBasePage(theTitle);

		// put the header shtuff in there
		Element nav = PageUtilities.makeNavBar(html);
		html.getElementById("left").appendChild(nav);

		Element timestamp = html.createElement("div");
		PageUtilities.makeTimestamp(timestamp);
		html.getElementById("left").appendChild(timestamp);

		Element titleBar = html.createElement("div");
		titleBar.setAttribute("id", "title_bar");
		Element hTitle = html.createElement("h1");
		hTitle.appendChild(html.createTextNode(theTitle));
		hTitle.setAttribute("id", "title");
		titleBar.appendChild(hTitle);
		titleBar.appendChild(html.createElement("hr"));
		html.getElementById("header").appendChild(titleBar);

		// for each paper in the list, add its record to the main div
		Element main = html.createElement("div");
		main.setAttribute("id", "main");

		// Each list element is cast to Paper, so any other type throws ClassCastException, and
		// records keep list order. The main div then goes before the first hr inside center. With
		// no hr there, the null reference makes insertBefore append it at the end.
		ListIterator l = papers.listIterator();
		while (l.hasNext())
		{
			main.appendChild(((Paper) l.next()).getPaperRecord(html));
		}

		// add paperList to html
		html.getElementById("center").insertBefore(main,
			html.getElementById("center").getElementsByTagName("hr").item(0));

		return html;
	}

	/** writes the given document to a file with the given filename in the output directory
	 */
	public static void serializePage(Document html, String filename) throws SAXException, IOException, DOMException
	{
		// filename is resolved against outputPath. An unset outputPath makes it resolve against
		// the working directory.
		String path = outputPathForFile(filename);
		

		try (Writer webPage = new BufferedWriter(new FileWriter(path)))
		{
			// take the DOM we just made, and make it go home to rest in a platter of strings
			XMLSerializer serializer = new XMLSerializer(webPage, xhtmlOut);
			
			// Writes through the buffered writer using the doctype, indenting and comment settings
			// of xhtmlOut.
			serializer.serialize(html);
		}
	}

	/**
	 * Generates the web page file with the HTML and title for this category of
	 * papers and the citations for each paper in the category; saves it to the
	 * output directory, named for the category (kinda).
	 * @param theTitle the page's title
	 * @param papers the papers whose citations are to be included in this page
	 */
	public static void serializePapers(String theTitle, List papers) throws SAXException,
		IOException, DOMException
	{

		// generate the filename for the category whose original/full name is (eg.) theTitle
		String filename = PaperUtilities.spaceToUnderscore(theTitle) + ".html";

		// The file name is the title passed through PaperUtilities.spaceToUnderscore with ".html"
		// appended, and the page goes into outputPath.
		serializePage(pageFromPapers(theTitle, papers), filename);
	}

	// creates an anchor element without adding it anywhere (unlike appendAHref)
	public static Element makeAHref(Document doc, String href, String text)
	{
		Element anchor = doc.createElement("a");
		anchor.setAttribute("href", href);
		anchor.appendChild(doc.createTextNode(text));
		return anchor;
	}
	
	public static void appendAHref(Node aNode, String href, String text)
	{
		Document doc = aNode.getOwnerDocument();
		// make an anchor object
		aNode.appendChild(makeAHref(doc, href, text));
	}

	/**
	 * Adds one link per category, in the order CategoryMap.categoriesIterator yields them. Each
	 * link points at CategoryMap.get(name) plus ".html" and is labelled with the name, and a fixed
	 * link to the ten-most-recent page follows.
	 */
	public static Element makeNavBar(Document doc)
	{
		// add a navigation bar
		Element nav = doc.createElement("div");
		nav.setAttribute("id", "nav");

		Iterator iter = CategoryMap.categoriesIterator();
		while (iter.hasNext())
		{
			// link each category to its page by relative pathname
			String theCategory = iter.next().toString();
			appendAHref(nav, CategoryMap.get(theCategory) + ".html", theCategory);
		}
		
		appendAHref(nav, "ten_most_recent.html", "Ten Most Recent");
		
		return nav;
	}

	/**
	 * Fills the given element with an hr, a "Last Updated: " line and the current date as month
	 * name, day and year. Calendar.MONTH is zero-based, so PaperUtilities.numToMonth receives 0
	 * for January.
	 */
	private static void makeTimestamp(Element time)
	{
		// tag it with id "timestamp" so we can format it nicely with our css
		time.setAttribute("id", "timestamp");

		// Grab the appropriate Document...
		Document doc = time.getOwnerDocument();
		time.appendChild(doc.createElement("hr"));

		Element label = doc.createElement("div");
		label.appendChild(doc.createTextNode("Last Updated: "));
		time.appendChild(label);

		Element date = doc.createElement("div");
		// Each part calls getInstance separately, so the three fields come from three separate
		// readings of the clock.
		date.appendChild(doc.createTextNode(PaperUtilities.numToMonth(GregorianCalendar
			.getInstance().get(Calendar.MONTH))
			+ " " + GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH)
			+ ", " + GregorianCalendar.getInstance().get(Calendar.YEAR)));

		time.appendChild(date);
	}
}
