/*
 * Drives the tree applet through applet_host, which runs init() and then feeds clicks, paints,
 * find actions and keys as a host would. Each test reads the results from the scroll panel's nodes
 * and selection, from the pages passed to showDocument, from the count of closed data streams and
 * from the first line of the applet's error message. Each check of a shown page builds the
 * expected string from the host's base, so links resolve against the temporary folder.
 */
import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** tree_test - each job of the applet, driven as its host drives it {{{ */

public class
tree_test	{ /* {{{ */
    /**
     * A node's level comes from its leading spaces; the blank line adds no node, and Cherry and
     * Vegetables have no link.
     */
    static final String DATA = "Root (#root.html)\n" +
                               " Fruit (#fruit.html)\n" +
                               "  Apple (#apple.html)\n" +
                               "  Cherry\n" +
                               "\n" +
                               " Vegetables\n" +
                               "  Leek (#leek.html)\n" +
                               " About (#about.html)\n";

/**
 * Collects each colour in the rectangle, with the alpha byte masked off so the values match plain
 * 0xRRGGBB constants.
 */
static Set<Integer> colours(BufferedImage image, int x, int y, int w, int h)
{
    Set<Integer> found = new HashSet<Integer>();
    for (int i = x; i < x + w; i++)
        for (int j = y; j < y + h; j++)
            found.add(image.getRGB(i, j) & 0xffffff);
    return found;
}

@Test
public void loadsTheOutline() throws Exception
{
    applet_host host = new applet_host(DATA);
    assertNull(host.applet.errorMessage[0]);
    // The single data stream was closed after loading.
    assertEquals(1, host.closed);
    tree_node root = host.applet.scrollPanel.root;
    assertEquals("Root", root.title());
    assertTrue(root.open);
    String[] titles = { "Fruit", "Apple", "Cherry", "Vegetables", "Leek", "About" };
    int[] levels = { 1, 2, 2, 1, 2, 1 };
    tree_node n = root;
    for (int i = 0; i < titles.length; i++) {
        n = n.nextNode(false);
        assertEquals(titles[i], n.title());
        assertEquals(levels[i], n.level());
        assertFalse(n.open);
    }
    assertNull(n.nextNode(false));
    assertSame(host.node("Fruit"), host.node("Cherry").parent());
}

@Test
public void showsTheTreeInItsColours() throws Exception
{
    applet_host host = new applet_host(DATA, "textcolor", "ff0000",
                                 "arrowcolor", "00ff00", "bulletcolor", "0000ff");
    host.node("Fruit").open = true;
    BufferedImage image = host.paint();
    // Each row is q pixels high, so row r starts at r * q. Fruit's label begins one column of q
    // pixels right of its arrow, and Apple, a level deeper, has its bullet in the column where
    // Fruit's label starts.
    int q = host.applet.fquantum;
    // rows: Root, Fruit, Apple, Cherry, Vegetables, About
    Set<Integer> label = colours(image, 2 + q, q + 1, 20, q - 1);
    Set<Integer> fruitArrow = colours(image, 2, q + 1, q, q - 1);
    Set<Integer> appleBullet = colours(image, 2 + q, 2 * q + 1, q, q - 1);
    assertTrue(label.contains(0xff0000));
    assertTrue(fruitArrow.contains(0x00ff00));
    assertFalse(fruitArrow.contains(0x0000ff));
    assertTrue(appleBullet.contains(0x0000ff));
    assertFalse(appleBullet.contains(0x00ff00));
    assertFalse(host.applet.scrollPanel.vscroll.isVisible());
    assertFalse(host.applet.scrollPanel.hscroll.isVisible());

    // A panel 40 wide and three rows high cannot hold the six visible rows, so both bars show;
    // restoring the size hides them again.
    host.applet.scrollPanel.setSize(40, 3 * q);
    host.paint();
    assertTrue(host.applet.scrollPanel.vscroll.isVisible());
    assertTrue(host.applet.scrollPanel.hscroll.isVisible());
    host.applet.scrollPanel.setSize(300, 400);
    host.paint();
    assertFalse(host.applet.scrollPanel.vscroll.isVisible());
    assertFalse(host.applet.scrollPanel.hscroll.isVisible());
}

@Test
public void opensAndClosesABranchByItsArrow() throws Exception
{
    applet_host host = new applet_host(DATA);
    tree_node fruit = host.node("Fruit"), vegetables = host.node("Vegetables");
    // By default a click on an arrow only toggles its branch: nothing is selected and no page is
    // shown.
    host.click(fruit, false);
    assertTrue(fruit.open);
    host.click(vegetables, false);
    assertTrue(fruit.open && vegetables.open);
    host.click(fruit, false);
    assertFalse(fruit.open);
    assertNull(host.applet.scrollPanel.getSelected());
    assertTrue(host.shown.isEmpty());

    // With singleopen, opening Vegetables closes Fruit. With arrowlink, an arrow click also
    // selects its node and follows its link with the default target _self; Vegetables has no link,
    // so Fruit's is the only page shown.
    host = new applet_host(DATA, "singleopen", "1", "arrowlink", "1");
    fruit = host.node("Fruit");
    vegetables = host.node("Vegetables");
    host.click(fruit, false);
    host.click(vegetables, false);
    assertTrue(vegetables.open);
    assertFalse(fruit.open);
    assertSame(vegetables, host.applet.scrollPanel.getSelected());
    assertEquals(Arrays.asList(host.base + "fruit.html _self"), host.shown);
}

@Test
public void followsTheLinkOfALabel() throws Exception
{
    // The get text is appended to the link, and target takes the place of _self; a label click
    // selects Fruit but leaves it closed.
    applet_host host = new applet_host(DATA, "get", "?x=1", "target", "main");
    tree_node fruit = host.node("Fruit");
    host.click(fruit, true);
    assertSame(fruit, host.applet.scrollPanel.getSelected());
    assertFalse(fruit.open);
    assertEquals(Arrays.asList(host.base + "fruit.html?x=1 main"), host.shown);
}

@Test
public void linkOptionsDecideWhatAClickDoes() throws Exception
{
    // About has no children, so it shows a bullet, and without bulletlink a click on the bullet
    // does nothing. With textopen, a label click also opens the branch, and linkbase takes the
    // place of the code base.
    applet_host host = new applet_host(DATA, "textopen", "1",
                                       "linkbase", "http://localhost/menu/");
    host.click(host.node("About"), false);  // a bullet: no link
    assertNull(host.applet.scrollPanel.getSelected());
    host.click(host.node("Fruit"), true);
    assertTrue(host.node("Fruit").open);
    assertEquals(Arrays.asList("http://localhost/menu/fruit.html _self"), host.shown);

    // With an empty linkbase, the bullet click still selects About but shows no page.
    host = new applet_host(DATA, "bulletlink", "1", "linkbase", "");
    host.click(host.node("About"), false);
    assertSame(host.node("About"), host.applet.scrollPanel.getSelected());
    assertTrue(host.shown.isEmpty());

    host = new applet_host(DATA, "bulletlink", "1");
    host.click(host.node("About"), false);
    assertEquals(Arrays.asList(host.base + "about.html _self"), host.shown);
}

@Test
public void findsAndSelectsAMatch() throws Exception
{
    // The match ignores case, since "root" finds Root and "LEEK" finds Leek.
    applet_host host = new applet_host(DATA, "find", "South");
    tree t = host.applet;
    Event next = new Event(t.findnext, Event.ACTION_EVENT, null);
    Event prev = new Event(t.findprev, Event.ACTION_EVENT, null);
    t.findtext.setText("root");
    t.action(next, null);
    assertSame(host.node("Root"), t.scrollPanel.getSelected());
    host.paint();
    assertTrue(t.findnext.isEnabled());
    assertFalse(t.findprev.isEnabled());

    t.findtext.setText("LEEK");
    // Enter in the text field acts as find-next and reports the key as handled; finding Leek opens
    // its closed parent.
    assertTrue(t.keyDown(new Event(t.findtext, Event.KEY_PRESS, null), '\n'));
    assertSame(host.node("Leek"), t.scrollPanel.getSelected());
    assertTrue(host.node("Vegetables").open);
    host.paint();
    assertTrue(t.findnext.isEnabled() && t.findprev.isEnabled());

    t.findtext.setText("apple");
    t.action(prev, null);
    assertSame(host.node("Apple"), t.scrollPanel.getSelected());
    assertTrue(host.node("Fruit").open);

    // No title holds "html", and an empty search text finds nothing either, so Apple stays
    // selected.
    t.findtext.setText("html");  // only the links hold it
    t.action(next, null);
    t.findtext.setText("");
    t.action(prev, null);
    assertSame(host.node("Apple"), t.scrollPanel.getSelected());

    t.findtext.setText("about");
    t.action(next, null);
    host.paint();
    assertFalse(t.findnext.isEnabled());
    assertTrue(t.findprev.isEnabled());
}

@Test
public void reportsDataFileErrors() throws Exception
{
    // For null data no file is written, so loading fails and no stream is opened to be closed. The
    // second and third cases break the outline: Apple is back at level 0 under Root, and three
    // spaces under a one-space Fruit skip a level.
    String[][] cases = {
        { "", "Data file is empty!" },
        { "Root\n Fruit\nApple\n", "This entry isn't a child of a previous entry:" },
        { "Root\n Fruit\n   Apple\n",
          "This entry is more than one step deeper than its parent:" },
        { null, "Error while loading datafile." } };
    for (String[] c : cases) {
        applet_host host = new applet_host(c[0]);
        assertEquals(c[1], host.applet.errorMessage[0]);
        assertEquals(c[0] == null ? 0 : 1, host.closed);
    }
}

@Test
public void reportsBadParameters() throws Exception
{
    // Colours need six hex digits with no '#', and linkbase must be an absolute URL; "ff0000" and
    // an empty linkbase are accepted in the tests above.
    String[][] cases = {
        { "find", "Up", "find parameter must be one of:" },
        { "bgcolor", "white", "Invalid bgcolor: white" },
        { "textcolor", "red", "Invalid textcolor: red" },
        { "bulletcolor", "#000", "Invalid bulletcolor: #000" },
        { "arrowcolor", "blue", "Invalid arrowcolor: blue" },
        { "fontsize", "big", "Invalid font parameter(s)." },
        { "linkbase", "menu/", "Bad linkbase URL: menu/" } };
    for (String[] c : cases)
        assertEquals(c[2], new applet_host(DATA, c[0], c[1]).applet.errorMessage[0]);
}
} /* }}} */
