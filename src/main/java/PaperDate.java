/*
 * Represents a month-and-year date, held as a full English month name, an int year and a
 * millisecond timestamp used for ordering. Dates come from parseDate strings like "Mar 1988", from
 * today(), or from a date element with month and year children. Every one of these paths goes
 * through init, which checks the year and normalizes the month. asNode writes the same date
 * element back, and toString gives the "Month Year" form. NULL_DATE is a special instance that
 * ranks below every other date.
 */
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** This class represents a date -- month and year.
 *  It can be constructed by specifying the appropriate strings,
 *  or from an XML node. */
public class PaperDate implements Comparable, Nodeable {
    
    /**
     * Has no month, year 0 and milliseconds 0. It ranks below every other date, also one before
     * 1970 whose milliseconds are negative; its toString gives an empty string.
     */
    public static final PaperDate NULL_DATE = new PaperDate() {
        public int compareTo(Object o) {
            if (o == this) return 0;
            return -1;
        }
        public String toString() { return ""; }
    };

    public static PaperDate today() {
        GregorianCalendar calendar = new GregorianCalendar();
        return new PaperDate(PaperUtilities.numToMonth(calendar.get(Calendar.MONTH)),
                             calendar.get(Calendar.YEAR));
    }
    
    private static String normalizeMonth(String aMonth) {
        // Inputs shorter than three letters throw, so "Ju" cannot stand for June or July.
        if (aMonth.length() < 3)
            throw new IllegalArgumentException("Unknown month: " + aMonth);
        String month = aMonth.toLowerCase();
        // Accepts any prefix of at least three letters, in any case: "Sep", "sept" and "SEPTEMBER"
        // all give "September".
        if ("january".startsWith(month)) return "January";
        if ("february".startsWith(month))  return "February";
        if ("march".startsWith(month))  return "March";
        if ("april".startsWith(month))  return "April";
        // Only "may" itself matches, since the three-letter minimum leaves no shorter prefix.
        if ("may".equals(month))  return "May";
        if ("june".startsWith(month))  return "June";
        if ("july".startsWith(month))  return "July";
        if ("august".startsWith(month))  return "August";
        if ("september".startsWith(month))  return "September";
        if ("october".startsWith(month))  return "October";
        if ("november".startsWith(month))  return "November";
        if ("december".startsWith(month))  return "December";
        // An unrecognized month of three or more letters does not throw: it prints a stack trace
        // and falls back to January.
        new IllegalArgumentException("Unknown month: " + aMonth).printStackTrace();
        return "January";
    }

    public static PaperDate parseDate(String date) {
        if ("today".equalsIgnoreCase(date))
            return today();
        // Splits at the first space: "Mar 1988" gives month "Mar" and year 1988, hence March 1988.
        // Any further space lands in the year text, which parseInt rejects.
        int space = date.indexOf(' ');
        if (space == -1)
            throw new IllegalArgumentException("Missing space: " + date);
        String month = date.substring(0, space);
        int year = -1666;
        try {
            year = Integer.parseInt(date.substring(space + 1, date.length()));
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("Invalid year: " + date);
        }        
        return new PaperDate(month, year);
    }

    public PaperDate (String aMonth, int aYear) {
        init(aMonth, aYear);
    }

    public PaperDate (Node n) {
        NodeList subNodes = n.getChildNodes();
        String aMonth = null;
        int aYear = -1666;
        // A flag, not the -1666 start value, detects a missing year, so a year of any value that
        // is present is passed on to init.
        boolean missingYear = true;
        Node node;
        String nodeName;
        int size = subNodes.getLength();

        for (int i = 0; i < size; i++) {
            node = subNodes.item(i);
            nodeName = node.getNodeName();
            if (nodeName.equals("month")) {
                aMonth = PaperUtilities.extractText(node);
            } else if (nodeName.equals("year"))	{
                aYear = PaperUtilities.extractInt(node);
                missingYear = false;
            }
        }
	
        // Both children must be present; when month or year elements repeat, the last one wins.
        if (aMonth == null)
            throw new IllegalArgumentException("Missing month");
        if (missingYear)
            throw new IllegalArgumentException("Missing year");

        init(aMonth, aYear);
    }

    private void init(String aMonth, int aYear) {
        // Years below 1000 are rejected, which also catches two-digit years such as 88.
        if (aYear < 1000)
            throw new IllegalArgumentException("aYear < 1000: " + aYear);
        month = normalizeMonth(aMonth);
        year = aYear;
        // Each date is pinned to the 12th of its month in the local time zone, so milliseconds
        // order dates by year and month alone.
        GregorianCalendar calendar = new GregorianCalendar(year, PaperUtilities.monthToNum(month), 12);
        milliseconds = calendar.getTimeInMillis();
    }

    private String month;
    private int year;
    private long milliseconds;

    protected PaperDate() {
        // this is needed for NULL_DATE
    }
    
    public Node asNode(Document owner) {
        Node date = owner.createElement("date");
        NodeUtilities.appendChildWithText(date, "month", getMonth());
        NodeUtilities.appendChildWithInt(date, "year", getYear());
        return date;
    }
    
    public long getTimeInMillis() {
        return milliseconds;
    }
    
    /** returns the full month name, e.g. "January". */
    public String getMonth() {
        return month;
    }
    
    public int getYear() {
        return year;
    }

    public int compareTo (Object o) {
        PaperDate date = (PaperDate)o;
        if (date == NULL_DATE)
            return 1;
        // Comparing the long difference by its sign avoids casting it to int; a non-PaperDate
        // argument throws ClassCastException.
        long diff = getTimeInMillis() - date.getTimeInMillis();
        if (diff < 0)
            return -1;
        else if (diff > 0)
            return 1;
        else
            return 0;
    }
    
    public void addTo(Element paperRecord) {
        PaperUtilities.appendTextInDivWithClass(paperRecord, month + " " + year, "date");
    }
    
    public String toString() {
        return getMonth() + " " + getYear();
    }
    
}
