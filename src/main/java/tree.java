/*
 * Reads an indented outline file from the applet's code base into a tree of tree_node objects and
 * shows it in a tree_panel in the center of a BorderLayout, optionally with a find bar on one
 * side. init reads the parameters for colors, font, link base, target frame and click behavior,
 * then parses the file. Any problem fills the two-line errorMessage and returns at once, and the
 * panel's paint then draws that message instead of the tree. The find buttons walk the tree in
 * document order from the panel's current selection and hand each match back to the panel, while
 * scroll events and start only trigger repaints.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.io.DataInputStream;
import java.net.MalformedURLException;
import java.net.URL;

/** tree.java {{{

    This implements the standard Applet interface, and initializes
    its own tree_node structure with the data file, then places
    a tree_panel to display it in the center of its BorderLayout,
    with an optional search panel beside it.  It also
    makes event-handling decisions for the Applet as a whole.*/

public class
tree extends Applet	{ /* {{{ */
    
    /**
     * Each flag is true only when its parameter is exactly "1". bulletlink makes a click on a
     * leaf's bullet select it and follow its link, and arrowlink does the same for an arrow click.
     * textopen makes a click on a node's text also toggle it, and singleopen makes opening a
     * branch close the sibling branches of its ancestors.
     */
    boolean bulletlink = false;
    boolean arrowlink  = false;
    boolean textopen   = false;
	boolean singleopen = false;
    
    Color textcolor    = Color.black;
    Color bulletcolor  = Color.black;
    Color arrowcolor   = Color.blue;
    Font f;
    FontMetrics fmetrics;
    /**
     * Line height of the chosen font in pixels; it is also the indent per level and the size of
     * one scroll step in tree_panel.
     */
    int    fquantum;
    /**
     * Shown by tree_panel.paint in place of the tree; a non-null first entry means init stopped
     * early.
     */
    String[]  errorMessage = new String[] { null, null };
    /**
     * Base for relative node links; null when linkbase is empty, which stops the panel from
     * following any link.
     */
    URL    urlBase;
    String sTargetFrame = "";
    String sGet         = "";

    /**
     * Created with the object, so it exists before init adds it; it reads most of these fields
     * through its host reference.
     */
    tree_panel scrollPanel = new tree_panel(this); // contains tree
    Panel        searchPanel = new Panel();        // contains "find" data
	TextField findtext;
	Button    findnext;
	Button    findprev;

public void
init() { /* {{{ */
    super.init();

    setLayout(new BorderLayout()); // to contain the tree_panel

    add("Center", scrollPanel);
    // These bars replace the ones tree_panel creates for itself. They start hidden, and paint
    // shows them once the tree outgrows the panel.
    scrollPanel.vscroll = new Scrollbar(Scrollbar.VERTICAL);
    scrollPanel.hscroll = new Scrollbar(Scrollbar.HORIZONTAL);
    scrollPanel.vscroll.show(false);
    scrollPanel.hscroll.show(false);
    scrollPanel.add(scrollPanel.vscroll);
    scrollPanel.add(scrollPanel.hscroll);

	// The same parameter both turns on the search bar and names the BorderLayout side it goes to.
	String s = getParameter("find");
	if (s != null) {
		searchPanel.setLayout(new FlowLayout());
		searchPanel.add(findtext = new TextField(10));
		searchPanel.add(findnext = new Button(getParameter("findnext") ==
		                          null ? "Find next" : getParameter("findnext")));
		searchPanel.add(findprev = new Button(getParameter("findprev") ==
		                          null ? "Find prev" : getParameter("findprev")));
		// Nothing is selected yet, so searching backwards has nowhere to start; paint later
		// enables each button as the selection allows.
		findprev.enable(false);
		// A side that is not one of the four leaves the search panel unattached and ends init with
		// an error.
		if (!s.equals("North") && !s.equals("South") && !s.equals("East") &&
				!s.equals("West")) {
			errorMessage[0] = "find parameter must be one of:";
			errorMessage[1] = "North, South, East, West.";
			return;
		}
		add(s, searchPanel);
	}

	String datafilename = getParameter("datafile");
	if (datafilename == null)
		datafilename = "data.txt";
	sTargetFrame = getParameter("target");
	if (sTargetFrame == null)
		sTargetFrame = "_self"; 
	sGet = getParameter("get");
	if (sGet == null)
		sGet = "";

	String linkbase = getParameter("linkbase");

	// When linkbase is absent, links resolve against the page's own address.
	if (linkbase == null)
		urlBase = getDocumentBase();
	else if (linkbase.equals(""))
		urlBase = null;
	else try {
		urlBase = new URL(linkbase);
	} catch (MalformedURLException e) {
		errorMessage[0] = "Bad linkbase URL: "+linkbase;
		errorMessage[1] = e.toString();
		return;
	}

	String value;
	// Colors are hexadecimal RGB; for example "ff0000" parses to 16711680, which is pure red.
	if ((value = getParameter("bgcolor")) != null) try {
		scrollPanel.setBackground(new Color(Integer.parseInt(value, 16)));
		searchPanel.setBackground(new Color(Integer.parseInt(value, 16)));
	} catch (Exception e) {
		errorMessage[0] = "Invalid bgcolor: "+value;
		errorMessage[1] = e.toString();
		return;
	}
	if ((value = getParameter("textcolor")) != null) try {
		textcolor = new Color(Integer.parseInt(value, 16));
	} catch (Exception e) {
		errorMessage[0] = "Invalid textcolor: "+value;
		errorMessage[1] = e.toString();
		return;
	}
	if ((value = getParameter("bulletcolor")) != null) try {
		bulletcolor = new Color(Integer.parseInt(value, 16));
	} catch (Exception e) {
		errorMessage[0] = "Invalid bulletcolor: "+value;
		errorMessage[1] = e.toString();
		return;
	}
	if ((value = getParameter("arrowcolor")) != null) try {
		arrowcolor = new Color(Integer.parseInt(value, 16));
	} catch (Exception e) {
		errorMessage[0] = "Invalid arrowcolor: "+value;
		errorMessage[1] = e.toString();
		return;
	}
	String fontname = getParameter("fontname");
	if (fontname == null)
		fontname  = "TimesRoman";
	String fontsize = getParameter("fontsize");
	if (fontsize == null)
		fontsize  = "12";
	try {
		f = new Font(fontname, Font.PLAIN, Integer.parseInt(fontsize));
	} catch (Exception e) {
		errorMessage[0] = "Invalid font parameter(s).";
		errorMessage[1] = e.toString();
		return;
	}
	fmetrics = getFontMetrics(f);
    // Line height includes leading, so successive lines never overlap.
    fquantum = fmetrics.getHeight();

	bulletlink = getParameter("bulletlink") == null ? false :
						getParameter("bulletlink").equals("1");
	arrowlink  = getParameter("arrowlink") == null ? false :
                        getParameter("arrowlink").equals("1");
    textopen = getParameter("textopen") == null ? false :
                        getParameter("textopen").equals("1");
	singleopen = getParameter("singleopen") == null ? false :
                        getParameter("singleopen").equals("1");

	DataInputStream datastream = null;
	String line;
	System.out.println("Loading the data file...");

	try {

    // The data file is resolved against the code base, not the page.
    datastream = new DataInputStream((new URL(getCodeBase(), datafilename)).
                                                               openStream());

	if ((line = datastream.readLine()) == null) {
		errorMessage[0] = "Data file is empty!";
		errorMessage[1] = datafilename;
		return;
	}
    // The first line is the root at level 0; trimming keeps stray leading spaces from counting
    // there.
    tree_node focusNode = new tree_node(null, 0, line.trim());
    scrollPanel.root = focusNode;
	line = datastream.readLine();

    /* now read the rest of the datafile and construct the tree under root;
       the indentation of each line gives its level.              */

	while (line != null) {
        if (line.trim().length() == 0) {
            line = datastream.readLine();
            continue;
        }
        String entry = line;
		int currentLevel = 0;
		// Each leading whitespace character adds one level, so "  Child" is at level 2.
		while (line.length() != 0 && Character.isSpace(line.charAt(0))) {
			line = line.substring(1);
			currentLevel++;
		}
		// Only the root may sit at level 0, so every later line must be indented.
		if (currentLevel < 1) {
			errorMessage[0] = "This entry isn't a child of a previous entry:";
			errorMessage[1] = entry;
			return;
		}
		// A line may go at most one level deeper than the line before it; after a level-1 line, a
		// level-3 line is rejected.
		if (currentLevel > focusNode.level() + 1) {
			errorMessage[0] =
			         "This entry is more than one step deeper than its parent:";
			errorMessage[1] = entry;
			return;
		}
		// Climb from the previous node until reaching one shallower than the new line, which
		// becomes its parent. With the previous node at level 3 and a new line at level 2, this
		// steps to level 2 and then to level 1.
		while (currentLevel <= focusNode.level())
			focusNode = focusNode.parent();
		// The constructor links the node into its parent; it becomes focusNode so that the next
		// line is measured against it.
		focusNode = new tree_node(focusNode, currentLevel, line);
        line = datastream.readLine();
	}
	} catch (Exception e) {
		errorMessage[0] = "Error while loading datafile.";
		errorMessage[1] = e.toString();
		return;
	} finally {
		try {
			if (datastream != null)
				datastream.close();
		} catch (Exception e) {}
	}
	System.out.println("...finished parsing data file.");
    // The root is opened so that its children show on the first paint.
    scrollPanel.root.open = true;
} /* }}} */

public boolean
keyDown(Event e, int key)
{
	// Enter in the find field acts like the find-next button, through a synthetic action event.
	if (e.target == findtext && key == '\n') {
		action(new Event(findnext, Event.ACTION_EVENT, null), null);
		return true;
	}
	return false;
}

public boolean
action(Event e, Object arg)
{
	if (e.target != findnext && e.target != findprev)
		return false;
	if (findtext.getText().length() == 0)
		return true;
	// With no selection the search starts at the root and tests the root itself; otherwise it
	// starts at the neighbor of the selection.
	tree_node focusNode = scrollPanel.getSelected();
	String findtextString = findtext.getText().toLowerCase();
	while (true) {
		// Passing false walks closed branches too, so hidden nodes can match; the match is a
		// case-insensitive substring of the displayed title, without its link.
		focusNode = focusNode == null ?  scrollPanel.root : (e.target == findnext ?
		   focusNode.nextNode(false) : focusNode.prevNode(false));
		if (focusNode == null ||
		   focusNode.title().toLowerCase().indexOf(findtextString) != -1)
			break;
	}
	// When nothing matches, the loop ends at null and the selection stays as it was.
	if (focusNode != null) {
		focusNode.openParents(singleopen);
	    scrollPanel.setSelected(focusNode);
	}
	findtext.requestFocus();
	return true;
}

public boolean
handleEvent(Event event) /* to catch scrollbar actions */
{
    // Scrolling only needs a repaint, because paint reads the scrollbar values directly.
    if ((event.target == scrollPanel.hscroll ||
		 event.target == scrollPanel.vscroll) &&
		(event.id == Event.SCROLL_ABSOLUTE || event.id == Event.SCROLL_LINE_UP ||
		 event.id == Event.SCROLL_LINE_DOWN || event.id == Event.SCROLL_PAGE_UP ||
		 event.id == Event.SCROLL_PAGE_DOWN))
        scrollPanel.repaint();
    return super.handleEvent(event);
}
public void
start() /* called when the page gets viewed */
{
    // Makes the next paint fit the bars to the panel's current size.
    scrollPanel.reshapeBars = true;
    scrollPanel.repaint();
} /* }}} */
} /* }}} */
