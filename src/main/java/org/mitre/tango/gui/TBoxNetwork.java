/*
 * Lays out a network of T-Boxes for tags joined by TLinks. Callers add tags with addTag, then call
 * createTBoxNetwork. It walks links depth-first from the first added tag, creating one TBox per
 * reached tag and joining them according to the relation, while recording clones that addTBox
 * returns. Redundant links are then pruned from every top-level box. Start boxes are stacked in a
 * column, and each group reached by a before-style link is placed in a further column to the
 * right, joined by arrows. The panel is then sized to the laid-out extent.
 */
package org.mitre.tango.gui;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.mitre.tango.TLink;
import org.mitre.tango.TangoLink;
import org.mitre.tango.TangoTag;

/**
  *  Display all the TBoxes of the network of connected TLINKs
 */

public class TBoxNetwork extends JPanel
{
	private static final boolean DEBUG=false;
	public int width, height;
	
	/**
	 * Boxes and arrows added as children, in drawing order.
	 */
	private ArrayList tboxObjects = new ArrayList();
	private ArrayList tboxArrows = new ArrayList();

	private static Hashtable tagToNodes=new Hashtable();
	// hash of tag to tbox
	private  Hashtable tagToTBoxes=new Hashtable();
	/**
	 * Original TBox mapped to the list of clone boxes addTBox returned for it.
	 */
	private  Hashtable clones = new Hashtable();

	private static ArrayList nodes = null;
	private static int [] nodesAtRank = null;
	// deepest rank for a node
	private static int maxRank,maxDepth;
	
	/**
	 * Greatest bottom and right edges reached by the layout, later used as the panel size.
	 */
	private int _network_height = 0, _network_width = 0;
	
	// keep track of tags added to this pane 
	private Hashtable linked_tags;
	/**
	 * Membership set for the duplicate check in addTag; tags_array keeps insertion order, and its
	 * first entry is the walk's root.
	 */
	private Hashtable tags;	
	private ArrayList tags_array;
	
	public TBoxNetwork(int x,int y)
	{
		super();
		setLocation(x,y);
		// With no layout manager, children stay exactly where drawTBox and Arrow place them.
		setLayout(null);
		setBackground(Color.white);
		width=80;
		height=13;
		// holds tags that have links added
		linked_tags = new Hashtable();
		// holds all tags added to the pane
		tags = new Hashtable();
		tags_array = new ArrayList();
	}


	/** Add a Tango tag to this TBoxNetwork pane.
	  * @return boolean true if the tag is added                  
      * - and false if the tag has already been added
	 */
	public boolean addTag(TangoTag tag){
		if ( tags.containsKey(tag) ) return false;
		tags.put(tag,"");

		tags_array.add(tag);
		return true;
	}
	public boolean containsTag(TangoTag tag){
		return tags.containsKey(tag);
	}

	public void createTBoxNetwork()
	{
		// Only tags reachable from the first added tag through TLinks get a box.
		if ( tags_array.size()==0 ) return;
		TangoTag tag = (TangoTag) tags_array.get(0);
		TBox tbox = new TBox(tag);
		tagToTBoxes.put(tag,tbox);
		Hashtable visited_links = new Hashtable();
		createTBoxNetwork(tbox,visited_links);
		// Pruning has to finish before start boxes are chosen and drawn.
		RemoveRedundantLinks();
		ArrayList tbox_starts = getTBoxStarts();
		Hashtable clones_hash = getClonesHash();

		drawTBoxObjects(tbox_starts, clones_hash, 10, 10);

		setSize(_network_width, _network_height );
	}
	private Hashtable getClonesHash ()
	{
		Hashtable clones_hash = new Hashtable();
		Enumeration keys = clones.keys();
		while (keys.hasMoreElements())
		{
			Object original = keys.nextElement();
			clones_hash.put(original, "");
		}

		return clones_hash;
	}


	private void RemoveRedundantLinks()
	{
		ArrayList top_parents = getTBoxTopParents();
		for ( int i = 0; i < top_parents.size(); i++ )
		{
			TBox top_parent = (TBox) top_parents.get(i);
			top_parent.RemoveRedundantLinks();
		}
	}

	private void drawTBoxObjects(ArrayList tboxes, Hashtable clones_hash, int start_left, int start_top)
	{
		// Before-links are gathered anew while this column's boxes are drawn.
		TBox.clearAllBeforeTags();
			
		if (tboxes.size() == 0) return;
		
		int column_height = start_top;
		int column_width = start_left;
		for ( int i = 0; i < tboxes.size(); i++ )
		{
			TBox tbox = (TBox) tboxes.get(i);
			LineBorder line_border = new LineBorder(Color.black, 2);
			tbox.setBorder(line_border);
			tbox.drawTBox(start_left, column_height);

			tboxObjects.add(tbox);
			add(tbox,0);
			
			// Boxes stack downward with a 20 px gap. column_width keeps the rightmost edge, and
			// the next column starts 30 px beyond it.
			column_height = column_height + tbox.getHeight() + 20;
			if ( column_height > _network_height )
			{
				_network_height = column_height;
			}
			if ( (start_left + tbox.getWidth() ) > column_width )
			{
				column_width = start_left + tbox.getWidth();
			}
			if ( column_width > _network_width )
			{
				_network_width = column_width;
			}
		}

		Hashtable before_tags = TBox.getAllBeforeTags();
		// The copy is taken before the recursive call below runs TBox.clearAllBeforeTags, so this
		// level's entries survive for the arrows drawn afterwards.
		Hashtable before_tags_clone = (Hashtable) before_tags.clone();

		Hashtable before_parents = new Hashtable();
		ArrayList before_parents_array = new ArrayList(before_parents.size());

		Enumeration keys = before_tags.keys();
		// find the top parent of this tbox
		while (keys.hasMoreElements())
		{
			// Each key is a [source, target] pair. The target is climbed to its top parent, and
			// each parent is queued only once.
			ArrayList before_link = (ArrayList) keys.nextElement();
			TBox before_tbox = (TBox) before_link.get(1);
			while ( before_tbox.getTBoxParent() != null )
			{
				before_tbox = before_tbox.getTBoxParent();
			}
			if (! before_parents.containsKey(before_tbox) )
			{
				before_parents.put(before_tbox, "");
				before_parents_array.add(before_tbox);
			}

		}

		// The call returns at once when no before-links were found, which ends the recursion.
		drawTBoxObjects(before_parents_array, clones_hash, column_width + 30, start_top);
	
		if ( before_parents_array.size() == 0 ) return;
		
		keys = before_tags_clone.keys();
		while (keys.hasMoreElements())
		{

			ArrayList before_link = (ArrayList) keys.nextElement();
			TBox source = (TBox) before_link.get(0);
			TBox target = (TBox) before_link.get(1);
			
			// The stored value is a relation code; 1 gives a plain arrow and anything else a
			// circled one. Arrows run from the source's right edge to the target's left edge, 10
			// px below their tops.
			int relation_type = Integer.parseInt(before_tags_clone.get(before_link).toString());
			// draw arrow
			Point p1 = new Point(source.getXLocation() + source.getWidth(), source.getYLocation() + 10);
			Point p2 = new Point(target.getXLocation(), target.getYLocation() + 10);
			
			Arrow arr;
			if (relation_type == 1) 
				arr = new Arrow(p1, p2);// before
			else
				arr = new Arrow(p1, p2, Arrow.TYPE_CIRCLED);
				
			tboxArrows.add(arr);
			add(arr,0);
		}
	}
	
	public ArrayList getTBoxObjects()
	{
		return tboxObjects;
	}
	
	public ArrayList getTBoxArrows()
	{
		return tboxArrows;
	}
	
	public int getNetworkHeight()
	{
		return _network_height;
	}
	
	public void clearAll()
	{
		tboxObjects.clear();
		clones.clear();
	}
	
	private ArrayList getTBoxStarts()
	{
		ArrayList tbox_starts = new ArrayList();
		Enumeration keys_enum = tagToTBoxes.keys();
		
		while ( keys_enum.hasMoreElements() )
		{
			TBox tbox = (TBox) tagToTBoxes.get(keys_enum.nextElement());
			if ( tbox.isStartTBox() == true )
			{
				tbox_starts.add(tbox);
			}
		}
		
		return tbox_starts;
	}

	
	private ArrayList getTBoxTopParents()
	{
		ArrayList top_parents = new ArrayList();
		Enumeration keys_enum = tagToTBoxes.keys();
		
		while ( keys_enum.hasMoreElements() )
		{
			TBox tbox = (TBox) tagToTBoxes.get(keys_enum.nextElement());
			if ( tbox.getTBoxParent() == null )
			{
				top_parents.add(tbox);
			}
		}
		
		return top_parents;
	}
	
	
	private void createTBoxNetwork(TBox tbox, Hashtable visited_links)
	{
		TangoTag tag = tbox.getTangoTag();
		ArrayList tag_links = tag.getLinks();
		for ( int i = 0; i < tag_links.size(); i ++ )
		{
			TangoLink link = (TangoLink) tag_links.get(i);
			if ( link instanceof TLink )
			{
				if ( ! visited_links.containsKey(link) )
				{
					// Each link is handled once, which also stops the recursion on cycles.
					visited_links.put(link, "");
					
					boolean reversal = TBoxRelations.isReversalRequired(link.getRelType());
					int tbox_rel_type = TBoxRelations.getTBoxRelationFromTLink(link.getRelType());
					
					// rel_tag is whichever end of the link is not the current tag.
					TangoTag linked_tag = link.getRefNode();
					TangoTag rel_tag = null;
					if ( linked_tag.equals(tag) )
					{
						rel_tag = link.getRelNode();
					}
					else
					{
						rel_tag = link.getRefNode();
					}
					
					TBox new_tbox = null;
					if ( tagToTBoxes.containsKey(rel_tag))
					{
						new_tbox = (TBox) tagToTBoxes.get(rel_tag);
					}
					else
					{
						new_tbox = new TBox(rel_tag);
						tagToTBoxes.put(rel_tag, new_tbox);
					}
					
					TBox returned_tbox = null;
					// Operands are chosen so the earlier tag adds the later one. For "A BEFORE B"
					// visited from B, A is the ref and there is no reversal, so A's box adds B's.
					// For "B AFTER A" visited from B, B is the ref and reversal holds, so again A
					// adds B. MERGE and STACK always add from the current box.
					if ( ( linked_tag.equals(tag) && reversal) || (! linked_tag.equals(tag) && ! reversal ))
					{
						if ( tbox_rel_type == TBoxRelations.MERGE || tbox_rel_type == TBoxRelations.STACK)
						{
							returned_tbox = tbox.addTBox(new_tbox, tbox_rel_type);
						}
						else
						{
							returned_tbox = new_tbox.addTBox(tbox, tbox_rel_type);
						}
					}
					else
					{
						returned_tbox = tbox.addTBox(new_tbox, tbox_rel_type);
					}
					// Clones are collected under their original for getClonesHash(). A link type
					// with no T-Box relation is not laid out, and addTBox answers null for it.
					if ( returned_tbox != null && returned_tbox.isClone() )
					{
						TBox original_tbox = returned_tbox.getCloneOriginal();
						if ( clones.containsKey(original_tbox))
						{
							ArrayList clones_array = (ArrayList) clones.get(original_tbox);
							clones_array.add(returned_tbox);
							clones.remove(original_tbox);
							clones.put(original_tbox,clones_array);
						}
						else
						{
							ArrayList clones_array = new ArrayList();
							clones_array.add(returned_tbox);
							clones.put(original_tbox, clones_array); 
						}
					}
					
					// Continues depth-first from the other end, whether its box is new or reused.
					createTBoxNetwork(new_tbox, visited_links);
				}
			}
		}
	}
	private boolean isReversalRequired(String tango_rel_type){
		return ( tango_rel_type.equals("AFTER")
			|| tango_rel_type.equals("IS_INCLUDED")
			|| tango_rel_type.equals("IAFTER")
			|| tango_rel_type.equals("BEGUN_BY")
			|| tango_rel_type.equals("ENDED_BY"));
	}
	
}
