package org.mitre.tango.gui;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicListUI;

import org.mitre.tango.Logs;
import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoCollection;
import org.mitre.tango.TangoTag;
import org.mitre.tango.TangoTagArray;
import org.mitre.tango.event.CollectionEvent;
import org.mitre.tango.event.CollectionListener;
import org.mitre.tango.sgml.TangoDocument;

/**
 * The pending tag list is a dynamic list (JList subclass) that contains the
 * currently pending tags from the Collection.  It tracks the tags in the Collection
 * as a collectionListener and adds or removes tags to itself based on their state.
 * 
 * During initialization it adds any pending tags the collection already holds.
 */
public class PendingList 
  extends    JList 
  implements CollectionListener, 
             DragSourceListener, 
             DropTargetListener, 
             DragGestureListener, 
             ListSelectionListener, 
             PropertyChangeListener
{

    /*
     * Local constants.
     */
    private static final int FONT_SIZE = 12;
    private static final Font FONT = new Font("MonoSpace", Font.PLAIN, FONT_SIZE);    

    /**
     * List model behind the JList. Holds only tags that were pending when added, each at most
     * once, because addTag skips duplicates.
     */
    private ArrayListModel pendingTags = new ArrayListModel();
    private DropTarget dropTarget = null;

    /*
     * Drag/dropping related members.
     */
    private DragSource dragSource = null;  
    /**
     * Non-null while a drag started by this list is under way. startDrag loops until it is set,
     * and dragDropEnd clears it.
     */
    private Point dragStartPoint = null;
    
    public PendingList() {
        
        super();

        // Installed before the model so that dragging the mouse does not extend the selection. The
        // drag gesture goes to the recognizer instead.
        setUI(new NoDragListUI());
        setModel(pendingTags);
        setFont(FONT);                
        setCellRenderer(new PendingListCellRenderer());
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getSelectionModel().addListSelectionListener(this);
        setBorder(new BevelBorder(BevelBorder.LOWERED));
        
        // Listens to the collection for both added or removed objects and pending-state property
        // changes. Either one can change the list.
        TangoCollection.INSTANCE.addCollectionListener(this);
        TangoCollection.INSTANCE.addPropertyChangeListener(this);
        
        /*
         * Add any tags the collection already reports as pending.
         */
        ArrayList tempTags = 
          TangoCollection.INSTANCE.getPendingTags();
        // A null list from the collection counts as no pending tags.
        int numTempTags = (tempTags != null) ? tempTags.size() : 0;
        if(numTempTags > 0)
        {
            for(int t = 0; t < numTempTags; t++)
            {
                // addTag filters out non-pending tags and duplicates, so no check is needed here.
                addTag((TangoTag)tempTags.get(t));
            }
        }

        dragSource = DragSource.getDefaultDragSource();
        // The recognizer calls dragGestureRecognized when the user starts dragging inside this
        // list.
        dragSource.createDefaultDragGestureRecognizer(
          this, DnDConstants.ACTION_COPY_OR_MOVE, this
        );
        // Makes the list a drop target, with drop() handling incoming data.
        dropTarget = new DropTarget(this, this);

        return;
    }

    /**
     * Sets the cached pending tag ArrayList to be sorted by the caller
     * supplied comparator.
     */
    public void sort(Comparator c)
    {
        // Reorders the model in place. The repaint shows the new order.
        pendingTags.sort(c);
        repaint();
        return;
    }

    /**
     * Ignores null and non-pending tags. The membership check and the add happen under the model's
     * lock, so repeated events for the same tag add it once.
     */
    private void addTag(TangoTag pendingTag)
    {
        if((pendingTag == null) || !pendingTag.isPending())
        {
            return;
        }
 
        synchronized(pendingTags)
        {
            if(pendingTags.indexOf(pendingTag)== -1) {
                pendingTags.add(pendingTag);
                pendingTags.indexOf(pendingTag);
            }
        }

        repaint();
        return;
    }
    
    /**
     * Removes the tag whatever its pending state. Callers decide when a tag leaves the list.
     */
    private void removeTag(TangoTag nonPendingTag)
    {
        if(nonPendingTag == null)
        {
            return;
        }
        
        synchronized(pendingTags)    
        {
            pendingTags.remove(nonPendingTag);
        }

        repaint();
        return;
    }
    
    /**
     * Returns an event for the entire list (i.e., all the indices)
     * that says the selection may (or may not) have changed.  The
     * individual tags may have changed outside of regular selection
     * channels (e.g., drag and drop).  
     */
    private ListSelectionEvent getRefreshEvent()
    {
        // Spans every index, for example 0..4 for five tags. For an empty list the range is 0..-1,
        // so valueChanged visits no index.
        return new ListSelectionEvent(this, 0, pendingTags.size() - 1, false);
    }
    
    /**
     * Keeps the list in step with the collection. Removing any document empties the whole list.
     * Added tags are listed only if pending, and removed tags are dropped.
     */
    public void collectionChange(CollectionEvent evt)
    {
        if(evt == null)
        {
            return;
        }

        Object target = evt.getTarget();        
        
        // Handles the case of Document deletion.
        if(target instanceof TangoDocument && (!evt.wasAdded()) )
        {
            pendingTags.clear();
      }
        
        if(target instanceof TangoTag)
        {
            TangoTag tag = (TangoTag)target;
            // Looked up again by string id so that the list holds the collection's own instance of
            // the tag, not the event's object.
            tag = TangoCollection.INSTANCE.getCollectionTag(""+tag.getId());

            if(evt.wasAdded())
            {
                if(tag.isPending())
                {
                    addTag(tag);
                }
            }
            else
            {
                removeTag(tag);
            }
        }
    }

    /*
     * Verifies that a pending property change occurred on a TangoTag
     * and then responds by either adding or removing the tag from the pending 
     * tag list.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if(evt == null)
        {
            return;
        }
        
        String propertyName = evt.getPropertyName();
        // Only a PENDING_CHANGE from a TangoTag matters. Every other property change is ignored.
        if(  ((evt.getSource()) instanceof TangoTag)
          && (TangoTag.PENDING_CHANGE.equals(propertyName))
          )
        {
            TangoTag tag = (TangoTag)evt.getSource();
            if(tag.isPending())
            {
                addTag(tag);
            }
            else
            {
                removeTag(tag);
            }
        }
        return;
    }

    // Implemented methods of drag and drop interfaces.
    public void dragEnter(DragSourceDragEvent evt) { }
    public void dragOver(DragSourceDragEvent evt) { }    
    public void dropActionChanged(DragSourceDragEvent evt) { }            
    public void dragExit(DragSourceEvent evt) { }
    public void dragDropEnd(DragSourceDropEvent evt)  
    { 
        // Once a drag ends, the list's selection is copied back onto all tags, because tags may
        // have changed outside normal selection. Clearing dragStartPoint lets the next drag start.
        valueChanged(getRefreshEvent());
        dragStartPoint = null;
    }

    public void dragEnter(DropTargetDragEvent evt) { }
    public void dragOver(DropTargetDragEvent evt) { }      
    public void dropActionChanged(DropTargetDragEvent evt) { }                

    public void dragExit(DropTargetEvent evt) { }
    
    /**
     * Accepts a GraphTag array or a single GraphTag id string. Every path ends in exactly one
     * acceptDrop or rejectDrop followed by dropComplete. Deletion may first need a Yes in the
     * confirmation dialog.
     */
    public void drop(DropTargetDropEvent evt)
    {  
        if(evt == null)
        {
            return;
        }

        /*
         * Check to see if this list can receive the dropped data.
         */
        try
        {
            Transferable transferable = evt.getTransferable();
            boolean isString = transferable.isDataFlavorSupported(TangoTag.STRING_FLAVOR);
            boolean isArray = transferable.isDataFlavorSupported(TangoTagArray.TANGOARRAY_FLAVOR);            

            // Silent rejection of unsupported flavors.
            if(!isString && !isArray)
            {
                evt.rejectDrop();
                evt.getDropTargetContext().dropComplete(false);  
                return;                              
            }
            
            // Checked before the string flavor, so data offering both flavors is handled as an
            // array.
            if(isArray)
            {
                TangoTagArray droppedTags = 
                  (TangoTagArray)transferable.getTransferData(TangoTagArray.TANGOARRAY_FLAVOR);

                // Only arrays carrying the "[GraphTag]" preamble are taken.
                if(!"[GraphTag]".equals(droppedTags.getPreamble()))
                {       
                    evt.rejectDrop();
                    evt.getDropTargetContext().dropComplete(false);  
                    return;                              
                }

                if(GuiOptions.displayTagWarningDialog())
                {
                    int answer = JOptionPane.showConfirmDialog
                    (
                      TangoGui.getMainFrame(), TangoAttributes.ARRAY_DEL_QUERY, "Confirm Deletion", 
                      JOptionPane.YES_NO_OPTION
                    );

                    if(answer != JOptionPane.YES_OPTION)
                    {
                        evt.rejectDrop();
                        evt.getDropTargetContext().dropComplete(false);
                        return;   
                    }
                }

                if(dropTangoTagArray(droppedTags))
                {
                    evt.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                    evt.getDropTargetContext().dropComplete(true);
                    return;                                  
                }

                evt.rejectDrop();
                evt.getDropTargetContext().dropComplete(false);
                return;              
            } 

            if(isString)
            {
                String droppedId = (String)transferable.getTransferData(TangoTag.STRING_FLAVOR);

                // The string must begin with "[GraphTag]". Anything else, including null, is
                // refused.
                if((droppedId == null) || !(droppedId.startsWith("[" + "GraphTag" + "]")))
                {
                    evt.rejectDrop();
                    evt.getDropTargetContext().dropComplete(false);
                    return;   
                }

                if(GuiOptions.displayTagWarningDialog())
                {
                    int answer = JOptionPane.showConfirmDialog
                    (
                      TangoGui.getMainFrame(), TangoAttributes.TAG_DEL_QUERY, "Confirm Deletion", 
                      JOptionPane.YES_NO_OPTION
                    );

                    if(answer != JOptionPane.YES_OPTION)
                    {
                        evt.rejectDrop();
                        evt.getDropTargetContext().dropComplete(false);
                        return;   
                    }
                }
            
                // The id is whatever follows the first DND_PREAMBLE.length() characters. With a
                // 10-character preamble such as "[GraphTag]", "[GraphTag]42" gives "42".
                int idStart = TangoTag.DND_PREAMBLE.length();
                droppedId = droppedId.substring(idStart);

                TangoTag droppedTag = TangoCollection.INSTANCE.getCollectionTag(droppedId);
                if(droppedTag == null)
                {
                    evt.rejectDrop();
                    evt.getDropTargetContext().dropComplete(false);
                    return;    
                }
            
                // Returns the tag to pending: no screen location (-1, -1) and not selected.
                droppedTag.setScreenLocation(new Point(-1, -1));
                droppedTag.setPending(true);
                droppedTag.setSelected(false);
                
                evt.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                evt.getDropTargetContext().dropComplete(true);
                return;             
            }           
        } 
        catch(Throwable t)
        {
            // Any failure here, including transfer or dialog errors, ends in a rejected,
            // incomplete drop.
            Logs.trace(t);
            evt.rejectDrop();
            evt.getDropTargetContext().dropComplete(false);
            return;
        }
        
        /*
         * Fall-through acceptance; every supported flavor returns above.
         */
        evt.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        evt.getDropTargetContext().dropComplete(true);
        return;  
    }

    /**
     * Returns false only for a null array or null contents. Non-GraphTag elements are skipped. A
     * tag that fails lookup or transfer is logged and skipped, and the result is still true.
     */
    protected boolean dropTangoTagArray(TangoTagArray droppedTags)
    {
        if(droppedTags == null)
        {
            return false;
        }
        
        /*
         * Each GraphTag in the array supplies its id via the string flavor,
         * which is used to look up the tag in the collection.
         */
        Object[] tags = droppedTags.getTangoTagArray();
        if(tags == null)
        {
            return false;
        }

        for(int i = 0; i < tags.length; i++)
        {
            if(tags[i] instanceof GraphTag)
            {
                try
                {
                    GraphTag gtag = (GraphTag)tags[i];
                    String droppedId = (String)gtag.getTransferData(TangoTag.STRING_FLAVOR);
    
                    int idStart = TangoTag.DND_PREAMBLE.length();
                    droppedId = droppedId.substring(idStart);
    
                    TangoTag droppedTag = TangoCollection.INSTANCE.getCollectionTag(droppedId);
                    if(droppedTag == null)
                    {
                        Logs.debug("PendingList, null tag in dropped list");
                    }
                    else
                    {
                        droppedTag.setScreenLocation(new Point(-1, -1));
                        droppedTag.setPending(true);
                        droppedTag.setSelected(false);
                    }
                } 
                catch (UnsupportedFlavorException ufe)
                {
                    Logs.trace(ufe);
                }
                catch (IOException ioe)
                {
                    Logs.trace(ioe);                    
                }
            }
        }

        return true;
    }
    
    /**
     * Starts a drag of the currently selected pending tags, beeping if
     * nothing is selected.  
     */
    public void dragGestureRecognized(DragGestureEvent evt)
    {
        if(evt == null)
        {
            return;
        }
        
        // The list's selection is pushed onto the tags first, because getSelectedTangoTagArray
        // reads the selection from the collection, not from the list.
        valueChanged(getRefreshEvent());        
        TangoTagArray dragList = getSelectedTangoTagArray();
        
        int numSelected = (dragList != null) ? dragList.size() : 0;
        // An empty selection beeps and starts no drag.
        if(numSelected <= 0)
        {
            getToolkit().beep();
            return;
        }
        
        try
        {
            // startDrag retries if the drag cannot be started immediately.
            startDrag(
              evt,
              DragSource.DefaultCopyDrop,
              dragList,
              this
            );
        } 
        catch(Throwable t)
        {
            Logs.trace(t);
        } 
        
        return;
    }    
    
    /**
     * Synchronizes starting the drag. A drag that cannot start yet is only
     * logged; the user's next gesture tries again.
     */ 
    private synchronized void startDrag(
      DragGestureEvent evt, Cursor cursor, Transferable transferable,
      DragSourceListener listener)
    {
        // Tries once, on the event thread that must also end any earlier drag. If a drag is already
        // marked as started, no new drag is begun.
        if(dragStartPoint == null)
        {
            try
            {
                dragSource.startDrag(
                  evt, cursor, transferable, listener
                );
                
                // Marks the drag as started; cleared again in dragDropEnd.
                dragStartPoint = evt.getDragOrigin();
            } 
            
            catch(InvalidDnDOperationException idoe)
            {
                StringBuffer wsb = new StringBuffer();
                
                wsb.append("Could not start drag immediately: ");
                wsb.append(idoe.getMessage());
                Logs.warn(wsb.toString());
            }
        }

        return;
    }    
    
    /**
     * Returns the selected pending Tango tags as a TangoTagArray of
     * copies made for drag and drop.
     */
    public TangoTagArray getSelectedTangoTagArray()
    {
        // The collection's selection, which valueChanged keeps in line with the list.
        ArrayList selectedTags = TangoCollection.INSTANCE.getSelectedPendingTags();
        int numSelected = (selectedTags != null) ? selectedTags.size() : 0;
        // No selection gives an empty array under the same preamble.
        TangoTag[] dndCopies = new TangoTag[numSelected];
                   
        for(int s = 0; s < numSelected; s++)
        {
            dndCopies[s] = ((TangoTag)selectedTags.get(s)).copyForDnD();
        }
        
        return new TangoTagArray(TangoTag.DND_PREAMBLE, dndCopies);
    }

    /**
     * List UI whose mouse handler ignores mouse drags, so dragging does not
     * change the list selection.
     */
     class NoDragListUI 
       extends BasicListUI
     {

        protected MouseInputListener createMouseInputListener() 
        {
            return new NoDragMouseInputHandler();
        }

        class NoDragMouseInputHandler 
          extends MouseInputHandler
        {
            NoDragMouseInputHandler() { }
            
            /**
             * Swallows drags so the base handler cannot change the selection while a drag gesture
             * is recognized.
             */
            public void mouseDragged(MouseEvent e) 
            { 
              return; 
            }
        }
     }    
     
     /*
     * Gets called when the selection status of the list changes.  Copies the
     * list's selection state onto the corresponding pending tags.
     *
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent evt) 
    {
        // Adjusting events are skipped, so only the settled selection is copied onto the tags.
        if((evt == null) || evt.getValueIsAdjusting())
        {
            return;
        }
        
        int first = evt.getFirstIndex();
        int last = evt.getLastIndex();        
        // The event range can reach past the current model size, for example after removals. Such
        // indices are skipped through the caught exception.
        for(int t = first; t <= last; t++)
        {
            try
            {
                TangoTag tag = (TangoTag)pendingTags.get(t);
                tag.setSelected(isSelectedIndex(t));
            }
            catch(IndexOutOfBoundsException ioobe)
            {
                // OK
            }
        }       
        return;
    }
}
