/*
 * Draws the visible part of the tree and handles clicks on it. paint walks the nodes from the root
 * with nextNode(true), one line of height fquantum each, indented by level and shifted by the
 * scroll values. It then sizes, shows or hides the two scrollbars and scrolls to the node last
 * passed to setSelected. Whenever a bar's visibility or range changes, paint calls repaint and
 * returns, so the next pass works with the new geometry. mouseDown maps a click back to a node by
 * the same line arithmetic, then toggles the node, selects it or follows its link according to the
 * host's flags.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;

/** tree_panel - the view of the tree {{{

    The main feature of the view is its method "paint" which draws the
    visible nodes of the tree, with arrows for nodes that have kids and
    bullets for the others, and shows or hides the scrollbars as needed. */

class
tree_panel extends Panel	{ /* {{{ */
    /**
     * The host's init replaces both bars before the panel is shown.
     */
    Scrollbar vscroll = new Scrollbar(Scrollbar.VERTICAL);
    Scrollbar hscroll = new Scrollbar(Scrollbar.HORIZONTAL);
    tree_node         root;

    private tree     host; /* parent of this control panel */

    private tree_node selected;  /* which one is now selected; which
                                  will be the beginning of the next search.  */

    private tree_node target;

	/**
	 * Also set by start and by every change of a bar's visibility; while true, paint fits the bars
	 * to the panel's size.
	 */
	boolean reshapeBars = true;  /* show and hide bars as necessary */

public	tree_panel(tree host)
{ /* {{{ */
    super();

    this.host = host;
} /* }}} */

public void
paint(Graphics g)
{ /* {{{ */
    if (host.errorMessage[0] != null) {
	 	System.out.println("> "+host.errorMessage[0]);
	 	System.out.println("> "+host.errorMessage[1]);
        g.drawString(host.errorMessage[0], 10, 20);
        g.drawString(host.errorMessage[1], 10, 50);
        return;
    }

	paintComponents(g);

    g.setFont(host.f);

    int        fquantum = host.fquantum;

    // Each node first adds fquantum, so with no scrolling the root's baseline is at fquantum and
    // every scrolled line moves the tree up one line.
    int        y = -vscroll.getValue() * fquantum;

    tree_node    treenode = root;
    int        linenumber  = 1;
    int        maxWidth    = 0;
    int		   selY        = 0;
    int		   selX = 0, selY2 = 0, selWidth = 0, selHeight = 0,
				drawSelection = 0;

    do	{	/* {{{ */
        y += fquantum;

        // Recorded even when off-screen, so the scrolling step further down knows which way to
        // move.
        if (treenode == selected) selY = y;

        if (size().height > (y - fquantum) && y >= 0) { // if visible

            // A 2-pixel margin plus one fquantum per level, leaving room to the left of x for the
            // arrow or bullet.
            int        x = 2 + treenode.level() * fquantum; // x position

            if (hscroll.isVisible())
                x -= hscroll.getValue() * fquantum;

            // The highlight is drawn in XOR mode after everything else, so its area is first
            // painted with the plain background.
            if (treenode == selected) {
				g.setPaintMode();
				g.setColor(getBackground());
                g.fillRect(x, y - fquantum + fquantum / 8 + 1, 
				host.fmetrics.stringWidth(treenode.title()), fquantum);
            }
            g.setColor(host.textcolor); // text
            g.drawString(treenode.title(), x, y);

            if (treenode == selected) {
				selX = x;
				selY2 = y - fquantum + fquantum / 8 + 1;
				selWidth = host.fmetrics.stringWidth(treenode.title());
				selHeight = fquantum;
				drawSelection = 1;
            }
            // The root gets no arrow or bullet, and mouseDown never toggles it, so it stays open.
            if (treenode != root) {
                if (treenode.hasKids()) {
                    g.setColor(host.arrowcolor);  // arrows
            	    // An open node gets a downward-pointing triangle and a closed one a
            	    // right-pointing triangle, both in the indent column.
            	    if (treenode.open)
                        g.fillPolygon(new int[] { x - fquantum * 7/8,
                                                  x - fquantum * 1/8,
                                                  x - fquantum * 1/2 },
                                      new int[] { y - fquantum * 3/8,
                                                  y - fquantum * 3/8,
                                                  y }, 3);
                    else
                        g.fillPolygon(new int[] { x - fquantum * 5/8,
                                                  x - fquantum * 5/8,
                                                  x - fquantum * 1/4 },
                                      new int[] { y - fquantum * 5/8,
                                                  y + fquantum * 1/8,
                                                  y - fquantum * 1/4 }, 3);
                } else {
                    g.setColor(host.bulletcolor);  // bullets
        	        g.fillOval(x - fquantum + fquantum / 4,
                           y - fquantum / 2,
                           fquantum / 2 - 1,
                           fquantum / 2 - 1);
                }
            }
        }
        /* calculate scroll characteristics */

        maxWidth = Math.max(maxWidth, 1 + treenode.level() * fquantum +
			host.fmetrics.stringWidth(treenode.title()));
        // Ends as the number of visible nodes plus one.
        linenumber++;
        treenode = treenode.nextNode(true);
    } while (treenode != null);

    // The bars are taken to be 16 pixels thick.
    int widthNoScrollBars = size().width - (vscroll.isVisible() ? 16 : 0);
    int heightNoScrollBars = size().height - (hscroll.isVisible() ? 16 : 0);

  if (reshapeBars) {
	hscroll.reshape(0, heightNoScrollBars, widthNoScrollBars, 16);
	vscroll.reshape(widthNoScrollBars, 0, 16, heightNoScrollBars);
	reshapeBars = false;
  }

  // The range counts fquantum steps of overflow; a 500-pixel line in a 300-pixel view with
  // fquantum 16 gives a maximum of 13.
  if (maxWidth > widthNoScrollBars) {
    // When the view is scrolled more than one line past the end of the widest line, setValues
    // pulls the value back, so paint repaints with the corrected value and returns.
    boolean scrollWidthNotChanged = hscroll.getValue()*fquantum +
		widthNoScrollBars > maxWidth + fquantum;
    hscroll.setValues(hscroll.getValue(), 1, 0,
    	    (maxWidth - widthNoScrollBars) / fquantum + 1);
	if (!hscroll.isVisible()) {
		widthNoScrollBars -= 16;
		hscroll.setValue(0);
        hscroll.setLineIncrement(1);
		hscroll.show(true);  // horizontal scrollbar appears
		reshapeBars = true;
	} else if (scrollWidthNotChanged) {
		repaint();
		return;
	}
    hscroll.setPageIncrement(widthNoScrollBars / host.fquantum - 1);
  } else if (hscroll.isVisible()) { // hide horiz scrollbar if scrolling off
	hscroll.setValue(0);
	hscroll.show(false);
	reshapeBars = true;
  }

  // With 30 visible nodes, a 320-pixel height and fquantum 16, 20 lines fit and the maximum is 11.
  if (linenumber > (heightNoScrollBars / fquantum)) {
    boolean scrollHeightNotChanged = vscroll.getValue() +
		heightNoScrollBars/fquantum > linenumber;
    vscroll.setValues(vscroll.getValue(), 1, 0,
    	      linenumber - (heightNoScrollBars / fquantum));
	if (!vscroll.isVisible()) {
		heightNoScrollBars -= 16;
		vscroll.setValue(0);
        vscroll.setLineIncrement(1);
		vscroll.show(true);  // vertical scrollbar appears
		reshapeBars = true;
	} else if (scrollHeightNotChanged) {
		repaint();
		return;
	}
    vscroll.setPageIncrement(heightNoScrollBars / host.fquantum - 1);
  } else if (vscroll.isVisible()) { // hide vert scrollbar if scrolling off
	vscroll.setValue(0);
	vscroll.show(false);
	reshapeBars = true;
  }

  // The corner square below the vertical bar and right of the horizontal bar is cleared when both
  // bars show.
  if (reshapeBars) {
	repaint();
	return;
  } else if (hscroll.isVisible() && vscroll.isVisible())
		g.clearRect(widthNoScrollBars, heightNoScrollBars, size().width,
                                                           size().height);

  if (target != null) {
      int vscrollSave = vscroll.getValue();
      int hscrollSave = hscroll.getValue();
      if (vscroll.isVisible()) {
          // A selection at or above the top line scrolls up so that it becomes the first line; a
          // baseline of -32 with fquantum 16 moves the value back by 3.
          if (selY <= fquantum)
              vscroll.setValue(vscroll.getValue() + selY / fquantum - 1);
          // A selection below the view scrolls down just enough to bring it onto the last line.
          if (heightNoScrollBars <= selY)
              vscroll.setValue(vscroll.getValue() +
		      (selY - heightNoScrollBars) / fquantum + 1);
      }
      if (hscroll.isVisible()) {
          // Scroll right far enough for the end of the title to fit, but no further than level
          // minus 3, so the start of the title stays in view.
          hscroll.setValue(Math.max(hscroll.getValue(), target.level() - 2 +
              (host.fmetrics.stringWidth(target.title()) - widthNoScrollBars + 2) / fquantum));
          hscroll.setValue(Math.min(hscroll.getValue(), target.level() - 3));
      }

      target = null;

      // This pass was drawn at the old positions, so any change needs another paint.
      if (vscrollSave != vscroll.getValue() ||
              hscrollSave != hscroll.getValue())
		  repaint();
  }

  // findnext with no selection can still start at the root, so it is enabled then.
  if (host.findnext != null) {
		host.findnext.enable(selected == null ||
		  selected.nextNode(false) != null);
		host.findprev.enable(selected != null &&
		  selected.prevNode(false) != null);
  }
  // XOR mode inverts the text already drawn, leaving the title readable over the black block.
  if (drawSelection != 0) {
	g.setColor(Color.black);
	g.setXORMode(Color.white);
  	g.fillRect(selX, selY2, selWidth, selHeight);
	g.setPaintMode();
  }
} /* }}} */

public boolean
mouseDown(Event evt, int x, int y)
{ /* {{{ */
    // Returning false lets clicks on a scrollbar reach the bar itself.
    if (hscroll.isVisible() && y > (size().height - hscroll.size().height))
        return false;
    if (vscroll.isVisible() && x > (size().width - vscroll.size().width))
        return false;

    tree_node     treenode    = root;

    int         fquantum = host.fquantum;

    // Converts the click into a count of lines; with fquantum 16, no scrolling and y = 40, two
    // steps land on the third node, whose line spans 32 to 48.
    int         ypos     = y - fquantum - 2;
    if (vscroll.isVisible())
        ypos += vscroll.getValue() * fquantum;
 
    int         xpos     = x;
    if (hscroll.isVisible())
        xpos += hscroll.getValue() * fquantum;
    while (ypos > 0 && treenode != null) {
        ypos -= fquantum;
        treenode = treenode.nextNode(true);
    }

    // The click fell below the last visible node.
    if (treenode == null) return true;

    // A click left of the text's start falls in the arrow or bullet column.
    if (xpos <= 1 + treenode.level() * fquantum && treenode != root) {
        if (treenode.hasKids()) {  // arrow graphic

			// Ancestors are opened first, closing siblings under singleopen, before this node's
			// own state is flipped.
			treenode.openParents(host.singleopen);
            treenode.open = !treenode.open;
			if (host.arrowlink) {
	            setSelected(treenode);
				if (host.urlBase != null &&
					 treenode.url(host.urlBase, host.sGet) != null) {
					System.out.println("Linking to: " +
					  treenode.url(host.urlBase, host.sGet));
       	         	host.getAppletContext().showDocument(
                               treenode.url(host.urlBase, host.sGet), host.sTargetFrame);
				}
			}

			repaint();

        } else {
			if (host.bulletlink) {
            	setSelected(treenode);
            	if (host.urlBase != null &&
				 treenode.url(host.urlBase, host.sGet) != null) {
					System.out.println("Linking to: " +
					  treenode.url(host.urlBase, host.sGet));
       	     		host.getAppletContext().showDocument
                       (treenode.url(host.urlBase, host.sGet), host.sTargetFrame);
				}
			}
		}
    } else {
        // A click on the text always selects the node and follows its link, if it has one.
        setSelected(treenode);
        if (host.urlBase != null &&
			treenode.url(host.urlBase, host.sGet) != null) {
				System.out.println("Linking to: " +
				treenode.url(host.urlBase, host.sGet));
            host.getAppletContext().showDocument
                       (treenode.url(host.urlBase, host.sGet), host.sTargetFrame);
		}
        if (host.textopen) {
			if (treenode.hasKids() && treenode != root) {
            	treenode.openParents(host.singleopen);
            	treenode.open = !treenode.open;
        	}
		}
	}

    return true;
} /* }}} */

public void
setSelected(tree_node tn)
{
    selected = tn;
    // Opening the ancestors makes the node visible, and target makes the next paint scroll to it.
    tn.openParents(host.singleopen);
    target = tn;
    repaint();
}

public tree_node
getSelected()
{
    return selected;
}
} /* }}} */
