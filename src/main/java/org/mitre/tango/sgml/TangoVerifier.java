package org.mitre.tango.sgml;

import java.util.ArrayList;

import org.mitre.tango.Logs;
import org.mitre.tango.SLink;
import org.mitre.tango.TLink;
import org.mitre.tango.TangoAttributes;
import org.mitre.tango.TangoEvent;
import org.mitre.tango.TangoLink;
import org.mitre.util.Strings;

/**
 * Checks the ids of events, signals, timexes, RLINKs and links, gives a fresh id to any tag whose
 * id is missing, malformed or already taken, then removes links whose references do not resolve to
 * an accepted id.
 */
public class TangoVerifier implements FileValidator
{

public static final ArrayList TLINK_OPTS1 = TLink.TLINK_OPTS1;
public static final ArrayList TLINK_OPTS2 = TLink.TLINK_OPTS2;

private TangoDocument document = null;
private TangoHandler handler = null;

private ArrayList goodIds = new ArrayList();
private ArrayList droppedIds = new ArrayList();

/**
 * Static, so it is shared by every instance and still readable through getMaxID after
 * validateDocument returns.
 */
private static int maxId = -1;

   /**
    * Synchronized.
    */
public synchronized void validateDocument(TangoDocument document, TangoHandler handler)
  {
  if (document == null) {
    return;
    }

  this.document = document;
  this.handler = handler;

  // Ids left over from an earlier document would make this one's ids look like duplicates.
  goodIds.clear();
  droppedIds.clear();

  // events, signals and timexen are checked first, since links refer to them

  checkIds(TangoAttributes.EVENT, TangoAttributes.EVENT_ID, "e");
  checkIds(TangoAttributes.SIGNAL, TangoAttributes.SIGNAL_ID, "s");
  checkIds(TangoAttributes.TIMEX, TangoAttributes.TIMEX_ID, "t");

  // enode and each link type should verify
  checkIds(TangoAttributes.RLINK, TangoAttributes.RLINK_ID, "ei");
  checkIds(TangoAttributes.LINK, TangoAttributes.LINK_ID, "l");

  validateRLINKS();
  validateSLINKS();
  validateTLINKS();

  // Cleared so the verifier keeps no reference to the document between calls.
  document = null;
  handler = null;

  goodIds.clear();
  droppedIds.clear();
  }

/**
 * Tries preamble plus lastId+1 upward, skipping ids already in goodIds, and returns the number
 * used so the next call continues after it. With preamble "e", lastId 3 and "e4" taken, the tag
 * gets "e5" and 5 is returned.
 */
private int generateId(DocTag tag, String idField, String preamble, int lastId)
  {
  // find the first unused id with this preamble
  int nextId = lastId;
  String newId = preamble + (++nextId);
  while (goodIds.indexOf(newId) != -1) {
    newId = preamble + (++nextId);
    }
  // Recorded so later generated ids skip it and link references to it resolve.
  goodIds.add(newId);

  StringBuffer wsb = new StringBuffer();
  wsb.append("Bad ");
  wsb.append(idField);
  wsb.append(" in ");
  wsb.append(tag.openNode());
  wsb.append(", setting ");
  wsb.append(idField);
  wsb.append('=');
  wsb.append(newId);
  wsb.append('.');
  warn(handler, wsb.toString());

  tag.setAttribute(idField, newId);
  return nextId;
  }

/**
 * An id is accepted when it is not already in goodIds, starts with the preamble and the rest is an
 * integer above 0: "e7" passes, "e0" does not. A second "e7" is rejected as a duplicate and its id
 * goes to droppedIds.
 */
private void checkIds(String tagName, String idField, String preamble)
  {
  // validate the ids of the tags and generate ids if needed

  // we verify that the preamble is present and
  // that the rest of the id is a number
  // duplicate ids are replaced

  ArrayList needsId = new ArrayList();

  // Numbering is tracked per tag type.
  maxId = -1;  // start off with a clean slate
  ArrayList nodes = null;
  // ALINK, SLINK and TLINK share one id field and preamble, so the three form a single numbering.
  if (TangoAttributes.LINK.equals(tagName)){
    nodes = new ArrayList();
    nodes.addAll(document.getNodes("//" + TangoAttributes.ALINK));
    nodes.addAll(document.getNodes("//" + TangoAttributes.SLINK));
    nodes.addAll(document.getNodes("//" + TangoAttributes.TLINK));
    }
  else {
    nodes = document.getNodes("//" + tagName);
    }

  int numNodes = (nodes != null) ? nodes.size() : 0;

  // find bad events/timexes/signals
  for (int n=0; n < numNodes; ++n)
    {
    DocTag tag = (DocTag) nodes.get(n);
    String tagId = tag.getAttribute(idField);
    if (tagId == null) {
      needsId.add(tag);
      }
    else {
      boolean validId = true;

      validId &= (goodIds.indexOf(tagId) == -1);
      validId &= tagId.startsWith(preamble);

      // Guards substring against ids shorter than the preamble, since the checks keep running
      // after startsWith fails.
      String idHash = (tagId.length() >= preamble.length()) ? tagId.substring(preamble.length()) : "";
      validId &= Strings.isInteger(idHash);
      // Non-numeric text yields -1, which then fails the check below.
      int idInt = Strings.intOf(idHash, -1);
      validId &= (idInt > 0);

      if (validId)
        {
        maxId = Math.max(maxId, idInt);
        goodIds.add(tagId);
        }
      else
        {
        needsId.add(tag);
        droppedIds.add(tagId);
        }
      }
    }

  // now generate new ids
  maxId++;  // so the next max is good
  int numNewIds = needsId.size();
  int lastId = maxId;
  for (int n=0; n < numNewIds; ++n)
    {
    DocTag tag = (DocTag) needsId.get(n);
    lastId = generateId(tag, idField, preamble, lastId);
    }

  // reset the tango link id counter
  if (TangoAttributes.LINK.equals(tagName)){
    // Passes the last number generated, or the highest accepted id plus one when none was
    // generated.
    TangoLink.setNextId(lastId);
    }

  // this is the max ID of the next tag type
  maxId++;
  }

/**
 * Every call bumps the shared counter, so repeated calls return different numbers.
 */
public static int getMaxID()
  {
  return (++maxId);  // bump then return the value
  }

/**
 * Returns the name of the single listed attribute present on the tag; null when none or more than
 * one is present.
 */
private String getAttributeChoice(DocTag tag, ArrayList attributes)
  {
  // if only 1 is present return it, otherwise return null
  String choice = null;
  int numAttributes = (attributes != null) ? attributes.size() : 0;
  for (int i=0; i < numAttributes; ++i)
    {
    String attribute = (String) attributes.get(i);
    String value = tag.getAttribute(attribute);
    if (value != null){
      if (choice != null){
        return null;  // bad, only 1 is allowed
        }
      choice = attribute;
      }
    }
  return choice;
  }

/**
 * A missing attribute passes only when optional. A present id must be in goodIds and absent from
 * droppedIds; droppedIds is checked first, so an id that also appeared as a rejected duplicate is
 * refused.
 */
private boolean checkTagAttribute(DocTag tag, String attribute, boolean required)
  {
  String id = tag.getAttribute(attribute);

  // no id present
  if (id == null){
    return !required;  // fail if this is required
    }

  // id was rejected
  if (droppedIds.indexOf(id) != -1){
    return false;
    }
  else if (goodIds.indexOf(id) != -1){
    return true;
    }
  else{
    return false;
    }
  }

private void validateRLINKS()
  {
  ArrayList tags = document.getNodes("//" + TangoAttributes.RLINK);
  int numTags = (tags != null) ? tags.size() : 0;
  for (int t=0; t < numTags; ++t)
    {
    DocTag tag = (DocTag) tags.get(t);

    // eventID is required
    if (!checkTagAttribute(tag, "eventID", true)){
      dropLink(tag, TangoEvent.EVENT_TAG_ID);
      }

    // signalID is not
    else if (!checkTagAttribute(tag, TangoEvent.SIGNAL_TAG_ID, false)){
      dropLink(tag, TangoEvent.SIGNAL_TAG_ID);
      }
    }
  }

private void validateSLINKS()
  {
  ArrayList tags = document.getNodes("//" + TangoAttributes.SLINK);
  int numTags = (tags != null) ? tags.size() : 0;
  for (int t=0; t < numTags; ++t)
    {
    DocTag tag = (DocTag) tags.get(t);

    // subInstance is always required
    boolean tei = checkTagAttribute(tag, SLink.TAG_EVENT_INSTANCE, false);
    boolean tsi = checkTagAttribute(tag, SLink.TAG_SIGNAL_ID, false);

    if (!tei){
      dropLink(tag, SLink.TAG_EVENT_INSTANCE);
      }
    else if (!checkTagAttribute(tag, SLink.TAG_SUB_INSTANCE, true)){
      dropLink(tag, SLink.TAG_SUB_INSTANCE);
      }
    else if (!tsi){
      dropLink(tag, SLink.TAG_SIGNAL_ID);
      }
    else if (!tei && !tei){
      dropLink(tag, SLink.TAG_SIGNAL_ID);
      }
    }
  }

private void validateTLINKS()
  {
  ArrayList tags = document.getNodes("//" + TangoAttributes.TLINK);
  int numTags = (tags != null) ? tags.size() : 0;
  for (int t=0; t < numTags; ++t)
    {
    DocTag tag = (DocTag) tags.get(t);

    // exactly one node identifier and one relation identifier are required

    String choice = getAttributeChoice(tag, TLINK_OPTS1);
    if (choice == null) {
      dropLink(tag, "node identifier");
      }
    else if (!checkTagAttribute(tag, choice, true)){
      dropLink(tag, choice);
      }
    else {
      choice = getAttributeChoice(tag, TLINK_OPTS2);
      if (choice == null) {
        dropLink(tag, "relation identifier");
        }
      else if (!checkTagAttribute(tag, choice, true)){
        dropLink(tag, choice);
        }
      else if (!checkTagAttribute(tag, TLink.TAG_SIGNAL_ID, false)){
        dropLink(tag, TLink.TAG_SIGNAL_ID);
        }
      }
    }
  }

private void dropLink(DocTag tag, String label)
  {
  StringBuffer wsb = new StringBuffer();
  wsb.append("Bad ");
  wsb.append(label);
  wsb.append(" in ");
  wsb.append(tag.openNode());
  wsb.append(", removing tag.");
  warn(handler, wsb.toString());

  // remove this tag
  document.removeDocNode(tag);
  }

/**
 * Goes to the handler when one was given, otherwise to the log.
 */
private void warn(TangoHandler handler, String message)
  {
  if (handler != null){
    handler.warning(new DocumentException(message));
    }
  else{
    Logs.warn(message);
    }
  }

}
