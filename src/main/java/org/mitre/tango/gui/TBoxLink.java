/*
 * Draws one TangoLink as a straight line between its two tags' screen locations. The line can
 * carry an arrow, square, diamond or circle marker, and the component answers hit tests near that
 * line. reposition reads the tag locations, resizes the component to their bounding box plus INSET
 * on each side, and caches component-relative endpoints, the line angle and the marker polygon.
 * paint and contains work only from that cache, so reposition must be run again whenever a tag
 * moves. The component listens to its link and rebuilds the tool tip when the relation or signal
 * changes.
 */
package org.mitre.tango.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoLink;
import org.mitre.tango.TangoProperties;
import org.mitre.tango.TangoTag;

/**
 * Creates an editable display object for a TangoLink.
 */

public class TBoxLink extends JComponent implements PropertyChangeListener {

    /**
     * Margin in pixels added on every side of the tags' bounding box, both for the component
     * bounds and for the hit-test box in contains.
     */
    public static final int INSET = 20;
    /**
     * Greatest perpendicular distance, in pixels, at which contains still reports a point as lying
     * on the line.
     */
    public static final double NEARNESS = 5;

    /**
     * Diameter in pixels of the circle marker drawn by paint.
     */
    public static final int SYMBOL_SIZE = 6;
    public static final int CIRCLE_SEGMENTS = 18;
    private TangoLink link = null;
    /**
     * Tag screen locations from the last reposition; while either is null, paint draws nothing.
     */
    private Point refLoc = null;
    private Point relLoc = null;
    /**
     * Line endpoints in this component's own coordinates, written by reposition and read by paint
     * and contains.
     */
    private Point refLoc0 = new Point( 0, 0 );
    private Point relLoc0 = new Point( 0, 0 );
    /**
     * Point the marker is built around: the arrow and diamond tip, or the square and circle
     * centre.
     */
    private Point symbolAnchor = new Point( 0, 0 );
    /**
     * Marker polygon vertices, or null when the link's symbol is not a polygon; paint then draws
     * no polygon.
     */
    private int[] symbolX = null;
    private int[] symbolY = null;
    private boolean selected = false;

    /**
     * Vector from the ref end to the rel end, the sign of each axis (-1, 0 or 1), and theta, the
     * angle in degrees of the direction from the rel end back toward the ref end.
     */
    private double dx = 0, dy = 0;
    private double dirx = 0, diry = 0;
    private double theta = 0;

    /**
     * Creates a view with the given link. Repositions the
     * link, but does not set the draggable event listeners.
     *
     * @param link the TangoLink to display.
     */
    public TBoxLink( TangoLink link ) {
        // Every method reads the link, so a missing one is rejected at once.
        if( link == null ) throw new NullPointerException( "Null link." );
        this.link = link;
        // Registering here lets propertyChange refresh the tool tip; those events do not
        // reposition the line.
        link.addPropertyChangeListener( this );
        reposition();
        setToolTipText();
    }

    /// Sets the tool tip text.
    private void setToolTipText() {
        // The tip reads as ref tag id, relation type, rel tag id, with the signal's label appended
        // in brackets when the link has a signal.
        String tip = link.getRefNode().getTagId() + " " + link.getRelType() + " "
            + link.getRelNode().getTagId();
        if( link != null && link.getSignal() != null )
            tip = tip + "  [" + link.getSignal().getLabelText() + "]";
        setToolTipText( tip );
    }

    /**
     * Gets the underlying TangoLink.
     *
     * @return the TangoLink.
     */
    public TangoLink getLink() { return this.link; }

    /**
     * Sets whether this link should be highlighted
     * as selected.
     *
     * @param selected <code>TRUE</code> for select.
     */
    protected void setSelected( boolean selected ) {
        // Selection also makes a link drawn and hit-testable even when its type is hidden, so a
        // repaint is needed at once.
        this.selected = selected;
        repaint();
    }

    /**
     * Calculates the endpoint positions of this line segment.
     */
    protected void reposition() {
        TangoTag refTag = link.getRefNode();
        TangoTag relTag = link.getRelNode();

        refLoc = refTag.getScreenLocation();
        relLoc = relTag.getScreenLocation();

        // Bounding box of the two tag locations, in screen coordinates.
        double minX = Math.min( refLoc.x, relLoc.x );
        double maxX = Math.max( refLoc.x, relLoc.x );
        double minY = Math.min( refLoc.y, relLoc.y );
        double maxY = Math.max( refLoc.y, relLoc.y );
        double width = maxX - minX;
        double height = maxY - minY;

        // Reshape so that the view is always visible,
        // with the tags inset from the upper left corner.
        
        reshape( (int)( minX - INSET ), (int)( minY - INSET ),
                 (int)( width + 2 * INSET ),
                 (int)( height + 2 * INSET ) );

        // Bounds as just set, used to turn screen points into component-relative ones.
        Rectangle b = getBounds();
        int x1, x2, y1, y2, ax, ay;

	int linkOffset = 0;
	if (TangoAttributes.SLINK.equalsIgnoreCase(link.getType())) linkOffset=-5;
	if (TangoAttributes.ALINK.equalsIgnoreCase(link.getType())) linkOffset=+5;

        // Example: ref at (100,50) and rel at (200,80) give bounds starting at (80,30), so x1=25,
        // y1=30, x2=125 and y2=60.
        x1 = refLoc.x - b.x + 5 + linkOffset;
        x2 = relLoc.x - b.x + 5 + linkOffset;
        y1 = refLoc.y - b.y + 10;
        y2 = relLoc.y - b.y + 10;
        
        refLoc0.setLocation( x1, y1 );
        relLoc0.setLocation( x2, y2 );

        dx = x2 - x1;
        dy = y2 - y1;
        dirx = ( dx != 0 ) ? dx / Math.abs( dx ) : 0;
        diry = ( dy != 0 ) ? dy / Math.abs( dy ) : 0;

        // Theta becomes the angle pointing from the rel end to the ref end. With x1=0, y1=0,
        // x2=10, y2=0, atan gives 0 and dx>0 adds 180, so cos is -1 and the angle points back
        // left. For a vertical line with dy=10 only the first step applies, giving -90, which is
        // upward on screen.
        theta = -diry*90;
        if( dy == 0 ) theta = ( dirx > 0 ) ? 0 : 180;
        if( dx != 0 ) theta = Math.toDegrees( Math.atan( dy/dx ) );
        if( dx > 0 ) theta += 180;

        // The midpoint is the default. A TRUE symbol position moves the anchor 12 px in from the
        // rel end, FALSE moves it 12 px in from the ref end, and null keeps the midpoint.
        ax = ( x1 + x2 ) / 2;
        ay = ( y1 + y2 ) / 2;
        double rads = Math.toRadians( theta );
        if( Boolean.TRUE.equals( link.getSymbolPosition() ) ) {
            ax = (int)( x2 + 12*Math.cos( rads ) );
            ay = (int)( y2 + 12*Math.sin( rads ) );
        }
        if( Boolean.FALSE.equals( link.getSymbolPosition() ) ) {
            ax = (int)( x1 - 12*Math.cos( rads ) );
            ay = (int)( y1 - 12*Math.sin( rads ) );
        }

        symbolAnchor.setLocation( ax, ay );
        // Cleared so that a symbol changed to none or circle leaves no earlier polygon behind.
        symbolX = null;
        symbolY = null;

        // The circle symbol needs no polygon; paint draws it directly around the anchor.
        String symbolType = link.getSymbol();
        if( TangoAttributes.ARROW_SYMBOL.equals( symbolType ) )
            arrowSymbol();
        if( TangoAttributes.SQUARE_SYMBOL.equals( symbolType ) )
            squareSymbol();
        if( TangoAttributes.DIAMOND_SYMBOL.equals( symbolType ) )
            diamondSymbol();
    }

    /// Sets part of the polygon symbol.
    private void setSymbolPoint( int i, int x, int y ) {
        symbolX[i] = x;
        symbolY[i] = y;
    }

    /// Positions the arrow symbol coordinates.
    private void arrowSymbol() {
        // Point 1 is the tip at the anchor. Points 0 and 2 lie 6 px from it along theta ±22°,
        // toward the ref end, so the arrow points at the rel end. A FALSE direction turns the
        // wings round. Theta is changed in place, but reposition recomputes it on every call, so
        // the flip never builds up.
        symbolX = new int[ 3 ];
        symbolY = new int[ 3 ];
        setSymbolPoint( 1, symbolAnchor.x, symbolAnchor.y );

        if( Boolean.FALSE.equals( link.getDirection() ) )
            theta += 180;

        double deltaTheta = 22;
        double rads = Math.toRadians( theta - deltaTheta );
        int ax = (int)( symbolAnchor.x + 6*Math.cos( rads ) );
        int ay = (int)( symbolAnchor.y + 6*Math.sin( rads ) );
        setSymbolPoint( 0, ax, ay );
        rads = Math.toRadians( theta + deltaTheta );
        ax = (int)( symbolAnchor.x + 6*Math.cos( rads ) );
        ay = (int)( symbolAnchor.y + 6*Math.sin( rads ) );
        setSymbolPoint( 2, ax, ay );
    }

    /// Positions the square symbol coordinates.
    private void squareSymbol() {
        symbolX = new int[ 4 ];
        symbolY = new int[ 4 ];
        // The first two moves go 3 px along the line and 3 px across it to reach one corner. The
        // next three 6 px moves walk the sides, giving a 6×6 square centred on the anchor and
        // turned with the line.
        double rads = Math.toRadians( theta );
        int ax = (int)( symbolAnchor.x + 3*Math.cos( rads ) );
        int ay = (int)( symbolAnchor.y + 3*Math.sin( rads ) );
        rads = Math.toRadians( theta + 90 );
        ax = (int)( ax + 3*Math.cos( rads ) );
        ay = (int)( ay + 3*Math.sin( rads ) );
        setSymbolPoint( 0, ax, ay );
        rads = Math.toRadians( theta + 180 );
        ax = (int)( ax + 6*Math.cos( rads ) );
        ay = (int)( ay + 6*Math.sin( rads ) );
        setSymbolPoint( 1, ax, ay );
        rads = Math.toRadians( theta + 270 );
        ax = (int)( ax + 6*Math.cos( rads ) );
        ay = (int)( ay + 6*Math.sin( rads ) );
        setSymbolPoint( 2, ax, ay );
        rads = Math.toRadians( theta );
        ax = (int)( ax + 6*Math.cos( rads ) );
        ay = (int)( ay + 6*Math.sin( rads ) );
        setSymbolPoint( 3, ax, ay );
    }

    /// Positions the diamond symbol coordinates.
    private void diamondSymbol() {
        // Same tip and wings as the arrow, plus point 3 lying 12 px from the anchor along theta.
        // Taken in order 0, 1, 2, 3 the points trace wing, tip, wing, far point, which paint
        // closes into a diamond.
        symbolX = new int[ 4 ];
        symbolY = new int[ 4 ];
        setSymbolPoint( 1, symbolAnchor.x, symbolAnchor.y );

        if( Boolean.FALSE.equals( link.getDirection() ) )
            theta += 180;

        double deltaTheta = 22;
        double rads = Math.toRadians( theta - deltaTheta );
        int ax = (int)( symbolAnchor.x + 6*Math.cos( rads ) );
        int ay = (int)( symbolAnchor.y + 6*Math.sin( rads ) );
        setSymbolPoint( 0, ax, ay );
        rads = Math.toRadians( theta + deltaTheta );
        ax = (int)( symbolAnchor.x + 6*Math.cos( rads ) );
        ay = (int)( symbolAnchor.y + 6*Math.sin( rads ) );
        setSymbolPoint( 2, ax, ay );
        rads = Math.toRadians( theta + 180 );
        ax = (int)( symbolAnchor.x - 12*Math.cos( rads ) );
        ay = (int)( symbolAnchor.y - 12*Math.sin( rads ) );
        setSymbolPoint( 3, ax, ay );
    }

    /**
     * Overrides paint method.
     *
     * @param g the graphics object to paint with.
     */
    public void paint( Graphics g ) {
        super.paint( g );
        if( g == null ) return;
        // Nothing is cached until reposition has run at least once.
        if( refLoc == null || relLoc == null ) return;

        // A link shows if it is selected or its type is shown. It must then pass the user-origin
        // filter, and an UNKNOWN relation shows only when unknown links are enabled.
        boolean paint = false;
        paint |= selected;
        paint |= GuiOptions.showLinks( link.getType() );

        boolean origin = false;
        origin |= TangoLink.USER_ORIGIN.equals( link.getOrigin() );
        origin |= !GuiOptions.showOnlyUserOrigins();

	boolean known = false;
	known |= !link.getRelType().equals( "UNKNOWN" );
	known |= GuiOptions.showUnknownLinks();
        
        paint &= origin;
	if ( paint && known ) {
	    
	    Color linkColor = TangoProperties.getNodeColor(link.getType());
	    // Links with an UNKNOWN relation take their own colour, whatever their type.
	    if (link.getRelType().equals( "UNKNOWN" ))
		linkColor = TangoProperties.getNodeColor("UNKNOWN_LINK");

	    g.setColor( linkColor );

	    // Draw lines
	    g.drawLine( refLoc0.x, refLoc0.y, relLoc0.x, relLoc0.y );

	    // Draw symbols.
	    int numSymbolPts = ( symbolX != null ) ? symbolX.length : 0;
	    // Joins consecutive vertices, then closes the shape from the last back to the first; a
	    // two-point polygon would get only one edge.
	    for( int sp = 0; sp < numSymbolPts - 1; sp++ ) {
		g.drawLine( symbolX[sp], symbolY[sp],
			    symbolX[sp+1], symbolY[sp+1] );
	    }
	    if( numSymbolPts > 2 ) {
		g.drawLine( symbolX[0], symbolY[0],
			    symbolX[numSymbolPts-1],
			    symbolY[numSymbolPts-1] );
	    }
	    
	    String symbolType = link.getSymbol();
	    if( TangoAttributes.CIRCLE_SYMBOL.equals( symbolType ) ) {
		// Offsets by half of SYMBOL_SIZE so the 6 px circle is centred on the anchor.
		int cx = symbolAnchor.x - SYMBOL_SIZE / 2;
		int cy = symbolAnchor.y - SYMBOL_SIZE / 2;
		g.drawOval( cx, cy, SYMBOL_SIZE, SYMBOL_SIZE );
	    }
	}

    }

    /**
     * Is this point contained within the hit-range of this link?
     *
     * @param x x-coordinate of point.
     * @param y y-coordinate of point.
     * @return <code>true</code> if within hit-range.
     */
    public boolean contains( int x, int y ) {
        // Swing calls this for hit testing in component coordinates, which match refLoc0 and
        // relLoc0.
        return contains( (double)x, (double)y );
    }

    /**
     * Is this point contained within the hit-range of this link?
     *
     * @param x x-coordinate of point.
     * @param y y-coordinate of point.
     * @return <code>true</code> if within hit-range.
     */
    public boolean contains( double x, double y ) {
        // Same selection, type, origin and UNKNOWN relation tests as paint().
        boolean paint = false;
        // Hidden links cannot be hit, so a click falls through to whatever lies below.
        paint |= selected;
        paint |= GuiOptions.showLinks( link.getType() );

        boolean origin = false;
        origin |= TangoLink.USER_ORIGIN.equals( link.getOrigin() );
        origin |= !GuiOptions.showOnlyUserOrigins();

        paint &= origin;
        paint &= !link.getRelType().equals( "UNKNOWN" ) || GuiOptions.showUnknownLinks();
        if( !paint ) return false;

        double refLocX = refLoc0.getX();
        double refLocY = refLoc0.getY();
        double relLocX = relLoc0.getX();
        double relLocY = relLoc0.getY();
        // Exact endpoint hits return at once, before any distance arithmetic.
        if( x == refLocX && y == refLocY ) return true;
        if( x == relLocX && y == relLocY ) return true;

        // First, we only test as far as in the rectangular view area,
        // outset by INSET.

        boolean inBox = true;
        // Points outside the line's extent grown by INSET are rejected, so the infinite line
        // through the endpoints is not matched far past either end.
        double minX = Math.min( refLocX, relLocX ) - INSET;
        double maxX = Math.max( refLocX, relLocX ) + INSET;
        double minY = Math.min( refLocY, relLocY ) - INSET;
        double maxY = Math.max( refLocY, relLocY ) + INSET;
        inBox &= x >= minX; inBox &= x <= maxX;
        inBox &= y >= minY; inBox &= y <= maxY;
        if( !inBox ) return false;

        // Special case for vertical.
        if( refLocX == relLocX )
            return Math.abs( refLocX - x ) <= NEARNESS;

        // Perpendicular distance from the point to the line.
        double dy = refLocY - relLocY;
        // dx is never zero here, because vertical lines returned above. Example: ref (25,30) and
        // rel (125,60) give slope 0.3 and offset 22.5. Point (75,50) is then |22.5-50+22.5|/√1.09
        // ≈ 4.79 px away, which is within NEARNESS.
        double dx = refLocX - relLocX;
        double slope = dy / dx;
        double offset = refLocY - refLocX * slope;
        double dist = Math.abs( slope*x - y + offset ) /
            Math.sqrt( slope*slope + 1 );
        return Math.abs( dist ) <= NEARNESS;            
    }

    /**
     * Updates the tool tip when the link's relation type
     * or signal changes.
     *
     * @param evt the change event.
     */
    public void propertyChange( PropertyChangeEvent evt ) {
        if( evt == null ) return;
        String propertyName = evt.getPropertyName();
        // Only the link's own events count, and only relation-type or signal changes affect the
        // tip.
        if( link.equals( evt.getSource() ) ) {
            if( TangoLink.TAG_REL_TYPE.equals( propertyName ) ||
                TangoLink.TAG_SIGNAL_ID.equals( propertyName ) ) {
                setToolTipText();
            }
        }
    }
}
