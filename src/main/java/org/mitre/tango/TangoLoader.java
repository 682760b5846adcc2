/*
 * Turns a parsed TangoDocument into tango objects and registers them with TangoCollection. load
 * first reads saved screen positions from a TANGO_INFO comment, then lifts every RLINK, SLINK,
 * TLINK and ALINK tag out of the document tree into lists, so the later walk sees only content
 * tags. It then builds TangoTags for EVENT, SIGNAL and TIMEX tags, TangoEvents from RLINKs, and
 * links that resolve their ids through those maps, so tags must be built before events and events
 * before links. All working state is static, shared by every step, and lives only for one
 * synchronized load between two cleanup calls.
 */
package org.mitre.tango;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.mitre.tango.sgml.DocComment;
import org.mitre.tango.sgml.DocNode;
import org.mitre.tango.sgml.DocTag;
import org.mitre.tango.sgml.DocText;
import org.mitre.tango.sgml.TangoDocument;
import org.mitre.util.Strings;

/**
 * A singleton which retrieves all necessary data from a document and creates tango objects.
 */
public class TangoLoader
{
  /**
   * The constructor is private, so this is the only instance; the loading work itself goes through
   * the static load method.
   */
  public static final TangoLoader INSTANCE = new TangoLoader();
  public static TangoLoader getInstance()
  {
    return INSTANCE;
  }
  
  private static TangoDocument document = null;
  /**
   * Pre-order node counter shared by removeAndStore and buildTags; it is reset to 0 before
   * buildTags so content tags are numbered by their place in the stripped tree.
   */
  private static int documentPosition = 0;
  
  /**
   * Removed link DocTags, one list per link type, kept in document order for the build steps.
   */
  private static ArrayList rlinks = new ArrayList();
  /**
   * Maps each RLINK DocTag to its pre-order position; only the RLINK pass runs with
   * documentPosition starting at 0, so these are positions in the unstripped tree.
   */
  private static HashMap rlinkLocs = new HashMap();
  private static ArrayList slinks = new ArrayList();
  private static ArrayList tlinks = new ArrayList();
  private static ArrayList alinks = new ArrayList();
  
  /**
   * Tag id to saved screen Point, filled by parsePositions and read when tags and events are
   * built.
   */
  private static HashMap saveInfo = new HashMap();

  /**
   * Tag id to TangoTag; a later tag with the same id replaces an earlier one.
   */
  private static HashMap newTags = new HashMap();
  /**
   * Keyed by RLINK id, or by the event tag id for events created without an RLINK.
   */
  private static HashMap newEvents = new HashMap();
  private static ArrayList newLinks = new ArrayList();
  
  /**
   * Creates tango data using the given document.
   */
  public static synchronized void load(TangoDocument doc)
  {
    // A null document returns at once and leaves the static state alone.
    if (doc == null) return;
    
    // Clears anything a previous load left behind if it stopped partway with an exception.
    cleanup();
    
    // Set up.
    document = doc;
    // Positions must be loaded before buildTags, which looks them up by id; the comment is also
    // removed from the tree.
    preloadSavedPositions();
    // Link tags come out of the tree before the tag walk, so they are neither turned into tags nor
    // counted in document positions.
    removeAndStore(document, TangoAttributes.RLINK, rlinks, rlinkLocs);
    removeAndStore(document, TangoAttributes.SLINK, slinks, null);
    removeAndStore(document, TangoAttributes.TLINK, tlinks, null);
    removeAndStore(document, TangoAttributes.ALINK, alinks, null);
    stripLastEmptyText();
    documentPosition = 0;
    
    // Create the things.
    buildTags(document);
    // Events need newTags filled; the three link builders need both newTags and newEvents.
    buildEvents();
    buildSLinks();
    buildTLinks();
    buildALinks();
    // Links are attached only after all three kinds are built, and pending states are set only
    // after links are attached.
    associateLinks();
    setPendingStates();
    addToCollection();
    
    // Clearing again keeps the static maps from holding document objects between loads.
    cleanup();
  }
  
  private static void cleanup()
  {
    document = null;
    documentPosition = 0;
    
    rlinks.clear();
    rlinkLocs.clear();
    slinks.clear();
    tlinks.clear();
    alinks.clear();
    
    saveInfo.clear();
    
    newTags.clear();
    newEvents.clear();
    newLinks.clear();
  }
  
  /**
   * Expects the prefix followed by whitespace-separated tokens of the form (id,x,y). For
   * "(t1,120,45)" the comma split gives "(t1", "120" and "45)"; dropping the first character of
   * the id and the last of y yields id "t1" at Point(120,45). A token without exactly three parts
   * is warned about and skipped, a non-numeric coordinate becomes -1, and a repeated id overwrites
   * the earlier point.
   */
  private static void parsePositions(String comment)
  {
    if (Strings.isEmpty(comment)) return;
    if (!Strings.startsWithIgnoreCase(comment, TangoAttributes.TANGO_INFO)) return;
    
    comment = Strings.trim(comment.substring(TangoAttributes.TANGO_INFO.length()));

    // Pull out space seperated position tokens.
    StringTokenizer st = new StringTokenizer(comment, " \t\r\n", false);
    
    // Loop through position tokens.
    while (st.hasMoreTokens())
    {
      String info = st.nextToken();

      // Pull out the comma seperated stuff.
      StringTokenizer it = new StringTokenizer(info, ",", false);
      
      // If we don't have 3 things, we have a bad token.
      if (it.countTokens() != 3)
      {
        StringBuffer wsb = new StringBuffer();
        wsb.append("Warning! ");
        wsb.append("Bad position token in file: ");
        wsb.append(info);
        wsb.append(".");
        Logs.warn(wsb.toString());
        continue;
      }
      
      // Pull out the tokens.
      String itoken = it.nextToken();
      String xtoken = it.nextToken();
      String ytoken = it.nextToken();
      
      // Strip the parens.
      itoken = itoken.substring(1);
      // The last character is dropped whatever it is, so a token missing its closing paren loses a
      // digit.
      ytoken = ytoken.substring(0, ytoken.length()-1);
      
      // Create integers.
      int x = Strings.intOf(xtoken, -1);
      int y = Strings.intOf(ytoken, -1);
      
      // Put new point data in saveInfo
      saveInfo.put(itoken, new Point(x,y));
    }
  }

  /**
   * Only the first comment starting with TANGO_INFO is parsed and removed; the loop stops there
   * and later comments stay in the document.
   */
  private static void preloadSavedPositions()
  {
    ArrayList comments = document.getNodes(DocComment.NAME);
    int numComments = (comments != null ? comments.size() : 0);
    for (int c=0; c<numComments; c++)
    {
      DocComment comment = (DocComment) comments.get(c);
      String commentText = comment.getText();
      if (Strings.startsWithIgnoreCase(commentText, TangoAttributes.TANGO_INFO))
      {
        parsePositions(commentText);
        document.removeDocNode(comment);
        break;
      }
    }
  }

  /**
   * Pre-order walk that removes each tag named tagType from the document and stores it, recording
   * its position only when locs is given. documentPosition advances once for every visited node,
   * removed or not, and the walk still descends into a matched tag's children.
   */
  private static void removeAndStore(DocNode node, String tagType, ArrayList list, HashMap locs)
  {
    if (node == null) return;
    if (node instanceof DocTag)
    {
      DocTag tag = (DocTag) node;
      if (tagType.equals(tag.getName()))
      {
        document.removeDocNode(tag);
        list.add(tag);
        if (locs != null) locs.put(tag, new Integer(documentPosition));
      }
    }
    ++documentPosition;
    
    ArrayList nodeChildren = node.getChildren();
    int numChildren = (nodeChildren != null ? nodeChildren.size() : 0);
    for (int c=0; c<numChildren; c++)
      removeAndStore((DocNode) nodeChildren.get(c), tagType, list, locs);
  }
  
  /**
   * Strips trailing empty text first from the document's top level, then inside the first TimeML
   * node, or, when there is none, inside the first top-level normal DocTag.
   */
  private static void stripLastEmptyText()
  {
    ArrayList docChildren = document.getChildren();
    int numChildren = (docChildren != null ? docChildren.size() : 0);
    stripLastEmptyText(docChildren);
    
    // Method 1: Try to select TimeML node.
    // Make sure variable is initialized to null.
    DocNode docNode = null;
    ArrayList timemls = document.getNodes("//TimeML");
    int numTimemls = (timemls != null ? timemls.size() : 0);
    if (numTimemls > 0) docNode = (DocNode) timemls.get(0);
    
    // Method 2: Try to select first node of type "Normal Tag".
    if (docNode == null)
    {
      // Reuse the same node variable from before.
      for (int c=0; c<numChildren; c++)
      {
        DocNode node = (DocNode) docChildren.get(c);
        if (node != null && node instanceof DocTag && DocTag.NORMAL.equals(((DocTag) node).getType()))
        {
          docNode = node;
          break;
        }
      }
    }
    
    // We now have a node in which we can start the stripping.
    stripLastEmptyText(docNode != null ? docNode.getChildren() : null);
  }
  
  /**
   * Walks backward from the last child, removing DocText nodes that Strings.isEmpty reports as
   * empty, and stops at the first child that is not such a node, so empty text earlier in the list
   * stays.
   */
  private static void stripLastEmptyText(ArrayList children)
  {
    int numChildren = (children != null ? children.size() : 0);
    for (int c=numChildren-1; c>=0; c--)
    {
      DocNode child = (DocNode) children.get(c);
      if (child instanceof DocText && Strings.isEmpty(((DocText) child).getText()))
      {
        document.removeDocNode(child);
      }
      else
        break; 
    }
  }
  
  /**
   * Pre-order walk that wraps each EVENT, SIGNAL or TIMEX DocTag in a TangoTag, giving it its node
   * count and its saved location, which is null when the id has no saved point.
   */
  private static void buildTags(DocNode node)
  {
    if (node == null) return;
    
    if (node instanceof DocTag)
    {
      DocTag tag = (DocTag) node;
      
      boolean isTangoTag = false;
      isTangoTag |= TangoAttributes.EVENT.equals(tag.getName());
      isTangoTag |= TangoAttributes.SIGNAL.equals(tag.getName());
      isTangoTag |= TangoAttributes.TIMEX.equals(tag.getName());
      
      if (isTangoTag)
      {
        TangoTag newTag = new TangoTag(tag);
        String id = newTag.getTagId();
        Point location = (Point) saveInfo.get(id);
        newTag.setDocumentPosition(documentPosition);
        newTag.setScreenLocation(location);
        
        newTags.put(id, newTag);
      }
    }
    ++documentPosition;
    
    ArrayList nodeChildren = node.getChildren();
    int numChildren = (nodeChildren != null ? nodeChildren.size() : 0);
    for (int c=0; c<numChildren; c++)
      buildTags((DocNode) nodeChildren.get(c));
  }
  
  /**
   * Each RLINK becomes a TangoEvent attached to the EVENT tag its event tag id names; an RLINK
   * whose event tag is missing is skipped. The signal is looked up the same way and is null when
   * absent.
   */
  private static void buildEvents()
  {
    int numRlinks = rlinks.size();
    int maxId = 0;
    
    for (int r=0; r<numRlinks; r++)
    {
      DocTag docTag = (DocTag) rlinks.get(r);
      
      String id = docTag.getAttribute(TangoAttributes.RLINK_ID);
      String idHash = id.substring(TangoEvent.ID_PREAMBLE.length());
      // With ids whose numeric parts are 7 and 12, maxId ends at 12, so TangoEvent.nextId starts
      // after every loaded id; a non-numeric part gives -1 and leaves maxId unchanged.
      int idNumber = Strings.intOf(idHash, -1);
      maxId = Math.max(idNumber, maxId);
      
      String eventTagId = docTag.getAttribute(TangoEvent.EVENT_TAG_ID); // find event id
      TangoTag event = (TangoTag) newTags.get(eventTagId);
      // An instance of an EVENT tag that is not in the document gets no event.
      if (event == null) continue;
      TangoEvent newEvent = new TangoEvent(docTag, event);
      
      String signalTagId = docTag.getAttribute(TangoEvent.SIGNAL_TAG_ID); // find signal id
      TangoTag signal = (TangoTag) newTags.get(signalTagId);
      newEvent.setSignal(signal);
      
      newEvent.setDocumentPosition(event.getDocumentPosition());
      // The location is keyed by event tag id, so every event on the same tag gets the same saved
      // point.
      Point location = (Point) saveInfo.get(newEvent.getEventTagId());
      newEvent.setScreenLocation(location);
      
      event.addEvent(newEvent);
      
      newEvents.put(id, newEvent);
    }
    
    TangoEvent.nextId = maxId;

    // Orphaned events.
    Iterator tagIds = newTags.keySet().iterator();
    while (tagIds.hasNext())
    {
      String key = (String) tagIds.next();
      TangoTag tag = (TangoTag) newTags.get(key);
      if (TangoAttributes.EVENT.equals(tag.getDocTag().getName()))
      {
        ArrayList tagEvents = tag.getEvents();
        int numEvents = (tagEvents != null ? tagEvents.size() : 0);
        if (numEvents <= 0)
        {
          TangoEvent newEvent = new TangoEvent(null, tag);
          newEvent.setDocumentPosition(tag.getDocumentPosition());
          tag.addEvent(newEvent);
          newEvents.put(newEvent.getEventTagId(), newEvent);
        }
      }
    }
  }
  
  /**
   * Returns the one attribute name from the list that the tag actually has. If the tag has none,
   * or has two or more of them (say both the first and second names), the result is null.
   */
  private static String getAttributeChoice(DocTag tag, ArrayList attributes)
  {
    String choice = null;
    
    int numAttributes = (attributes != null ? attributes.size() : 0);
    for (int a=0; a<numAttributes; a++)
    {
      String attribute = (String) attributes.get(a);
      String value = tag.getAttribute(attribute);
      
      if (value != null)
      {
        if (choice != null) return null;
        
        choice = attribute;
      }
    }
    
    return choice;
  }
  
  /**
   * The ref node is the event named by the event-instance attribute; when that attribute is absent
   * or names no loaded event, the signal tag takes the ref node's place and the link gets no
   * signal. Any failure while building, such as a relType that setRelType rejects, is logged, and
   * that link is skipped while the rest are still built.
   */
  private static void buildSLinks()
  {
    int numSlinks = slinks.size();
    for (int s=0; s<numSlinks; s++)
    {
      DocTag docTag = (DocTag) slinks.get(s);

      // Pull attributes.
      String linkId = docTag.getAttribute(TangoAttributes.LINK_ID);
      String origin = docTag.getAttribute(TangoAttributes.ORIGIN);
      String tangoId;
      
      // Find refNode. May be null, in which case assume it's the signal.
      TangoTag refNode = null;
      tangoId = docTag.getAttribute(SLink.TAG_EVENT_INSTANCE);
      if (tangoId != null)
        refNode = (TangoTag) newEvents.get(tangoId);
      
      // Find relNode.
      tangoId = docTag.getAttribute(SLink.TAG_SUB_INSTANCE);
      TangoEvent relNode = (TangoEvent) newEvents.get(tangoId);
      
      // Find signal.
      String signalId = docTag.getAttribute(SLink.TAG_SIGNAL_ID);
      TangoTag signal = (TangoTag) newTags.get(signalId);
      
      // Swap signal into place if necessary, at least one node is non-null.
      if (refNode == null)
      {
        refNode = signal;
        signal = null;
      }
      
      // Pull relation type.
      String relType = docTag.getAttribute(SLink.TAG_REL_TYPE);
      
      // Create link.
      try
      {
        SLink newSLink = new SLink(linkId, origin, refNode, relNode, relType);
        newSLink.setSignal(signal);
        newLinks.add(newSLink);
      }
      catch (Throwable err)
      {
        StringBuffer esb = new StringBuffer();
        esb.append("Could not create SLink from ");
        esb.append(docTag.openNode());
        esb.append(": ");
        esb.append(Logs.messageOf(err));
        Logs.error(new TangoException(esb.toString()));
      }
    }
  }
  
  private static void buildTLinks()
  {
    int numTlinks = tlinks.size();
    for (int t=0; t<numTlinks; t++)
    {
      DocTag docTag = (DocTag) tlinks.get(t);
      
      // Pull attributes.
      String linkId = docTag.getAttribute(TangoAttributes.LINK_ID);
      String origin = docTag.getAttribute(TangoAttributes.ORIGIN);
      String choice;
      String tangoId;
      
      // Find refNode.
      choice = getAttributeChoice(docTag, TLink.TLINK_OPTS1);
      tangoId = docTag.getAttribute(choice);
      TangoTag refNode = null;
      // Only the event-instance choice resolves through newEvents; any other choice, including
      // null, resolves through newTags.
      if (TLink.TAG_EVENT_INSTANCE.equals(choice))
        refNode = (TangoTag) newEvents.get(tangoId);
      else
        refNode = (TangoTag) newTags.get(tangoId);

      // Find relNode.
      choice = getAttributeChoice(docTag, TLink.TLINK_OPTS2);
      tangoId = docTag.getAttribute(choice);
      TangoTag relNode = null;
      if (TLink.TAG_REL_TO_EVENT.equals(choice))
        relNode = (TangoTag) newEvents.get(tangoId);
      else
        relNode = (TangoTag) newTags.get(tangoId);
      
      // Find signal.
      String signalId = docTag.getAttribute(TLink.TAG_SIGNAL_ID);
      TangoTag signal = (TangoTag) newTags.get(signalId);
      
      // Pull relation type.
      String relType = docTag.getAttribute(TLink.TAG_REL_TYPE);

      // Find magnitude.
      tangoId = docTag.getAttribute(TLink.MAGNITUDE);
      // Magnitude is resolved as a tag id and is null when the attribute is absent or unknown.
      TangoTag magnitude = (TangoTag) newTags.get(tangoId);
      
      // Create link.
      try
      {
        TLink newTLink = new TLink(linkId, origin, refNode, relNode, relType);
        newTLink.setSignal(signal);
        newTLink.setMagnitude(magnitude);
        newLinks.add(newTLink);
      }
      catch (Throwable err)
      {
        StringBuffer esb = new StringBuffer();
        esb.append("Could not create TLink from ");
        esb.append(docTag.openNode());
        esb.append(": ");
        esb.append(Logs.messageOf(err));
        Logs.error(new TangoException(esb.toString()));
      }
    }
  }
  
  /**
   * Builds links the same way as buildTLinks, with ALink attribute lists and no magnitude.
   */
  private static void buildALinks()
  {
    int numAlinks = alinks.size();
    for (int a=0; a<numAlinks; a++)
    {
      DocTag docTag = (DocTag) alinks.get(a);
      
      // Pull attributes.
      String linkId = docTag.getAttribute(TangoAttributes.LINK_ID);
      String origin = docTag.getAttribute(TangoAttributes.ORIGIN);
      String choice;
      String tangoId;
      
      // Find refNode.
      choice = getAttributeChoice(docTag, ALink.ALINK_OPTS1);
      tangoId = docTag.getAttribute(choice);
      TangoTag refNode = null;
      if (ALink.TAG_EVENT_INSTANCE.equals(choice))
        refNode = (TangoTag) newEvents.get(tangoId);
      else
        refNode = (TangoTag) newTags.get(tangoId);

      // Find relNode.
      choice = getAttributeChoice(docTag, ALink.ALINK_OPTS2);
      tangoId = docTag.getAttribute(choice);
      TangoTag relNode = null;
      if (ALink.TAG_REL_TO_EVENT.equals(choice))
        relNode = (TangoTag) newEvents.get(tangoId);
      else
        relNode = (TangoTag) newTags.get(tangoId);
      
      // Find signal.
      String signalId = docTag.getAttribute(ALink.TAG_SIGNAL_ID);
      TangoTag signal = (TangoTag) newTags.get(signalId);
      
      // Pull relation type.
      String relType = docTag.getAttribute(ALink.TAG_REL_TYPE);

      // Create link.
      try
      {
        ALink newALink = new ALink(linkId, origin, refNode, relNode, relType);
        newALink.setSignal(signal);
        newLinks.add(newALink);
      }
      catch (Throwable err)
      {
        StringBuffer esb = new StringBuffer();
        esb.append("Could not create ALink from ");
        esb.append(docTag.openNode());
        esb.append(": ");
        esb.append(Logs.messageOf(err));
        Logs.error(new TangoException(esb.toString()));
      }
    }
  }
  
  /**
   * Each built link is added to both of its end nodes; a null end is skipped by link.
   */
  private static void associateLinks()
  {
    int numLinks = newLinks.size();
    for (int l=0; l<numLinks; l++)
    {
      TangoLink link = (TangoLink) newLinks.get(l);
      TangoTag refNode = link.getRefNode();
      TangoTag relNode = link.getRelNode();
      
      link(refNode, link);
      link(relNode, link);
    }
  }
  
  private static void link(TangoTag node, TangoLink link)
  {
    if (node == null || link == null) return;
    if (node instanceof TangoTag)
    {
      node.addLink(link);
    }
    else
      Logs.warn("Could not link " + link + " to " + node);
  }
  
  /**
   * Tags get their pending state before events, so the event pass runs after every tag has been
   * set.
   */
  private static void setPendingStates()
  {
    // Set all tags to appropriate pending states.
    Iterator tagKeys = newTags.keySet().iterator();
    while (tagKeys.hasNext())
    {
      String key = (String) tagKeys.next();
      TangoTag tag = (TangoTag) newTags.get(key);
      tag.setPending(tag.shouldBePending());
    }
    
    // Propagate pending state to all events.
    Iterator eventKeys = newEvents.keySet().iterator();
    while (eventKeys.hasNext())
    {
      String key = (String) eventKeys.next();
      TangoEvent event = (TangoEvent) newEvents.get(key);
      event.setPending(event.shouldBePending());
    }
  }
  
  /**
   * Only SIGNAL and TIMEX tags are added as tags; EVENT tags are not added themselves, but every
   * TangoEvent, orphans included, is added in the next loop, followed by every link that was
   * built.
   */
  private static void addToCollection()
  {
    Iterator tagKeys = newTags.keySet().iterator();
    while (tagKeys.hasNext())
    {
      String key = (String) tagKeys.next();
      TangoTag tag = (TangoTag) newTags.get(key);
      
      boolean addTag = false;
      addTag |= TangoAttributes.SIGNAL.equals(tag.getDocTag().getName());
      addTag |= TangoAttributes.TIMEX.equals(tag.getDocTag().getName());
      
      if (addTag)
      {
        TangoCollection.INSTANCE.addTag(tag);
      }
    }
    
    Iterator eventKeys = newEvents.keySet().iterator();
    while (eventKeys.hasNext())
    {
      String key = (String) eventKeys.next();
      TangoEvent event = (TangoEvent) newEvents.get(key);
      TangoCollection.INSTANCE.addEvent(event);
    }
    
    int numLinks = newLinks.size();
    for (int l=0; l<numLinks; l++)
    {
      TangoLink link = (TangoLink) newLinks.get(l);
      TangoCollection.INSTANCE.addLink(link);
    }
  }
  
  private TangoLoader()
  {
    
  }
}
