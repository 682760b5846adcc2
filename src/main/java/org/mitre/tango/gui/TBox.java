package org.mitre.tango.gui;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.LineBorder;

import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoEvent;
import org.mitre.tango.TangoTag;

/**<b>DRAW TBOX</b> Class TBox.java<br>
 * <i>Description:</i><p>This class stores and draws tboxes for nested relations.  There are 3
 * levels of nesting:
 * <ol>
 *   <li>Merging: Merged tboxes are drawn inside this tbox directly below its label</li>
 *   <li>Stacking: Stacked tboxes are drawn below the merged ones, each divided from
 *       the content above it by a line</li>
 *   <li>Including: Included tboxes appear within a tbox in the left, right, or
 *       middle position</li>
 * </ol>
 * 
 * Horizontal alignment is managed by tbox depth.  When a tbox first includes
 * another, it takes the depth of the included box and is then incremented,
 * together with its ancestors.  Whenever a tbox has its depth changed, its
 * stacked and merged children are given the same depth, so that all tboxes
 * on the same level are the same width.</p>
 * @see TangoTag
 * @see TangoEvent
 * @see TangoAttributes</p>******************************************************************************/
public class TBox extends JPanel {

    //store stacked and merged tboxes separately
    private Hashtable _stacked;
    /**
     * All tables below are keyed by TBox with "" values and serve as sets.
     */
    private Hashtable _merged;
    //tboxes included in the center of this tbox
    private Hashtable _incl_mid;
    //tboxes included in the left top corner of this tbox
    private Hashtable _incl_left;
    //tboxes include in the right top corner of this tbox
    private Hashtable _incl_right;
    /**
     * Keys are link targets: _before_tags holds relation type 1 and _ibefore_tags holds type 2.
     */
    private Hashtable _before_tags;
    private Hashtable _ibefore_tags;
    //this hashtable contains every before tag.  The key is a pair of tboxes,
    //element 0 is the start tbox element 1 is the end tbox.  The value is the
    //relation type as a string.
    private static Hashtable _allBeforeTags;

    private TBox _parent;
    private TangoTag _tag;
    private boolean _is_start;

    //used for layout purposes.  This depth is the horizontal offset.
    private int _depth = 0;

    //text to be displayed in this tbox
    private String _label_text;

    //if this is a clone, this variable contains a pointer to the original.
    private TBox _original = null;

    /**Constructor.  Creates an empty tbox labelled with the text of the given tag.
     */
    public TBox(TangoTag tag){
        _parent = null;
        _tag = tag;
        _is_start = true;

        _stacked = new Hashtable();
        _merged = new Hashtable();
        _incl_mid = new Hashtable();
        _incl_left = new Hashtable();
        _incl_right = new Hashtable();
        _before_tags = new Hashtable();
        _ibefore_tags = new Hashtable();

        // Created by the first constructor call and shared by every TBox. clearAllBeforeTags
        // relies on at least one TBox having been built.
        if (_allBeforeTags == null)
            _allBeforeTags = new Hashtable();
        
        _label_text = tag.getLabelText();
    }

    public TangoTag getTangoTag(){
        return _tag;
    }

    public TBox getTBoxParent(){
        return _parent;
    }

    public void setTBoxParent(TBox tbox) {
        _parent = tbox;
        // Any call, including one with null, clears the start flag.
        _is_start = false;
    }

    public boolean isClone(){
        return (_original != null);
    }

    public void setCloneOriginal(TBox original_tbox){
        _original = original_tbox;
    }

    public TBox getCloneOriginal(){
        return _original;
    }

    public TBox cloneThis(){
        TBox clone = new TBox(_tag);
        clone.setCloneOriginal(this);
        clone._label_text = "* " + _tag.getLabelText();
        return clone;
    }

    public String getLabelText(){
        return _label_text;
    }

    public boolean isEquiv(TBox tbox){
        // Only direct stacked or merged children count; deeper descendants do not.
        return (_stacked.containsKey(tbox) || _merged.containsKey(tbox));
    }

    /**Returns true if the given tbox is this tbox or is found anywhere among
     * its merged, stacked or included descendants.
     */
    public boolean contains(TBox tbox){
        return (equals(tbox) ||
                containsInTable(tbox, _merged) ||
                containsInTable(tbox, _stacked) ||
                containsInTable(tbox, _incl_left) ||
                containsInTable(tbox, _incl_mid) ||
                containsInTable(tbox, _incl_right));
    }

    private boolean containsInTable(TBox tbox, Hashtable table){
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()){
            TBox internal_tbox = (TBox)keys.nextElement();
            if (tbox.equals(internal_tbox))
                return true;
            //the tbox is nested somewhere below the internal tbox
            else if (internal_tbox.contains(tbox))
                return true;
        }
        return false;
    }

    public TBox addTBox(TBox tbox, int relation_type){
        Hashtable table = getTableForRelationType(relation_type);
        if (table == null)
            return null;

        //tells whether we should put the tbox in the current hashtable, or
        //just return the tbox after handing it to this tbox's parent.  This
        //is used when this tbox is merged into its parent, or stacked in it
        //and the new tbox is not to be merged.
        boolean skip_adding = false;

        //before links are not laid out; they are only recorded in their
        //own table.
        if (relation_type != 1 &&
            relation_type != 2){
            //so long as (tbox) is not already a child of this tbox, move up
            //to the outermost tbox it is stacked or merged in
            if (tbox.getTBoxParent() != null &&
                !tbox.getTBoxParent().equals(this)){
                // Climb while each parent stacks or merges the box, so the outermost box of a
                // stacked or merged group is what gets attached here rather than one of its inner
                // members.
                while (tbox.getTBoxParent() != null && tbox.getTBoxParent().isEquiv(tbox))
                    tbox = tbox.getTBoxParent();
            }

            //if its parent is not (this) or (this's) parent, clone the tbox.
            if (tbox.getTBoxParent() != null &&
                !tbox.getTBoxParent().equals(this) &&
                !tbox.getTBoxParent().equals(getTBoxParent())){
                // A box already owned by a tbox other than this one or this one's parent is not
                // moved; a clone takes its place, and the original stays where it was.
                tbox = tbox.cloneThis();
            }
            if (tbox.getTBoxParent() == null &&
                !tbox.isStartTBox()){
                setIsStartTBox(false);
            }

            // When this tbox is merged into its parent, or stacked in it and the new relation is
            // not a merge (3), the new box goes to the parent instead and is not stored here. The
            // box returned is then the one that was handed on.
            if (getTBoxParent() != null &&
                ((getTBoxParent().stacks(this) &&
                  relation_type != 3) ||
                 getTBoxParent().merges(this))){
                //hand the tbox to this one's parent instead of keeping it here
                tbox.setTBoxParent(null);
                // setTBoxParent(null) also clears the start flag, so the flag must be set again
                // after that call and before the parent adds the box.
                tbox.setIsStartTBox(true);
                getTBoxParent().addTBox(tbox, relation_type);
                skip_adding = true;
            }
            else
                tbox.setTBoxParent(this);
            //increment the ancestor depth when adding the first included tbox
            if ((relation_type == 5 ||
                 relation_type == 6 ||
                 relation_type == 7) && !skip_adding &&
                _incl_mid.size() == 0 && _incl_left.size() == 0 && _incl_right.size() == 0){
                // Depth changes only for the first included box. Including a depth-0 box makes
                // this tbox depth 1, and incrementDepth then raises every ancestor by one. Later
                // includes leave depths alone.
                setDepth(tbox.getDepth());
                incrementDepth();
            }

            //stacked and merged tboxes take this tbox's depth, and their
            //included tboxes are moved up to this tbox's parent
            if (relation_type == 4 ||
                relation_type == 3){
                // Merged (3) and stacked (4) boxes share this tbox's width. setDepth passes the
                // depth on to their own stacked and merged children.
                tbox.setDepth(_depth);
                // Boxes included in the new box are re-added to this tbox's parent with the same
                // position type (5 mid, 6 left, 7 right). moveTboxesUp then empties the new box's
                // include tables.
                if (getTBoxParent() != null){
                    moveTboxesUp(tbox.getInclMidObjects(),5);
                    moveTboxesUp(tbox.getInclLeftObjects(),6);
                    moveTboxesUp(tbox.getInclRightObjects(),7);
                }
            }

        }
        else //all this is for before relations
            tbox.setIsStartRecursively(false);

        // Tables are used as sets, so the value is always "". Adding the same box twice keeps one
        // entry.
        if (!skip_adding)
            table.put(tbox,"");

        return tbox;
    }

    private Hashtable getInclMidObjects(){
        return _incl_mid;
    }

    private Hashtable getInclLeftObjects(){
        return _incl_left;
    }

    private Hashtable getInclRightObjects(){
        return _incl_right;
    }

    private Hashtable getMergedObjects(){
        return _merged;
    }

    private Hashtable getStackedObjects(){
        return _stacked;
    }

    private void moveTboxesUp(Hashtable table, int relation_type){
        //can't remove nested relations above the top-level tbox
        if (getTBoxParent() == null)
            return;
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()){
            TBox tbox = (TBox)keys.nextElement();
            tbox.setTBoxParent(null);
            // A box the parent already holds anywhere in its tree is dropped here rather than
            // added a second time.
            if (!getTBoxParent().contains(tbox))
                getTBoxParent().addTBox(tbox,relation_type);
        }
        table.clear();
    }
    
    private void setDepth(int depth){
        _depth = depth;
        Enumeration keys = _stacked.keys();
        while (keys.hasMoreElements())
            ((TBox)keys.nextElement()).setDepth(_depth);
        keys = _merged.keys();
        while (keys.hasMoreElements())
            ((TBox)keys.nextElement()).setDepth(_depth);
    }

    public String toString(){
        return _tag.getLabelText() + "(" + _tag.getDocTag() + ")";
    }

    /**Call this method on the root of a tree of TBoxes.  It will remove all
     * redundant links between elements.
     */
    public void RemoveRedundantLinks(){
        // Before (1) and ibefore (2) use separate seen-sets, so a target may keep one link of each
        // kind.
        RemoveRedundantLinks(1, new Hashtable());
        RemoveRedundantLinks(2, new Hashtable());
    }

    public void RemoveRedundantLinks(int rel_type, Hashtable link_tags){
        Hashtable table = getTableForRelationType(rel_type);

        Enumeration keys = table.keys();
        ArrayList links_to_remove = new ArrayList();

        // link_tags is shared across the whole recursive walk, so each target keeps only the first
        // link reaching it in traversal order. Hashtable enumeration order decides which one that
        // is.
        while (keys.hasMoreElements()){
            TBox tbox = (TBox)keys.nextElement();
            if (link_tags.containsKey(tbox))
                links_to_remove.add(tbox);
            else
                link_tags.put(tbox,"");
        }

        // Removal waits until the enumeration over the same table has finished.
        for (int i = 0; i < links_to_remove.size(); i++)
            table.remove(links_to_remove.get(i));

        //recurse over all children
        keys = _merged.keys();
        while (keys.hasMoreElements()){
            TBox tbox = (TBox)keys.nextElement();
            tbox.RemoveRedundantLinks(rel_type, link_tags);
        }

        keys = _stacked.keys();
        while (keys.hasMoreElements()){
            TBox tbox = (TBox)keys.nextElement();
            tbox.RemoveRedundantLinks(rel_type, link_tags);
        }

        keys = _incl_left.keys();
        while (keys.hasMoreElements()){
            TBox tbox = (TBox)keys.nextElement();
            tbox.RemoveRedundantLinks(rel_type, link_tags);
        }

        keys = _incl_mid.keys();
        while (keys.hasMoreElements()){
            TBox tbox = (TBox)keys.nextElement();
            tbox.RemoveRedundantLinks(rel_type, link_tags);
        }

        keys = _incl_right.keys();
        while (keys.hasMoreElements()){
            TBox tbox = (TBox)keys.nextElement();
            tbox.RemoveRedundantLinks(rel_type, link_tags);
        }
    }

    /**
     * Relation codes are 1 before, 2 ibefore, 3 merged, 4 stacked, 5 mid include, 6 left include
     * and 7 right include. Any other value yields null, and addTBox then returns null.
     */
    private Hashtable getTableForRelationType(int relation_type){
        Hashtable table;
        //determine which table to use
        switch (relation_type){
            case 1:
                table = _before_tags;
                break;
            case 2:
                table = _ibefore_tags;
                break;
            case 3:
                table = _merged;
                break;
            case 4:
                table = _stacked;
                break;
            case 5:
                table = _incl_mid;
                break;
            case 6:
                table = _incl_left;
                break;
            case 7:
                table = _incl_right;
                break;
            default:
                table = null;
        }
        return table;
    }
    
    public static void clearAllBeforeTags(){
        _allBeforeTags.clear();
    }
    
    public static Hashtable getAllBeforeTags(){
        return _allBeforeTags;
    }

    public boolean isStartTBox(){
        return _is_start;
    }

    public void setIsStartTBox(boolean is_start){
        _is_start = is_start;
    }

    /**
     * Clears or sets the start flag on this box and every ancestor up the _parent chain. Before
     * links use it to mark their targets and everything enclosing them.
     */
    public void setIsStartRecursively(boolean is_start){
        _is_start = is_start;
        if (_parent == null)
            return;
        _parent.setIsStartRecursively(is_start);
    }

    /**Calls the draw function on all of its stacked and merged children, until
     * it hits children without any.  It retrieves all of their width and height,
     * calculates offset, and draws them.*/
    public void drawTBox(int x, int y){
        setLocation(x,y);
        setBackground(TangoAttributes.TBOX_COLOR);
        // Width is 100 plus 70 per depth level; for example, depth 2 gives 240. Height starts at 3
        // and grows as the label and each child are placed below it.
        setSize((_depth * 70)+100,3);

        setLayout(null);
        JLabel label = new JLabel(_label_text);
        // A clone's label is prefixed with "* ", and its tooltip shows the tag text marked as
        // cloned.
        if (isClone()){
            label.setText("* " + label.getText());
            label.setToolTipText(_tag.getLabelText() + " (Cloned item)");
        }
        else
            label.setToolTipText(label.getText());
        if (_tag instanceof TangoEvent)
            label.setForeground(new Color(136,29,0));
        else
            label.setForeground(Color.blue);
        label.setLocation(5,2);
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setSize(getWidth()-10,13);
        add(label);
        setSize(getWidth(), getHeight()+label.getHeight());

        //now prepare to draw all the merged elements
        int offset = 0;
        // The 2-pixel inset applies unless this tbox is itself merged in its parent, so nested
        // merged boxes line up flush with the parent's edge.
        if (getTBoxParent() == null  || !getTBoxParent().merges(this))
            offset = 2;
        ArrayList sorted_array = sortTimesAndEvents(_merged);
        for (int i = 0; i < sorted_array.size(); i ++){
            TBox internal_tbox = (TBox)sorted_array.get(i);
            internal_tbox.drawTBox(offset, getHeight());
            internal_tbox.setBorder(null);
            // Each child is narrowed by 4 after drawing, and this tbox grows by the child's height
            // plus the inset.
            internal_tbox.setSize(internal_tbox.getWidth()-4, internal_tbox.getHeight());
            setSize(getWidth(),getHeight()+internal_tbox.getHeight() + offset);
            add(internal_tbox);
        }
        
        //calculate offset for drawing stacked tboxes.  Each stacked tbox is
        //divided from the content above it by a line.
        offset = 0;
        if (getTBoxParent() == null || !getTBoxParent().stacks(this))
            offset = 2;
        sorted_array = sortTimesAndEvents(_stacked);
        for (int i = 0; i < sorted_array.size(); i ++){
            JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
            separator.setLocation(0,getHeight());
            separator.setSize(getWidth()-1,1);
            add(separator);

            TBox internal_tbox = (TBox)sorted_array.get(i);
            internal_tbox.drawTBox(offset, getHeight());
            internal_tbox.setBorder(null);
            internal_tbox.setSize(internal_tbox.getWidth()-4, internal_tbox.getHeight());
            setSize(getWidth(),getHeight()+internal_tbox.getHeight() + offset);
            add(internal_tbox);
        }
        
        // Boxes with includes get a 1-pixel border plus the diagonal line, and 4 pixels of extra
        // height. All others get a 2-pixel border.
        if (_incl_mid.size() > 0 || _incl_left.size() > 0 || _incl_right.size() > 0){
            setBorder(new LineBorder(Color.black,1));
            //there should always be a line when any of these happen
            setSize(getWidth(),getHeight()+2);
            //and draw a line from the bottom left to the top right
            Arrow line = new Arrow(new Point(0,getHeight()),
                                   new Point(getWidth(),0),
                                   Arrow.TYPE_BORDER);
            // Index 0 makes the arrow the topmost child, so it is painted over the included boxes
            // added later.
            add(line,0);
            setSize(getWidth(),getHeight()+2);
        }
        else
            setBorder(new LineBorder(Color.black,2));
        
        //now draw the included tboxes
        sorted_array = sortTimesAndEvents(_incl_mid);
        for (int i = 0; i < sorted_array.size(); i ++){
            TBox internal_tbox = (TBox)sorted_array.get(i);
            internal_tbox.setBorder(new LineBorder(Color.black,2));
            internal_tbox.drawTBox(30,getHeight()+1);
            setSize(getWidth(),getHeight()+internal_tbox.getHeight() + 5);
            add(internal_tbox);
        }
        sorted_array = sortTimesAndEvents(_incl_left);
        for (int i = 0; i < sorted_array.size(); i ++){
            TBox internal_tbox = (TBox)sorted_array.get(i);
            //move up the tree until we reach a direct child of this tbox
            TBox parent = internal_tbox;
            // An include entry may sit deeper than a direct child. Walk up to the ancestor whose
            // parent is this tbox, or to the root if no such ancestor exists, and draw that
            // ancestor instead.
            while (parent.getTBoxParent() != null && !parent.getTBoxParent().equals(this))
                parent = parent.getTBoxParent();
            parent.setBorder(new LineBorder(Color.black,2));
            //another pixel accomidates the parent's border...draw +2
            parent.drawTBox(0, getHeight()+2);
            setSize(getWidth(),getHeight()+parent.getHeight() + 5);
            add(parent);
        }
        sorted_array = sortTimesAndEvents(_incl_right);
        for (int i = 0; i < sorted_array.size(); i ++){
            TBox internal_tbox = (TBox)sorted_array.get(i);
            //move up the tree until we reach a direct child of this tbox
            TBox parent = internal_tbox;
            while (parent.getTBoxParent() != null && !parent.getTBoxParent().equals(this))
                parent = parent.getTBoxParent();
            parent.setBorder(new LineBorder(Color.black,2));
            // Right-aligns the box. In a 240-wide parent, a depth-1 child is 170 wide and is
            // placed at x = 240 - 70 - 100 = 70.
            parent.drawTBox(getWidth()-(parent.getDepth()*70) - 100, getHeight()+2);
            setSize(getWidth(),getHeight()+parent.getHeight() + 5);
            add(parent);
        }
        
        //now, add all regular before tags to the before tags hashtable
        Enumeration keys = _before_tags.keys();
        while (keys.hasMoreElements()){
            TBox before_tbox = (TBox)keys.nextElement();
            if (haveCommonParent(before_tbox))
                continue;
            ArrayList before_link = new ArrayList(2);
            before_link.add(this);
            before_link.add(before_tbox);
            _allBeforeTags.put(before_link,String.valueOf(1));
        }
        keys = _ibefore_tags.keys();
        while (keys.hasMoreElements()){
            TBox ibefore_tbox = (TBox)keys.nextElement();
            if (haveCommonParent(ibefore_tbox))
                continue;
            ArrayList before_link = new ArrayList(2);
            before_link.add(this);
            before_link.add(ibefore_tbox);
            _allBeforeTags.put(before_link,String.valueOf(2));
        }
        
        repaint();
    }

    /**Sort the tboxes in the hash table into timexs and events.
     *
     * Time objects are inserted at the beginning of the list,
     * other objects at the end of it.*/
    private ArrayList sortTimesAndEvents(Hashtable table){
        ArrayList sorted = new ArrayList(table.size());
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()){
            TBox tbox = (TBox)keys.nextElement();
            if (tbox.getTangoTag().getTagType().equals("TIMEX3")){
                int index = 0;
                while (sorted.size() < index &&
                    ((TBox)sorted.get(index)).getTangoTag().
                        getTagType().equals("TIMEX3"))
                    index++;
                sorted.add(index,tbox);
            }
            else
                sorted.add(tbox);
        }
        return sorted;
    }

    /**This returns true if the given tbox and this tbox, or any of their
     * ancestors up to the top layer of nesting, are the same tbox.*/
    public boolean haveCommonParent(TBox tbox){
        //cycle through tbox's tree moving up the nesting chain to the top
        TBox test_tbox = tbox;
        while (test_tbox != null){
            TBox test_this_tbox = this;            
            // Tests every ancestor-or-self of the given box against every ancestor-or-self of this
            // one. Cost is the product of the two chain lengths.
            while (test_this_tbox != null){
                if (test_tbox.equals(test_this_tbox))
                    return true;
                //turn to parent tbox object
                test_this_tbox = test_this_tbox.getTBoxParent();
            }
            test_tbox = test_tbox.getTBoxParent();
        }
        return false;
    }

    public boolean stacks(TBox tbox){
        return _stacked.containsKey(tbox);
    }

    public boolean merges(TBox tbox){
        return _merged.containsKey(tbox);
    }

    public void incrementDepth(){
        _depth++;
        Enumeration keys = _stacked.keys();
        while (keys.hasMoreElements())
            ((TBox)keys.nextElement()).setDepth(_depth);
        keys = _merged.keys();
        while (keys.hasMoreElements())
            ((TBox)keys.nextElement()).setDepth(_depth);
        if (_parent != null)
            _parent.incrementDepth();
    }

    public int getDepth(){
        return _depth;
    }

    //returns the x position of this object relative to all parents
    public int getXLocation(){
        // Sums getX over the _parent chain.
        if (_parent != null)
            return getX() + _parent.getXLocation();
        else
            return getX();
    }
    
    public int getYLocation(){
        if (_parent != null)
            return getY() + _parent.getYLocation();
        else
            return getY();
    }
    
}
