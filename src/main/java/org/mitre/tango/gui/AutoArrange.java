/*
 * Lays out the collection's event tags along a time axis on a grid of 40-pixel columns.
 * autoArrange runs three steps in order over shared static state. initRanks builds a Node for each
 * non-pending event, registers it by id string, and ranks it by its longest chain of ordering
 * links. anchorToTimexs turns ranks into x positions and ripples spacing rules outward from each
 * timex. sortRanks then stacks each column vertically by distance from a timex, and both later
 * steps need the nodes and map that initRanks just filled.
 */
package org.mitre.tango.gui;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;

import org.mitre.tango.Closure;
import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoCollection;
import org.mitre.tango.TangoEvent;
import org.mitre.tango.TangoLink;
import org.mitre.tango.TangoTag;


public class AutoArrange implements GraphConstants{
	private static final boolean DEBUG = false;
	private static int GRIDS_PER_NODE = 4;
	private static int CONNECTED_TAG_SEP = 80;
	public static int TOP_MARGIN = 52;
	public static int LEFT_MARGIN = 160;

	private static int[] nodesAtRank = null;

	private static int maxRank = 0;
	private static int maxDepth = 0;

	private static Hashtable tagToNodes = new Hashtable();

	private static ArrayList nodes = null;
	private static GraphPanel graphPanel = null;

	public static void autoArrange( GraphPanel panel ) {
		graphPanel = panel;
		/** Get current tag and link collection **/
		ArrayList events 	    = TangoCollection.INSTANCE.getEvents();
		ArrayList timexs 	    = TangoCollection.INSTANCE.getTags( TangoAttributes.TIMEX, false );
		TangoCollection.INSTANCE.getLinks();

		// The map is static and reused, so entries from an earlier arrangement are cleared before
		// new Nodes are registered.
		tagToNodes.clear();

		ArrayList tangoNodes = new ArrayList(events.size()+timexs.size());
		tangoNodes.addAll( events );

		initRanks( tangoNodes );
		anchorToTimexs( nodes, timexs );
		sortRanks( nodes );
	}
/*------------------------------- inner class -------------------------------*/
	static class Node {
		TangoTag tag;
		int rank = 0;
		/**
		 * During ranking this counts the incoming ordering links not yet discharged. A node is
		 * queued only when the count falls to zero.
		 */
		int degree = 0;
		/**
		 * 9999 marks an event that no timex ripple has reached, so such events sort after every
		 * reached one in sortRanks.
		 */
		int timexDistance = 9999;

		public Node(TangoTag tag, int degree) {
			super();
			this.tag = tag;
			this.degree  = degree;
		}

		public int getTimexDistance() {
			return timexDistance;
		}

		public void setTimexDistance( int d ) {
			timexDistance = d;
		}

		public TangoTag getTag() {
			return tag;
		}

		public void setTag(TangoTag tag) {
			this.tag = tag;
		}

		public int getDegree() {
			return degree;
		}

		public void setDegree(int d) {
			degree = d;
		}

		public int getRank() {
			return rank;
		}

		public void setRank(int d) {
			rank = d;
		}

		public String toString() {
			return "Node:tag="+tag+", rank="+rank+", degree="+degree+" timexDistance="+timexDistance;
		}
	}
/*--------------------------- end of inner class ----------------------------*/


	// generate a rank for each node
	private static void initRanks( ArrayList tangoNodes ) {
		LinkedList q = new LinkedList();
		q.clear();

		// init stats
		maxDepth = 0;

		// gather all nonpending nodes into this.nodes
		nodes = new ArrayList(tangoNodes.size());
		for ( int i = 0; i < tangoNodes.size(); i++ ) {
			TangoTag tempTag = (TangoTag)tangoNodes.get( i );
			// The tag is looked up again in the collection by its id string, so the pending flag
			// and links come from the collection's copy.
			TangoTag tag = TangoCollection.INSTANCE.getCollectionTag( "" + tempTag.getId() );
			// Pending tags and timexes get no Node, so links from them are not counted here and find
			// null below.
			if ( tag.isPending() ) continue;

			int degree = 0;
			for ( int j =0 ;j < tag.getLinks().size(); j++ ) {
				TangoLink link = (TangoLink)tag.getLinks().get(j);
				// A BEFORE-like link with this tag as rel node, or an AFTER-like link with it as
				// ref node, means the other event comes first. It is counted only when that other
				// end is a non-pending event, the only kind that gets a Node.
				if ( isBeforeish(link.getRelType()) && link.getRelNode().equals(tag)
						&& link.getRefNode() instanceof TangoEvent && !link.getRefNode().isPending() ) degree++;
				if ( isAfterish(link.getRelType()) && link.getRefNode().equals(tag)
						&& link.getRelNode() instanceof TangoEvent && !link.getRelNode().isPending() ) degree++;
			}

			// generate a new node
			Node n = new Node(tag, degree);
			tagToNodes.put( ""+tag.getId(), n );
			nodes.add( n );
			// if a tag has no incoming order links, it is good to be the leftmost node,
			//   so add it to the queue
			if ( degree == 0 ) q.addLast( n );
		}

		// Nodes are ranked in topological order. Nodes on a cycle of ordering links never reach
		// degree zero and never enter the queue, so they keep whatever rank their predecessors
		// gave them, 0 if none.
		while ( q.isEmpty() == false ) {
			//pop the first node
			Node n = (Node)q.removeFirst();

			//find the order out-links from this node
			ArrayList outLinks = Closure.getOutLinks(n.getTag());

			for ( int i = 0 ; i < outLinks.size(); i++ ) {
				TangoLink link = (TangoLink)outLinks.get(i);
				if ( isBeforeish(link.getRelType()) ) {
					Node endNode = (Node)tagToNodes.get("" + link.getRelNode().getId());
					if ( endNode != null ) {
						// Each rank ends up as the longest chain length from a queued root. For
						// example, with A before B, B before C and A before C, processing A raises
						// B and C to 1, and processing B then raises C to 2.
						if ( endNode.getRank() < n.getRank() + 1 ) {
							endNode.setRank( n.getRank() + 1 );
							if ( maxRank < endNode.getRank() ) maxRank = endNode.getRank();
						}
						endNode.setDegree( endNode.getDegree() - 1 );
						if ( endNode.getDegree() == 0 ) q.addLast(endNode);
					}
				}
			}

			ArrayList inLinks = Closure.getInLinks(n.getTag());

			for ( int i = 0 ; i < inLinks.size(); i++ ) {
				TangoLink link = (TangoLink)inLinks.get(i);
				if (isAfterish(link.getRelType()) ) {
					Node endNode = (Node)tagToNodes.get("" + link.getRefNode().getId());
					if ( endNode != null ) {
						if ( endNode.getRank() < n.getRank() + 1 ) {
							endNode.setRank( n.getRank() + 1 );
							if ( maxRank < endNode.getRank() ) maxRank = endNode.getRank();
						}
						endNode.setDegree( endNode.getDegree() - 1 );
						if ( endNode.getDegree() == 0 ) q.addLast(endNode);
					}
				}
			}
		}

		// nodesAtRank is sized maxRank+1 so that every node's rank is a valid index in the
		// per-rank count.
		nodesAtRank = new int[ maxRank+1 ];
		Arrays.fill( nodesAtRank, 0 );
		for ( int i = 0 ; i < nodes.size(); i++) {
			Node n = (Node)nodes.get(i);
			nodesAtRank[ n.getRank() ]++;
		}

    }

	private static void anchorToTimexs( ArrayList nodes, ArrayList timexs ) {
		/* calculate initial positions for nodes from their ranks */
		for (int i = 0 ; i < nodes.size(); i++) {
			Node node = (Node)nodes.get(i);
			TangoTag tag = node.getTag();
			// Ranks become columns spaced 160 pixels apart after a 160-pixel margin, all on the
			// top row; rank 2 lands at x 480.
			Point p = new Point( node.getRank() * GRIDS_PER_NODE * 40 + LEFT_MARGIN, TOP_MARGIN );
			tag.setScreenLocation( p );
		}

		// adjust all the nodes according to timexs and ignore other connections
		for ( int i = 0 ; i < timexs.size() ; i++ ) {
			TangoTag timex = (TangoTag)timexs.get(i);
			adjustTag( timex, 0 );
		}
	}

	private static void adjustTag( TangoTag tag, int d ) {
		// A ripple along a path without repeats is at most one step per ranked node, so a deeper
		// one only circles contradictory links, such as SIMULTANEOUS and BEFORE on one pair.
		if ( d > nodes.size() ) return;
		for ( int i = 0; i < tag.getLinks().size(); i ++ ) {
			TangoLink link = (TangoLink)tag.getLinks().get(i);

			// isRef tells which end of the link this tag holds. That sets whether a BEFORE-like or
			// AFTER-like link pushes the other event right or left.
			boolean isRef = link.getRefNode().equals(tag);
			TangoTag otherTag = ( isRef? link.getRelNode() : link.getRefNode() );

			boolean isEvent = otherTag instanceof TangoEvent;
			if ( isEvent ) {
				Node n = (Node)tagToNodes.get( "" + otherTag.getId() );
				if ( n != null ) {
					// Distance only spreads along paths where a move triggers recursion, so events
					// reached without being moved keep their distance but pass nothing further on.
					if ( n.getTimexDistance() > d+1 ) n.setTimexDistance( d+1 );	//keep the smaller value of distance from timex
				}
			}

			// SIMULTANEOUS-like links pull the other event into the same x column and back to the
			// top row.
			if ( isSimultaneous(link.getRelType()) && tag.getScreenLocation().getX() - otherTag.getScreenLocation().getX() != 0 ) {
				if ( isEvent ) {
					otherTag.getScreenLocation().move( (int)tag.getScreenLocation().getX(), TOP_MARGIN );
					adjustTag( otherTag, d + 1 );
				}
			}
			else if ( isRef ) {
				// Here the tag precedes the other event, which must sit at least 80 pixels to the
				// right. For example, a tag at 320 and another at 360 moves the other to 400.
				if ( isBeforeish(link.getRelType()) && otherTag.getScreenLocation().getX() - tag.getScreenLocation().getX() < CONNECTED_TAG_SEP ) {
					if ( isEvent ) {
						otherTag.getScreenLocation().move( (int)tag.getScreenLocation().getX() + CONNECTED_TAG_SEP, TOP_MARGIN );
						adjustTag( otherTag, d+1 );
					}
				}
				else if ( isAfterish(link.getRelType()) && tag.getScreenLocation().getX() - otherTag.getScreenLocation().getX() < CONNECTED_TAG_SEP ) {
					// The other event must sit 80 pixels to the left. Negative results are raised
					// in steps of 40, so a tag at 40 puts the other at 0, closer than 80.
					int newX = (int)(tag.getScreenLocation().getX() - CONNECTED_TAG_SEP);
					while ( newX < 0 ) newX += 40;
					if ( isEvent ) {
						otherTag.getScreenLocation().move( newX, TOP_MARGIN );
						adjustTag( otherTag, d+1 );
					}
				}
			}
			else {
				// With the tag as rel node the roles flip: an AFTER-like ref goes to the right, a
				// BEFORE-like ref goes to the left.
				if ( isAfterish(link.getRelType()) && otherTag.getScreenLocation().getX() - tag.getScreenLocation().getX() < CONNECTED_TAG_SEP ) {
					if ( isEvent ) {
						otherTag.getScreenLocation().move( (int)(tag.getScreenLocation().getX() + CONNECTED_TAG_SEP), TOP_MARGIN );
						adjustTag( otherTag, d+1 );
					}
				}
				else if ( isBeforeish(link.getRelType()) && tag.getScreenLocation().getX() - otherTag.getScreenLocation().getX() < CONNECTED_TAG_SEP ) {
					int newX = (int)( tag.getScreenLocation().getX() - CONNECTED_TAG_SEP );
					while ( newX < 0 ) newX += 40;
					if ( isEvent ) {
						otherTag.getScreenLocation().move( newX, TOP_MARGIN );
						adjustTag( otherTag, d+1 );
					}
				}
			}
		}
	}

 	private static void sortRanks( ArrayList nodes ) {
		for (int x = 0 ; x < GRAPH_SIZE.getWidth(); x+=40 ) {
			ArrayList nodesAtX = tagsAtColumn( nodes, x );
			// Columns with fewer than two nodes keep the top-row y set earlier.
			if ( nodesAtX.size() < 2 ) continue;

			Collections.sort( nodesAtX, new Comparator() {
					public int compare(Object o1, Object o2) {
						Node n1 = (Node)o1;
						Node n2 = (Node)o2;
						return n1.getTimexDistance()-n2.getTimexDistance();
					}
				});

			int y = TOP_MARGIN;
			for (int i = 0; i < nodesAtX.size()-1; i++ ) {
				Node n0 = (Node)nodesAtX.get(i);
				Node n1 = (Node)nodesAtX.get(i+1);
				Point p = n0.getTag().getScreenLocation();
				p.move((int)p.getX(), y);
				y+= 20;
				// Rows are 20 pixels apart with an extra 20 between distance groups. For example,
				// distances 1, 1 and 2 give y 52, 72 and 112.
				if ( n0.getTimexDistance() != n1.getTimexDistance() ) y += 20;
			}
			// the last node in the column also gets its own row
			Point last = ((Node)nodesAtX.get(nodesAtX.size()-1)).getTag().getScreenLocation();
			last.move((int)last.getX(), y);
		}
	}

	private static ArrayList tagsAtColumn( ArrayList nodes, int x ) {
		ArrayList result = new ArrayList();
		for (int i = 0 ; i < nodes.size(); i++ ) {
			TangoTag tag = ((Node)nodes.get(i)).getTag();
			// The match reaches 40 pixels to both sides. A node at x 180 falls in the columns at
			// 160 and 200, and the later column decides its y.
			if ( Math.abs(tag.getScreenLocation().getX() - x) < 40 ) result.add( nodes.get(i) );
		}
		return result;
	}

	/**
	 * Relation names are compared exactly and case-sensitively, and a null relation type belongs
	 * to none of the three groups.
	 */
	public static boolean isSimultaneous( String relType ) {
		if ( relType == null ) return false;
		return
			relType.equals( "IDENTITY" )
			|| relType.equals( "SIMULTANEOUS" )
			|| relType.equals( "IS_INCLUDED" )
			|| relType.equals( "INCLUDES" )
			|| relType.equals( "DURING" );
	}

	public static boolean isAfterish( String relType ) {
		if ( relType == null ) return false;
		return
			relType.equals( "AFTER" )
			|| relType.equals( "IAFTER" )
			|| relType.equals( "ENDS" );
	}

	public static boolean isBeforeish( String relType ) {
		if ( relType == null ) return false;
		return
			relType.equals( "BEFORE" )
		|| relType.equals( "IBEFORE" )
		|| relType.equals( "BEGINS" );
	}
}
