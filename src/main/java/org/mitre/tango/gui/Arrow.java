/*
 * A Swing component that paints a connector between two points in one of several styles. The style
 * is picked by an int type code at construction, and paintComponent dispatches on it each time the
 * component repaints. The points are given in the component's own coordinates.
 */
package org.mitre.tango.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JComponent;

public class Arrow extends JComponent {

	private Point _p0;
	private Point _p1;

	/**
	 * Type codes compared against _type in paintComponent. A code outside 1 to 5 makes the
	 * component paint nothing.
	 */
	public static int TYPE_ARROW            = 1;
	public static int TYPE_RECTANGLE        = 2;
	public static int TYPE_TWO_WAY_ARROW    = 3;
	public static int TYPE_BORDER           = 4;
	public static int TYPE_CIRCLED          = 5;

	private int _type = 1;

	public Arrow( Point p1, Point p2 ) {
		_p0 = p1;
		_p1 = p2;
		// A large fixed size keeps points far from the origin inside the component's bounds, so
		// their drawing is not clipped.
		setSize(5000, 3000);
	}

	public Arrow( Point p1, Point p2, int type ) {
		_p0 = p1;
		_p1 = p2;
		_type = type;
		setSize(5000, 3000);
	}

	protected void paintComponent( Graphics g ) {
		super.paintComponent( g );
		if ( _type == TYPE_ARROW ) drawArrow( g );
		else if ( _type == TYPE_RECTANGLE )	drawRectangle( g );
		else if ( _type == TYPE_TWO_WAY_ARROW )	drawTwoWayArrow( g );
		else if ( _type == TYPE_BORDER )	drawBorder( g );
		else if ( _type == TYPE_CIRCLED )  drawCircledArrow( g );
	}

	private void drawBorder( Graphics g ) {
		Graphics2D g2 = (Graphics2D)g;
		int[] x = new int[2];
		int[] y = new int[2];
		x[ 0 ] = _p0.x;
		x[ 1 ] = _p1.x;
		y[ 0 ] = _p1.y;
		y[ 1 ] = _p1.y + 2;
		g2.fillRect( x[ 0 ], y[ 0 ], x[ 1 ]-x[ 0 ], y[ 1 ]-y[ 0 ] );
		g2.fillRect( _p0.x, _p1.y, _p1.x-_p0.x, 2 );
		// The side bars run from the top edge down to the bottom edge, which assumes _p0 is the
		// lower-left corner and _p1 the upper-right. For example, _p0 (10,50) and _p1 (110,10)
		// give 2-pixel bars at y 10 and y 48 and at x 10 and x 108.
		g2.fillRect( _p0.x, _p1.y, 2, _p0.y-_p1.y-1 );
		g2.fillRect( _p1.x-2, _p1.y, 2, _p0.y-_p1.y-1 );
		g2.fillRect( _p0.x, _p0.y-2, _p1.x-_p0.x, 2 );
	}

	private void drawTwoWayArrow( Graphics g ) {
		Graphics2D g2 = (Graphics2D)g;
		// Draws a bracket opening to the right. It steps 10 pixels left of each point, runs a line
		// between those two offsets, and joins each offset back to its point.
		Point st_p0 = new  Point(_p0.x-10, _p0.y);
		Point st_p1 = new Point(_p1.x-10, _p1.y);
		g2.drawLine( st_p0.x, st_p0.y, _p0.x, _p0.y );
		g2.drawLine( st_p0.x, st_p0.y, st_p1.x, st_p1.y );
		g2.drawLine( st_p1.x, st_p1.y, _p1.x, _p1.y );
	}

	private void drawRectangle( Graphics g ) {
	}

	private void drawArrow( Graphics g ) {
		Graphics2D g2 = (Graphics2D)g;
		g2.drawLine( _p0.x, _p0.y, _p1.x, _p1.y );

		double ri = 6;			// Size of head (along the direction line from _p0 to _p1)
		double dx = _p1.x - _p0.x;
		double dy = _p1.y - _p0.y;
		double ra = Math.sqrt( dx*dx + dy*dy );
		dx /= ra;
		dy /= ra;
		// p2 is the base of the head, 6 pixels back from the tip along the unit direction (dx,
		// dy).
		Point p2 = new Point( (int)Math.round(_p1.x - dx * ri), (int)Math.round(_p1.y - dy * ri) );

		// Set up the arrow head coordinates (polygon)
		int[] x = new int[3];
		int[] y = new int[3];

		// Offset toward the node...
		double r = 0.4 * ri;
		// The two base corners sit 2.4 pixels to either side of p2, perpendicular to the line. For
		// example, from (0,0) to (100,0) the head is the triangle (94,-2), (100,0), (94,2).
		x[ 0 ] = (int)Math.round( p2.x + dy * r );
		y[ 0 ] = (int)Math.round( p2.y - dx * r );
		x[ 1 ] = _p1.x;
		y[ 1 ] = _p1.y;
		x[ 2 ] = (int)Math.round( p2.x - dy * r );
		y[ 2 ] = (int)Math.round( p2.y + dx * r );

		// Plot the polygon (filled)
		g.fillPolygon( x, y, x.length );
	}

	private void drawCircledArrow( Graphics g ) {
		// The green colour is set on the passed-in Graphics, so anything painted after this call
		// with the same Graphics is also green.
		g.setColor(new Color(0,140,0) );
		Graphics2D g2 = (Graphics2D)g;
		g2.drawLine( _p0.x, _p0.y, _p1.x, _p1.y );
		// A 5-by-5 dot centred close to the end point marks that end of the line.
		g.fillOval( _p1.x-4, _p1.y-3, 5, 5 );
	}

}
