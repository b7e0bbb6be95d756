/*
 * One entry of the outline, holding its title text, parent, level, children and an open flag that
 * the panel toggles. Each node adds itself to its parent's children when constructed. nextNode and
 * prevNode step through the tree in document order, skipping the contents of closed branches when
 * asked, and are used both for painting and for searching. A title may carry a "(#link)" part,
 * which url resolves and title() leaves out.
 */
import java.net.MalformedURLException;
import java.net.URL;

class
tree_node	{ /* {{{ */
    private String title;
    private tree_node parent; 
    private tree_node[]  kids;
    private int   level;	
    public  boolean open = false;

public	tree_node (tree_node pt, int lev, String text)
{ /* {{{ */
	level  = lev;
	title  = text;
	parent = pt;
	
	// The array grows by one copy per addKid, so children keep file order.
	kids = new tree_node[0];
	if (parent != null)
		parent.addKid(this);
    return;
} /* }}} */

public	void addKid(tree_node k)
{ /* {{{ */
	tree_node[] z = kids;
	kids = new tree_node[z.length + 1];
	for (int n = 0; n < z.length; n++)
		kids[n] = z[n];
	kids[kids.length - 1] = k;
    return;
} /* }}} */

public tree_node nextNode(boolean visibleOnly)
{
	int i;
	// For a leaf, or a closed node when only visible nodes count, climb to the nearest
	// ancestor-or-self that has a later sibling and return that sibling; at the last node of the
	// tree this reaches the root and returns null.
	if ((!open && visibleOnly) || kids.length <= 0) {
		tree_node tntemp = this;
		while (true) {
			if (tntemp.parent == null) return null;
			for (i = 0; tntemp.parent.kids[i] != tntemp; i++);
			if (i + 1 != (tntemp = tntemp.parent).kids.length) break;
		}
		return tntemp.kids[i + 1];
	} else return kids[0];
}

public tree_node prevNode(boolean visibleOnly)
{ /* {{{ */
	int i;
	tree_node tnTemp;
	if (parent == null) return null;
	else if ((!(parent.open) && visibleOnly) || parent.kids[0] == this)
		return parent;
	for (i = 1; parent.kids[i] != this; i++);
	tnTemp = parent.kids[i - 1];
	while ((tnTemp.open || !visibleOnly) && tnTemp.kids.length > 0)
		tnTemp = tnTemp.kids[tnTemp.kids.length - 1];
	return tnTemp;
} /* }}} */

public void openParents(boolean singleopen)
{
	if (parent != null) {
		// Since every ancestor has children, singleopen closes the siblings at each level of the
		// climb.
		if (singleopen && hasKids()) {
			for (int i = 0; i < parent.kids.length; i++)  
            	if (parent.kids[i] != this)
                	parent.kids[i].open = false; 
		}
    	parent.open = true;
		parent.openParents(singleopen);
	}
	return;
}

public boolean hasKids()
{ /* {{{ */
	if (kids.length == 0) 
	   return false;
	else
		return true;
} /* }}} */

public	int level  ()	{ return level;	}
public	tree_node	parent ()	{ return parent;   }

public URL url(URL urlBase, String sGet) {
	// Return the URL found in this node.
    int    iLeft = title.lastIndexOf("(#");   // find hyperlink, if any.
	int iRight = title.lastIndexOf(")");
	if (iLeft != -1 && iRight != -1 && iLeft <= iRight) {
		String sLink = title.substring(iLeft + 2, iRight).trim() +
					 sGet;
    	try {
			return new URL(urlBase, sLink);  // Yes there is a link in this node
    	} catch (MalformedURLException e) {
			return null;
    	}
	} else return null;
}

public String title  ()
{ /* {{{ */
	int iLeft = title.lastIndexOf("(#");   // leave out the hyperlink, if any.
	if (iLeft != -1 && iLeft <= title.lastIndexOf(")"))
		return (title.substring(0, iLeft).trim());
	else {
	    return (title.trim());
    } 
} /* }}} */
} /* }}} */
