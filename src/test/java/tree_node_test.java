/*
 * Checks tree_node on a hand-built five-node outline: how nextNode and prevNode step through every
 * node or only the visible ones, and how a title is split into its label and its link.
 */
import static org.junit.Assert.*;

import java.net.URL;
import org.junit.Test;

/** tree_node_test - the steps through the tree and the parts of a title {{{ */

public class
tree_node_test	{ /* {{{ */
    /**
     * Each node takes its parent, its level and its raw title; Apple and Cherry are the children
     * of Fruit.
     */
    tree_node root = new tree_node(null, 0, "Root");
    tree_node fruit = new tree_node(root, 1, "Fruit");
    tree_node apple = new tree_node(fruit, 2, "Apple");
    tree_node cherry = new tree_node(fruit, 2, "Cherry");
    tree_node about = new tree_node(root, 1, "About");

@Test
public void stepsThroughAllOrOnlyVisibleNodes()
{
    // Only Root is open, so a visible step from Fruit skips its children and lands on About, while
    // a step through every node enters them.
    root.open = true;
    assertSame(apple, fruit.nextNode(false));
    assertSame(about, fruit.nextNode(true));
    assertSame(about, cherry.nextNode(false));
    assertNull(about.nextNode(false));
    assertSame(cherry, about.prevNode(false));
    assertSame(fruit, about.prevNode(true));
    assertSame(apple, cherry.prevNode(false));
    assertSame(fruit, apple.prevNode(false));
    assertNull(root.prevNode(false));
    fruit.open = true;
    assertSame(apple, fruit.nextNode(true));
    assertSame(cherry, about.prevNode(true));
}

@Test
public void titleAndUrlSplitTheLink() throws Exception
{
    URL base = new URL("http://localhost/");
    // The spaces around the title are trimmed and the trailing "(# … )" part is dropped; the URL
    // is resolved against the base and the given suffix is appended.
    tree_node linked = new tree_node(root, 1, " Pear (a) (# pear.html ) ");
    assertEquals("Pear (a)", linked.title());
    assertEquals(new URL("http://localhost/pear.html?q"), linked.url(base, "?q"));
    assertEquals("Fruit", fruit.title());
    assertNull(fruit.url(base, ""));
    // Here ")" comes before "(#", so no link is found and the title is kept whole.
    tree_node odd = new tree_node(root, 1, "Odd ) (#");
    assertNull(odd.url(base, ""));
    assertEquals("Odd ) (#", odd.title());
}
} /* }}} */
