package org.mitre.tango;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.mitre.tango.event.CollectionEvent;
import org.mitre.tango.event.CollectionListener;
import org.mitre.tango.event.PropertyChangeSource;
import org.mitre.tango.sgml.DocComment;
import org.mitre.tango.sgml.DocNode;
import org.mitre.tango.sgml.DocTag;
import org.mitre.tango.sgml.TangoDocument;
import org.mitre.util.Files;

/**
 * <p>Title: TangoCollection</p>
 *
 * <p>Description:
 * 
 * Tango allows only one open document at a time. This <i>collection</i>
 * represents that one document. It is intended to be a singleton. It keeps
 * references to the visual objects representing the markup in the document (the
 * tags), the events made out of those tags, and the links placed between said
 * tags. It also provides simple search functionality (get-by-id) for tags and
 * events. It also handles any Tango-specific document output needs (TimeML
 * root tag, position info, etc)</p>
 */
public class TangoCollection implements PropertyChangeListener, PropertyChangeSource, Serializable
{
   /** Singleton instance. */
   public static final TangoCollection INSTANCE = new TangoCollection();

   /** Return the singleton instance. */
   public static TangoCollection getInstance()
   {
      return INSTANCE;
   }
   
   /** The currently loaded document */
   private TangoDocument document = null;

   /** The tags in the doc */
   private List tags = new ArrayList();
   
   /** The tags which are currently selected (in order of selection) */
   private List selectedTags = new ArrayList();

   /** A get-by-id tag map */
   private Map tagMap = new TreeMap();

   /** The events in the doc */
   private List events = new ArrayList();
   
   /** A get-by-id event map */
   private Map eventMap = new TreeMap();

   /** The links in the doc */
   private List links = new ArrayList();
   
   /** A get-by-id link map */
   private Map linkMap = new TreeMap();

   private final ArrayList collectionListeners = new ArrayList();
   /**
    * Tool for firing PropertyChangeEvent s.
    */
   protected PropertyChangeSupport dispatcher = null;

   /** Initializer */
   private TangoCollection()
   {
      dispatcher = new PropertyChangeSupport(this);
   }

   /////////////////////////
   // Collection Accessors
   /////////////////////////

   /**
    * Get the currently loaded TangoDocument.
    * 
    * @return The collection's doc.  Might be null.
    */
   public TangoDocument getDocument()
   {
      return document;
   }

   /**
    * Set the doc under collection management.
    * 
    * @param document The new TangoDocument to manage.  Null will remove any
    *                 current doc.
    */
   public void setDocument(TangoDocument document)
   {
      // The lists and id maps are emptied before the new document is assigned and loaded, so tags,
      // events and links from the previous document are not mixed with those loaded next.
      tags.clear();
      selectedTags.clear();
      events.clear();
      links.clear();
      tagMap.clear();
      eventMap.clear();
      linkMap.clear();
      if (document == null)
      {
         // Fired before the field is cleared, so listeners still receive the outgoing document in
         // the removal event.
         fireCollectionChange(new CollectionEvent(this, this.document, false));
         this.document = null;
      }
      else
      {
         // Assigned before loading, so getDocument() already returns the new document while
         // TangoLoader.load runs. The load event is fired only after loading has finished.
         this.document = document;
         TangoLoader.load(document);
         fireCollectionChange(new CollectionEvent(this, this.document, true));
      }
   }

   /**
    * Get all text in the document (tags & all) minus any Tango position info.
    * 
    * @return The complete document text without the Tango position info.
    */
   public String getOutputFileContents()
   {
      return getOutputFileContents(false);
   }

   /**
    * Get all text in the document (tags & all) ignoring any Tango identifiers
    * unless specified.
    * 
    * @param includePositionInfo  Should Tango position info in a Comment at the
    *                             end of the files be included?
    *                             
    * @return The complete document text.
    */
   protected String getOutputFileContents(boolean includePositionInfo)
   {
      // With no document loaded there is nothing to format, and the caller gets null.
      if (document == null) return null;

      // make sure we have a single root TimeML tag
      DocNode docNode = null;
      // Only the first TimeML match is used as the root. Any further TimeML tags stay where they
      // are.
      ArrayList timemls = document.getNodes("//TimeML");
      int numTimemls = timemls != null ? timemls.size() : 0;
      if (numTimemls > 0) docNode = (DocNode)timemls.get(0);
      // Fallback when there is no TimeML tag: the first direct child DocTag of type "Normal Tag"
      // is promoted to the root. Non-tag children and tags of other types are passed over.
      if (docNode == null)
      {
         // extract other tag and convert to root
         ArrayList docChildren = document.getChildren();
         int numChildren = docChildren != null ? docChildren.size() : 0;
         for (int c=0; c<numChildren; c++){
            DocNode node = (DocNode)docChildren.get(c);
            if (node == null || ! (node instanceof DocTag)) continue;
            if (!DocTag.NORMAL.equals(((DocTag)node).getType())) continue;
            
            // found a tag of type normal
            docNode = node;
            break;
         }
         // The child list is taken before the children are detached. The same nodes can then be
         // re-added, in their original order, under the tag that createTag returns.
         if (docNode != null) {
            // put all other children in it
            ArrayList rChildren = docNode.getChildren();
            int numRChildren = rChildren != null ? rChildren.size() : 0;
            for (int rc=0; rc<numRChildren; rc++)
               document.removeDocNode((DocNode)rChildren.get(rc));
            // convert to root tag
            docNode = document.createTag(docNode, "TimeML");
            // put other children back in
            for (int rc=0; rc<numRChildren; rc++)
               document.addNode(docNode, (DocNode)rChildren.get(rc));
         } else {
            // no normal tag, add it
            docNode = document.createTag("TimeML");
         }
      }
      
      // separate Tango info with empty lines
      ArrayList tempNodes = new ArrayList();
      // Every node added only for output is recorded in tempNodes so it can be removed after
      // format(). The root conversion above is not recorded, so it stays in the document.
      tempNodes.add(document.createText(docNode, "\n"));
      tempNodes.add(document.createText(docNode, "\n")); 
      
      // add the event tags
      synchronized (events)
      {
         int numEvents = events.size();
         // Sorts the shared list in place while holding its lock. After this, events are also kept
         // in numeric instance-id order in memory, e.g. ei2 before ei10.
         Collections.sort(events, new TangoEventComparator());
         for (int e=0; e<numEvents; e++){
            TangoEvent event = (TangoEvent)events.get(e);
            String name = event.getOutputTagName();
            Map props = event.getOutputTagProperties();
            tempNodes.add(document.createTag(docNode, name, props));
            tempNodes.add(document.createText(docNode, "\n"));
         }
      }

      // add the link tags
      synchronized (links)
      {
         int numLinks = links.size();
         // Like the events, the links are sorted in place under their own lock.
         Collections.sort(links, new TangoLinkComparator());
         for (int l=0; l<numLinks; l++){
            TangoLink link = (TangoLink)links.get(l);
            String name = link.getOutputTagName();
            Map props = link.getOutputTagProperties();

            // skip links that originate from closure and have an unknown type
            String origin = (String)props.get("origin");
            String relType = (String)props.get("relType");
            if (origin.startsWith("CLOSURE") && relType.equals("UNKNOWN"))
               continue;

            tempNodes.add(document.createTag(docNode, name, props));
            tempNodes.add(document.createText(docNode, "\n"));
         }
      }
      tempNodes.add(document.createText(docNode, "\n"));

      // include Tango info if so flagged
      DocComment comment = null;
      if (includePositionInfo){
         // This separator goes under the document itself rather than under the TimeML root.
         tempNodes.add(document.createText(document, "\n"));
         // The comment is not added to tempNodes, so it is removed on its own after formatting.
         comment = document.createComment(getPositionInfoString());
      }
      
      // generate output
      String contents = document.format();
      
      // restore document to its original state
      int numTempNodes = tempNodes.size();
      // Removes every recorded temporary node, so calling this method again does not pile up
      // duplicate MAKEINSTANCE or link tags.
      for (int t=0; t<numTempNodes; t++){
         document.removeDocNode((DocNode)tempNodes.get(t));
      }
      if (comment != null) document.removeDocNode(comment);
      
      return contents;
   }

   /**
    * Put together the Tango position info comment.
    * 
    * @return The info string.
    */
   protected String getPositionInfoString()
   {
      StringBuffer tangoInfo = new StringBuffer();
      tangoInfo.append(TangoAttributes.TANGO_INFO);
      
      int numTags = tags.size();
      for (int t=0; t<numTags; t++){
         TangoTag tag = (TangoTag)tags.get(t);
         // Pending tags carry no saved position.
         if (tag.isPending()) continue;
         // Events are listed under their makeinstance id (e.g. "ei3"), because that is how events
         // are identified and linked. All other tags are listed under their tag id.
         String id = tag instanceof TangoEvent 
                     ? ((TangoEvent)tag).getEventTagId() : tag.getTagId();
         // Each entry has the form [id,x,y], e.g. "[ei3,120,45]".
         tangoInfo.append('[');
         tangoInfo.append(id);
         tangoInfo.append(',');
         tangoInfo.append(tag.getScreenLocation().x);
         tangoInfo.append(',');
         tangoInfo.append(tag.getScreenLocation().y);
         tangoInfo.append(']');
         // The break comes after the entries at indices 5, 10, 15 and so on, and never after index
         // 0. The first line therefore holds six entries (0–5) and later lines five. Skipped
         // pending tags still count toward the index.
         if (t>0 && t%5==0) tangoInfo.append('\n');
         else tangoInfo.append(' ');
      }
      // With no tags the buffer ends with TANGO_INFO's own newline, so nothing is appended.
      // Otherwise the trailing space is followed by a newline.
      if (tangoInfo.charAt(tangoInfo.length()-1) != '\n')
         tangoInfo.append('\n');

      return tangoInfo.toString();
   }
   
   /**
    * Save (write) the document with position info to the output file.
    * 
    * @return Whether or not the save was successful.
    */
   public boolean saveDocument(File outputFile)
   {
      try{
         // The saved text includes the position comment, unlike getOutputFileContents().
         Files.writeFile(outputFile, getOutputFileContents(true), true);
         return true;
      }catch(Throwable t){
         Logs.trace(t);
      }
      return false;
   }
   
   ///////////////////////////////////////////////////////////////////////////////
   // TangoTag accessors
   ///////////////////////////////////////////////////////////////////////////////

   /**
    * Add a new TangoTag to the document.
    * 
    * @param newTag  The tag to add to the list.
    */
   public void addTag(TangoTag newTag)
   {
      if (newTag == null) return;
      // Registered so that pending and selection changes on the tag reach propertyChange.
      newTag.addPropertyChangeListener(this);
      synchronized (tags)
      {
         tags.add(newTag);
         // The key is the decimal string of getId(), e.g. id 7 becomes "7". Every lookup must
         // build its key the same way. The tags lock guards tagMap as well.
         tagMap.put(""+newTag.getId(), newTag);
      }
      // Fired outside the tags lock.
      fireCollectionChange(new CollectionEvent(this, newTag, true));
   }

   /**
    * Get a tag by its ID.
    * 
    * @param tagId   The ID of the tag to get.
    *
    * @return The tag with the specified ID or null.
    */
   public TangoTag getCollectionTag(String tagId)
   {
      synchronized (tags)
      {
         // tagId must be the string form of getId(), not the tag's TimeML id.
         return (TangoTag)tagMap.get(tagId);
      }
   }

   /**
    * Get all tags currently in a pending state.
    * 
    * @return An ArrayList of pending tags.
    */
   public ArrayList getPendingTags()
   {
      ArrayList pendingList = new ArrayList();
      synchronized (tags)
      {
         int numTags = tags.size();
         for (int t=0; t<numTags; t++){
            TangoTag testTag = (TangoTag)tags.get(t);
            // The result is a new list that callers may change freely.
            if (testTag.isPending()) pendingList.add(testTag);
         }
      }
      return pendingList;
   }

   /**
    * Get all TangoTags currently not in a pending state.
    *
    * @return All tags in a non pending state.
    */
   public ArrayList getNonPendingTags()
   {
      ArrayList nonPendingList = new ArrayList();
      synchronized (tags)
      {
         int numTags = tags.size();
         for (int t=0; t<numTags; t++){
            TangoTag testTag = (TangoTag)tags.get(t);
            if (!testTag.isPending()) nonPendingList.add(testTag);
         }
      }
      return nonPendingList;
   }

   /**
    * Get all TangoTags of a certain tag type & pending status.
    *
    * @param tagType   Only TangoTags of this kind will be returned.
    * @param pending   Whether or not the TangoTags must be pending.
    * 
    * @return All tags matching the specified parameters.  May be empty.
    */
   public ArrayList getTags(String tagType, boolean pending)
   {
      ArrayList matches = new ArrayList();

      if (tagType == null) return matches;
      
      synchronized (tags)
      {
         int numTags = tags.size();
         for (int t=0; t<numTags; t++){
            TangoTag testTag = (TangoTag)tags.get(t);
            if (tagType.equals(testTag.getTagType()) &&
                testTag.isPending() == pending) matches.add(testTag);
         }
      }
      return matches;
   }

   /** 
    * Get the most recently selected TangoTag.
    *
    * @return The most recently selected TangoTag or null.
    */
   public TangoTag getLastSelectedTag()
   {
      synchronized (selectedTags)
      {
         int numTags = selectedTags.size();
         // Selection order is kept, so the last element is the most recent selection.
         return numTags > 0 ? (TangoTag)selectedTags.get(numTags-1) : null;
      }
   }
   
   /**
    * Get all pending TangoTags that are currently selected.
    * 
    * @return A new ArrayList of pending TangoTags that are selected.
    */
   public ArrayList getSelectedPendingTags()
   {
      ArrayList pendingList = new ArrayList();
      synchronized (selectedTags)
      {
         int numTags = selectedTags.size();
         for (int t=0; t<numTags; t++){
            TangoTag testTag = (TangoTag)selectedTags.get(t);
            if (testTag.isPending()) pendingList.add(testTag);
         }
      }
      return pendingList;
   }
   
   /**
    * Get all non-pending TangoTags that are currently selected.
    * 
    * @return A new ArrayList of non-pending TangoTags that are selected.
    */
   public ArrayList getSelectedNonPendingTags()
   {
      ArrayList nonPendingList = new ArrayList();
      synchronized (selectedTags)
      {
         int numTags = selectedTags.size();
         for (int t=0; t<numTags; t++){
            TangoTag testTag = (TangoTag)selectedTags.get(t);
            if (!testTag.isPending()) nonPendingList.add(testTag);
         }
      }
      return nonPendingList;
   }

   ///////////////////////////////////////////////////////////////////////////////
   // TangoEvent accessors
   ///////////////////////////////////////////////////////////////////////////////
   
   /**
    * Get a list of all currently registered events.
    * 
    * @return A list of events which may be empty.
    */
   public ArrayList getEvents()
   {
      ArrayList copy = new ArrayList();
      synchronized (events)
      {
         int numEvents = events.size();
         for (int e=0; e<numEvents; e++)
            copy.add(events.get(e));
      }
      return copy;
   }
   
   /**
    * Get a list of all currently registered events derived from a certain DocTag.
    * 
    * @param eventDocTag   The DocTag to match to generated tags.
    * 
    * @return A list of events that match the specified DocTag.
    */
   public ArrayList getEvents(DocTag eventDocTag)
   {
      ArrayList copy = new ArrayList();
      synchronized (events)
      {
         int numEvents = events.size();
         for (int e=0; e<numEvents; e++){
            TangoEvent test = (TangoEvent)events.get(e);
            // Every event must have a DocTag, because equals is called on it.
            if (test.getDocTag().equals(eventDocTag))
               copy.add(events.get(e));
         }
      }
      return copy;
   }
   
   /**
    * Add a newly generated TangoEvent in its instance form to the collection.
    * 
    * @param newEvent   The new TangoEvent.
    */
   public void addEvent(TangoEvent newEvent)
   {
      if (newEvent == null) return;
      synchronized (events)
      {
         // An event is stored both here and, through addTag, in tags. The eventMap key is getId(),
         // not the "ei" instance id.
         events.add(newEvent);
         eventMap.put(""+newEvent.getId(), newEvent);
      }
      // addTag registers the listener and fires the add event, so none of that is repeated here.
      addTag(newEvent);
   }
   
   /**
    * Get a certain event by its ID.
    * 
    * @param eventId  The ID of the event to get.
    * 
    * @return The event whose id matches the specified value or null.
    */
   public TangoEvent getCollectionEvent(int eventId)
   {
      synchronized (events)
      {
         return (TangoEvent)eventMap.get(""+eventId);
      }
   }
   
   /**
    * Remove and dispose of all record of the specified event.
    *
    * @param oldEvent  The event to remove.  Null results in no change.
    */
   public void removeEvent(TangoEvent oldEvent)
   {
      if (oldEvent == null) return;
      // remove the event listening
      oldEvent.removePropertyChangeListener(this);
      // remove from events & eventMap
      synchronized (events)
      {
         // Removal must cover both the event and tag registries, matching what addEvent stored.
         events.remove(oldEvent);
         eventMap.remove(""+oldEvent.getId());
      }
      // remove from tags & tagMap
      synchronized (tags)
      {
         tags.remove(oldEvent);
         tagMap.remove(""+oldEvent.getId());
      }
      fireCollectionChange(new CollectionEvent(this, oldEvent, false));
   }
   
   ///////////////////////////////////////////////////////////////////////////////
   // TangoLink accessors
   ///////////////////////////////////////////////////////////////////////////////
   
   /**
    * Get a list of all currently registered links.
    * 
    * @return A list of links which may be empty.
    */
   public ArrayList getLinks()
   {
      ArrayList copy = new ArrayList();
      synchronized (links)
      {
         int numLinks = links.size();
         for (int l=0; l<numLinks; l++)
            copy.add(links.get(l));
      }
      return copy;
   }
   
   /**
    * Find a user-made link between two specified nodes.
    * 
    * @param linkClass   The type of link to try to return.
    * @param refTag      The first node to check the links of.
    * @param relTag      The second node.
    * 
    * @return The first link found that connects the nodes together or null.
    */
   public TangoLink getLink(Class linkClass, TangoTag refTag, TangoTag relTag)
   {
      if (linkClass == null || refTag == null || relTag == null) return null;
      TangoLink link;
      synchronized (links){
         int numLinks = links.size();
         for (int l=0; l<numLinks; l++){
            link = (TangoLink)links.get(l);
            // Links of any other origin, such as closure links, are never returned.
            if (!TangoLink.USER_ORIGIN.equals(link.getOrigin())) continue;
            // Matches in either direction, so (a,b) finds a link stored as (b,a). The first match
            // in list order wins.
            if (linkClass.isInstance(link) &&
                link.getRefNode().equals(refTag) &&
                link.getRelNode().equals(relTag)){
               return link;
            }
            if (linkClass.isInstance(link) &&
                link.getRefNode().equals(relTag) &&
                link.getRelNode().equals(refTag)){
               return link;
            }
         }
      }
      return null;
   }
   
   /**
    * Add a newly generated TangoLink.
    * 
    * @param newLink The new TangoLink.
    */
   public void addLink(TangoLink newLink)
   {
      if (newLink == null) return;
      // Endpoint lookups take the tags lock while the links lock is held. Any code taking both
      // locks must take links first, then tags.
      newLink.addPropertyChangeListener(this);
      synchronized (links)
      {
         links.add(newLink);
         linkMap.put(""+newLink.getId(), newLink);
         // An endpoint that is not registered in this collection is skipped, and that link is not
         // recorded on it.
         TangoTag tag = getCollectionTag(""+newLink.getRefNode().getId());
         if (tag != null) tag.addLink(newLink);
         tag = getCollectionTag(""+newLink.getRelNode().getId());
         if (tag != null) tag.addLink(newLink);
      }
      fireCollectionChange(new CollectionEvent(this, newLink, true));
   }
   
   /**
    * Get a certain link by its ID.
    * 
    * @param linkId  The ID of the link to get.
    * 
    * @return The link whose id matches the specified value or null.
    */
   public TangoLink getCollectionLink(int linkId)
   {
      synchronized (links)
      {
         return (TangoLink)linkMap.get(""+linkId);
      }
   }

   /**
    * Remove and dispose of all record of the specified link.
    *
    * @param oldLink   The link to remove.  Null will no-op.
    */
   public void removeLink(TangoLink oldLink)
   {
      if (oldLink == null) return;
      oldLink.removePropertyChangeListener(this);
      synchronized (links)
      {
         links.remove(oldLink);
         linkMap.remove(""+oldLink.getId());
         // This mirrors addLink, so each endpoint drops the link it was given.
         TangoTag tag = getCollectionTag(""+oldLink.getRefNode().getId());
         if (tag != null) tag.removeLink(oldLink);
         tag = getCollectionTag(""+oldLink.getRelNode().getId());
         if (tag != null) tag.removeLink(oldLink);
      }
      fireCollectionChange(new CollectionEvent(this, oldLink, false));
   }
   
   ///////////////////////////////////////////////////////////////////////////////
   // CollectionListener accessors
   ///////////////////////////////////////////////////////////////////////////////
   
   /**
    * Add a listener to collection changes.
    * 
    * @param listener   Listener to add.
    */
   public void addCollectionListener(CollectionListener listener)
   {
      if( listener==null )return ;
      synchronized( collectionListeners )
      {
         // Duplicates are rejected by equals, so a listener is notified at most once per event.
         if( collectionListeners.indexOf( listener )==-1 )
            collectionListeners.add( listener );
       }
   }
   
   /**
    * Remove a CollectionListener.
    * 
    * @param listener   Listener to remove.
    */
   public void removeCollectionListener(CollectionListener listener)
   {
      if( listener==null )return ;
      synchronized( collectionListeners )
      {
         collectionListeners.remove(listener);
       }
   }
   
   /**
    * Get all currently registered CollectionListeners.
    * 
    * @return A new array of listeners or a zero length array.
    */
   public CollectionListener[] getCollectionListeners()
   {
      CollectionListener []results;
      synchronized( collectionListeners ){
         int numResults = collectionListeners.size() ;
         // Returns a snapshot, so listeners may add or remove listeners while an event is being
         // fired.
         results = new CollectionListener[numResults];
         for( int r=0; r<numResults; r++ )
            results[r]=(CollectionListener)collectionListeners.get(r);
      }
      return results;
   }
   
   ///////////////////////////////////////////////////////////////////////////////
   // PropertyChangeListener & PropertyChangeSource accessors
   ///////////////////////////////////////////////////////////////////////////////

   /**
    * Fire a CollectionEvent to all registered listeners.
    * @param evt   The CollectionEvent to be fired.  Null is ignored.
    */
   protected synchronized void fireCollectionChange(CollectionEvent evt)
   {
      // Synchronized on the collection, so listeners run while holding its monitor.
      if (evt == null)
         return;

      CollectionListener[] notifications = getCollectionListeners();
      int numNotifications = notifications != null ? notifications.length : 0;
      for (int n=0; n<numNotifications; n++)
         notifications[n].collectionChange(evt);
   }
   
   /**
    * Fire a property change notification.
    * @param evt   The PropertyChangeEvent to be fired.
    * @throws NullPointerException if evt is null.
    */
   protected void firePropertyChange(PropertyChangeEvent evt)
   {
      // The event is forwarded with its original source, usually the tag. PropertyChangeSupport
      // drops events whose old and new values are equal and non-null.
      dispatcher.firePropertyChange(evt);
   }

   /**
    * Add a PropertyChangeListener.
    * @param listener PropertyChangeListener to add.
    */
   public final void addPropertyChangeListener(
      PropertyChangeListener listener)
   {
      dispatcher.addPropertyChangeListener(listener);
   }

   /**
    * Add a PropertyChangeListener.
    * @param propertyName Name of property to listen for.
    * @param listener PropertyChangeListener to add.
    */
   public final void addPropertyChangeListener(String propertyName,
                                               PropertyChangeListener listener)
   {
      dispatcher.addPropertyChangeListener(propertyName, listener);
   }

   /**
    * Remove a PropertyChangeListener.
    * @param listener PropertyChangeListener to remove.
    */
   public final void removePropertyChangeListener(
      PropertyChangeListener listener)
   {
      dispatcher.removePropertyChangeListener(listener);
   }

   /**
    * Remove a PropertyChangeListener.
    * @param propertyName Name of property to unlisten for.
    * @param listener PropertyChangeListener to remove.
    */
   public final void removePropertyChangeListener(String propertyName,
                                                  PropertyChangeListener listener)
   {
      dispatcher.removePropertyChangeListener(propertyName, listener);
   }

   /**
    * Test for listeners on a property.
    * @param propertyName Property to test for.
    * @return Whether there are any listeners waiting for this property.
    */
   public final boolean hasListeners(String propertyName)
   {
      return dispatcher.hasListeners(propertyName);
   }

   /**
    * Get list of PropertyChangeListeners.
    * @return Listeners of all propeties.
    */
   public final PropertyChangeListener[] getPropertyChangeListeners()
   {
      return dispatcher.getPropertyChangeListeners();
   }

   /**
    * Get list of PropertyChangeListeners for a property.
    * @param propertyName Name of property to return list for.
    * @return Listeners for a given property.
    */
   public final PropertyChangeListener[] getPropertyChangeListeners(String propertyName)
   {
      return dispatcher.getPropertyChangeListeners(propertyName);
   }

   /**
    * Called by registered PropertyChangeSources when their property changes.
    * @see java.beans.PropertyChangeEvent
    * @param evt   The fired change event.
    */
   public void propertyChange(PropertyChangeEvent evt)
   {
      if (evt == null) return;
      String propertyName = evt.getPropertyName();

      // clear the tag's links if we just made it a pending tag
      if (evt.getSource() instanceof TangoTag &&
          TangoTag.PENDING_CHANGE.equals(propertyName)){
         // Acts only on the change to pending. Leaving the pending state keeps the links that are
         // already cleared.
         if (Boolean.TRUE.equals(evt.getNewValue())){
            TangoTag tag = (TangoTag)evt.getSource();
            // Resolved through tagMap, so the instance registered in the collection is the one
            // whose links are cleared.
            tag = getCollectionTag(""+tag.getId());
            // clear links array of the tag and remove links from the collection
            ArrayList tagLinks = tag.getLinks();
            int numTagLinks = tagLinks != null ? tagLinks.size() : 0;
            for (int l=0; l<numTagLinks; l++)
               removeLink((TangoLink)tagLinks.get(l));
            // Empties the tag's own list after every link has left the collection.
            tag.clearLinks();
         }
      }
      if (evt.getSource() instanceof TangoTag &&
          TangoTag.SELECTED_CHANGE.equals(propertyName)){
         TangoTag tag = (TangoTag)evt.getSource();
         // A SELECTED_CHANGE event must carry a Boolean new value.
         boolean selected = ((Boolean)evt.getNewValue()).booleanValue();
         if (selected) {
            synchronized (selectedTags) {
               // A tag selected twice without being deselected appears twice, and remove drops
               // only the first occurrence.
               selectedTags.add(tag);
            }
         } else {
            synchronized (selectedTags) {
               selectedTags.remove(tag);
            }
         }
      }
      // propagate by default
      firePropertyChange(evt);
   }
}
