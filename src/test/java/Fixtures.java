import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Writes papers files for the tests and loads them the way the program does. */
final class Fixtures {

	private Fixtures() {}

	/** A paper element with the given title and further child elements. */
	static String paper(String title, String children) {
		return "<paper selected=\"true\"><title>" + title + "</title>" + children
			+ "<date><month>June</month><year>2005</year></date></paper>";
	}

	static String authors(String... names) {
		StringBuilder result = new StringBuilder("<authors>");
		for (String name : names) result.append("<author>").append(name).append("</author>");
		return result.append("</authors>").toString();
	}

	static String categories(String... names) {
		StringBuilder result = new StringBuilder("<categories>");
		for (String name : names) result.append("<category>").append(name).append("</category>");
		return result.append("</categories>").toString();
	}

	static String dated(String element, String journal, String month, int year) {
		return "<" + element + "><journal>" + journal + "</journal><date><month>" + month
			+ "</month><year>" + year + "</year></date></" + element + ">";
	}

	static File write(File folder, String name, String... papers) throws Exception {
		File file = new File(folder, name);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<papers>");
			for (String paper : papers) out.write(paper);
			out.write("</papers>\n");
		}
		return file;
	}

	static PapersDB load(File folder, String name, String... papers) throws Exception {
		return new PapersDB(write(folder, name, papers).getPath());
	}
}
