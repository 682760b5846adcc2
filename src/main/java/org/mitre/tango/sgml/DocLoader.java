package org.mitre.tango.sgml;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.mitre.util.Files;
import org.mitre.util.Region;
import org.mitre.util.StringBuffers;
import org.mitre.util.Strings;

/**
 *  This is a simple hack of a loader.  It reads a given file into a 
 *  TangoDocument for later use.
 *  <p>
 *  It doesn't rely on default classes to parse the file.  Tango needs to
 *  maintain and preserve structural integrity.  Otherwise, there's no
 *  trustworthy way to identify the text spans.
 *  <p>
 *  So we're left to crafting our own parser.  It's not complicated, just more 
 *  work<br>
 *  getting into the details.
 */
public class DocLoader extends AbstractLoader implements FileLoader, TangoHandler {
  public static final String UNKNOWN = "Unknown Tag";
  public static final String CLOSING = "Closing Tag";
  public static final String NORMAL = "Normal Tag";
  public static final String INFORMATIONAL = "Informational Tag";
  public static final String DECLARATIVE = "Declarative Tag";
  public static final String COMMENT = "Comment Tag";

  
  /**
   *  Loads the file into a document instance.  This methods parses the
   *  file to determine the proper tags, creates those tags, and inserts the
   *  plain text into this wonderful document.
   *
   *  @see #loadFile
   */
  public TangoDocument loadDocument(File file) {
    TangoDocument doc = null;
    
    // Reset first, because hasErrors at the end decides whether the document survives.
    this.clearMessages();
    
    try {
      StringBuffer fileContents = Files.readFully(file);
      
      // A null or empty buffer leaves doc null with no message recorded, so hasErrors stays false.
      if ((fileContents != null) && (fileContents.length() > 0)) {
        doc = new TangoDocument();
        // Regions in this method are inclusive at both ends, so a 10-character file spans 0..9.
        doc.setRegion(new Region(0, (fileContents.length() - 1)));
        // Starting at -1 makes the first text-only region begin at 0.
        Region lastTextRegion = new Region(-1, -1);
        
        // Stack of open elements with the document at the bottom. A closing tag with only the
        // document left is fatal, so the document is never popped.
        ArrayList roots = new ArrayList();
        roots.add(doc);
        // --- This is the last character that was added to a DocText node. ---
        int lastTag = 0;
        // --- This is the current character in normal Java.
        int currentIndex = 0;
        Region tagRegion = findNextTag(fileContents, currentIndex);
        
        while (tagRegion != null) {
          // An unmatched '<' only moves the search past it. lastTag stays put, so the '<' and the
          // text after it become part of the next text node.
          if (!(tagRegion.isRegionValid())) {
            StringBuffer wsb = new StringBuffer();
            wsb.append("There is an unmatched '<' character at ");
            wsb.append(" postion ").append(tagRegion.getRegionStart());
            wsb.append('.');
            this.warning(new DocumentException(wsb.toString()));
            // --- Skip past the unmatched '<' and keep searching. ---
            currentIndex = tagRegion.getRegionStart() + 1;
            tagRegion = findNextTag(fileContents, currentIndex);
          } else {
            // --- The last root is the one we made most recently. ---
            DocNode root = (DocNode) roots.get(roots.size() - 1);
            int regionStart = tagRegion.getRegionStart();
            int regionStop = tagRegion.getRegionStop();

            // --- First, add in a DocText node, if present. ---
            if (lastTag != regionStart) {
              // Text-only regions number characters as if every tag were removed. For
              // "ab<x>cd</x>", "ab" has region 0..1 and text-only 0..1, while "cd" has region 5..6
              // and text-only 2..3.
              String text = fileContents.substring(lastTag, regionStart);
              if (Strings.length(text) > 0) {
                DocText textNode = doc.createText(root, text);
                textNode.setRegion(new Region(lastTag, (regionStart - 1)));
                int tr0 = lastTextRegion.getRegionStop() + 1;
                int trf = tr0 + Strings.length(text) - 1;
                textNode.setTextOnlyRegion(new Region(tr0, trf));
                lastTextRegion = textNode.getTextOnlyRegion();
                lastTag = regionStart;
              }//if -> make DocText node
            }//if -> there is a lead text
            
            // The substring end is exclusive, hence regionStop + 1 to include the '>'.
            String potentialTag = fileContents.substring(regionStart, regionStop + 1);
            String type = this.tagType(potentialTag);
            
            // --- A closing tag needs to match the current root. ---
            if (CLOSING.equals(type)) {
              // Strips "</" and ">" and then trims, so "</ b >" gives "b".
              String closingName = potentialTag.substring(2, (potentialTag.length() - 1));
              closingName = Strings.trim(closingName);
              
              // Only the document is open, so nothing can be closed. The throw is caught below as
              // the fatal error.
              if (roots.size() <= 1) {
                StringBuffer esb = new StringBuffer();
                esb.append("Found extra closing tag ").append(potentialTag);
                esb.append(" at position ").append(regionStart);
                throw new DocumentException(esb.toString());
              }
              
              // A name that does not match the innermost open element aborts the whole load; there
              // is no recovery.
              if (Strings.compare(closingName, root.getName(), false, false, false) != 0) {
                StringBuffer esb = new StringBuffer();
                esb.append("Mismatched closing tag ").append(potentialTag);
                esb.append(" at position ").append(regionStart).append(".  Expecting </");
                esb.append(root.getName()).append(">.");
                throw new DocumentException(esb.toString());
              }
              
              Region rootRegion = root.getRegion();
              // This mutates the Region object that setRegion stored on the opening tag. The
              // element's region now runs from its '<' to this closing '>'.
              rootRegion.setRegionStop(regionStop);
              roots.remove(roots.size() - 1);
              lastTag = regionStop + 1; // --- This is the character that was added. ---
              currentIndex = lastTag;   // --- This is where I'm currently searching. ---
              // --- And continue the loop onto the next node. ---
              tagRegion = findNextTag(fileContents, currentIndex);
            } else {
              // Comments, declarations and informational tags become leaves. Only normal tags that
              // are not self-closing open a new level.
              DocNode tagNode = createTag(doc, root, potentialTag, type);

              
              // lastTag is not advanced for a malformed tag, so its raw text is absorbed into the
              // following text node.
              if (tagNode == null) {
                StringBuffer wsb = new StringBuffer();
                wsb.append("There appears to be a malformed tag '");
                wsb.append(potentialTag).append("' at position ").append(regionStart);
                wsb.append('.');
                this.warning(new DocumentException(wsb.toString()));
              } else {
                tagNode.setRegion(tagRegion);
                int plen = potentialTag.length();
                // A '/' just before '>' marks a self-closing tag such as "<br/>", which is not
                // pushed.
                if (NORMAL.equals(type) && (potentialTag.charAt(plen - 2) != '/'))
                  roots.add(tagNode);
                
                lastTag = regionStop + 1;
              }
              
              currentIndex = regionStop + 1;
              tagRegion = findNextTag(fileContents, currentIndex);
            }
          }//else -> valid region
        }//while -> there are more tags
        
        // Unclosed elements only raise a warning. The document is still returned if nothing else
        // failed.
        if (roots.size() != 1) {
          StringBuffer wsb = new StringBuffer();
          wsb.append("There are ").append(roots.size() - 1).append(" extra open tag(s).");
          this.warning(new DocumentException(wsb.toString()));
        }
        
        // --- Guess there was some other text in there... ---
        if (lastTag != fileContents.length()) {
          // Trailing text attaches to the innermost element still open, or to the document when
          // all were closed.
          DocNode root = (DocNode) roots.get(roots.size() - 1);
          String text = fileContents.substring(lastTag);
          if (Strings.length(text) > 0) {
            DocText textNode = doc.createText(root, text);
            textNode.setRegion(new Region(lastTag, fileContents.length() - 1));
            int tr0 = lastTextRegion.getRegionStop() + 1;
            int trf = tr0 + Strings.length(text) - 1;
            textNode.setTextOnlyRegion(new Region(tr0, trf));            
            lastTextRegion = textNode.getTextOnlyRegion();
          }
        }
      }//if -> file not empty
    } catch (Throwable t) {
      // Any exception becomes the fatal error, including the DocumentException thrown for
      // closing-tag problems.
      fatalError(t);
      doc = null;
    }
    
    // Errors recorded while creating tags also discard the document. Warnings alone do not.
    if (hasErrors())
      doc = null;
    
    return doc;
  }//loadDocument()
  
  
  /**
   *  Returns the next tag in the document, where the beginning position is
   *  given by the current character.  For example, in the following test:<br>
   *  "Oh yeah <b>bold</b>!"<br>
   *  the next tag returne given character 0, character 8 is returned.  With a current
   *  of character 12, the region for the "</b>" tag is returned.
   *  <p>
   *  This method does NOT make modification to the buffer beyond the use of [ and ]
   *  brackets to hide '<' and '>' characters that aren't proper tags.  Access to
   *  this method must be restricted by the class, since it makes modifications to the
   *  buffer.
   *
   *  @param buffer the buffer that is being parsed.
   *  @param start the character position that is being currently parsed.
   *  @return the next region for the next tag in the buffer.  Will return null if
   *  there are no more tags.
   */
  protected Region findNextTag(StringBuffer buffer, int start) {
    // Nested pairs are masked as '[' and ']' so the search can skip them, and are restored before
    // returning. For "<a <b> c>" from 0: the first '<' is at 0 and the first '>' at 5. The
    // nearest '<' before 5 is at 3, so 3..5 is masked and the next '>' at 8 is tried. The nearest
    // '<' before 8 is now 0, giving region 0..8.
    ArrayList internals = new ArrayList();
    int blen = buffer.length();
    int tag0 = StringBuffers.indexOf(buffer, '<', start, blen, true);
    
    if (tag0 == -1)
      return null;
    
    int tagf = StringBuffers.indexOf(buffer, '>', tag0 + 1, blen, true);
    
    // A stop of -1 marks an unmatched '<'. loadDocument treats such a region as invalid and skips
    // one character.
    if (tagf == -1)
      return new Region(tag0, tagf);

    int tagc = StringBuffers.lastIndexOf(buffer, '<', tagf - 1, (start - 1), true);
    
    while (tagc != tag0) {
      buffer.setCharAt(tagc, '[');
      buffer.setCharAt(tagf, ']');
      internals.add(new Region(tagc, tagf));
      tagf = StringBuffers.indexOf(buffer, '>', tagf + 1, blen, true);
      
      if (tagf == -1)
        break;
    
      tagc = StringBuffers.lastIndexOf(buffer, '<', tagf - 1, (start - 1), true);
    }//while -> haven't found first ending tag
    
    int numInternals = internals.size();
    for (int i = 0; i < numInternals; i++) {
      Region r = (Region) internals.get(i);
      buffer.setCharAt(r.getRegionStart(), '<');
      buffer.setCharAt(r.getRegionStop(), '>');
    }
    
    return new Region(tag0, tagf);
  }//findNextTag()
  
  
  /**
   *  Returns the type of the tag.
   *
   *  @param rawTag the raw tag string, including the beginning and closing brackets.
   */
  protected String tagType(String rawTag) {
    int length = Strings.length(rawTag);
    
    // UNKNOWN applies only when the text is not wrapped in '<' and '>'.
    if ((length < 2) || (rawTag.charAt(0) != '<') || (rawTag.charAt(length - 1) != '>'))
      return UNKNOWN;
    
    // Comments are tested before declarations because "<!--" also begins with '!'. The shortest
    // comment, "<!---->", has length 7.
    if ((length > 6) && rawTag.substring(1, 4).equals("!--") && rawTag.substring(length - 3, length - 1).equals("--"))
      return COMMENT;
    
    // Needs '?' both right after '<' and right before '>', as in "<?xml?>".
    if ((length > 4) && (rawTag.charAt(1) == '?') && (rawTag.charAt(length - 2) == '?'))
      return INFORMATIONAL;
    
    if ((length > 3) && (rawTag.charAt(1) == '!'))
      return DECLARATIVE;

    // "</>" has length 3, so it falls through to NORMAL.
    if ((length > 3) && (rawTag.charAt(1) == '/'))
      return CLOSING;
    
    return NORMAL;
  }//tagType()
  
  
  /**
   *  Creates an XML tag in the given document that is the child of the given root.  The
   *  shape of the tag is specified by the rawText, and the type identifies the XML
   *  type.
   */
  protected DocNode createTag(TangoDocument doc, DocNode root, String rawText, String tagType) {
    DocNode result = null;
    
    // --- Get the data within the rem element. ---
    if (COMMENT.equals(tagType)) {
      try {
        // Strips "<!--" and "-->", so "<!-- hi -->" gives " hi ". A failure is recorded as an
        // error, which later discards the document.
        result = doc.createComment(root, rawText.substring(4, (rawText.length() - 3)));
      } catch (Throwable t) { 
        this.error(t);
      }
    }
    
    if (NORMAL.equals(tagType)) {
      int stop = rawText.length() - 1;
      // Drops a trailing '/', so "<br/>" yields the name "br".
      if (rawText.charAt(stop - 1) == '/')
        stop--;
      
      result = this.createDocTag(doc, root, rawText, 1, stop, false); 
    }
  
    if (DECLARATIVE.equals(tagType)) {
      try {
        // Strips "<!" and ">", so "<!DOCTYPE x>" gives "DOCTYPE x".
        result = doc.createDeclaration(root, rawText.substring(2, (rawText.length() - 1)));
      } catch (Throwable t) { 
        this.error(t);
      }
    }
    
    if (INFORMATIONAL.equals(tagType)) {
      // Skips "<?" and "?>", so "<?xml v?>" gives the name "xml" with params "v".
      result = this.createDocTag(doc, root, rawText, 2, (rawText.length() - 2), false);
      if (result != null)
        ((DocTag) result).setType(INFORMATIONAL);
    }
  
    // Stays null for CLOSING and UNKNOWN types and after a recorded failure. The caller turns null
    // into a warning.
    return result;
  }//createTag()
  
  
  /**
   *  Creates a DocTag in the given document that is the child of the given root.  The
   *  tag spans from the nameStart position to the lastChar position.  If there are 
   *  attributes, then this method handles creating those attributes in the appropriate
   *  ways.
   */
  protected DocNode createDocTag(TangoDocument doc, DocNode root, String rawText, int nameStart, int lastChar, 
                                 boolean allowHidden) {
    try {
      String name = rawText.substring(nameStart, lastChar);
      String params = "";
      // The name ends at the first whitespace; if there is none, the whole range is the name. For
      // "<a href=x>" with range 1..9, the name is "a" and the params are "href=x".
      int nameStop = StringBuffers.nextWhitespace(new StringBuffer(rawText), nameStart, lastChar);
      
      if (nameStop != -1) {
        name = rawText.substring(nameStart, nameStop);
        if (nameStop < (lastChar - 1))
          params = Strings.trim(rawText.substring(nameStop, lastChar));
      }
      
      // Any exception, such as an unmatched quote from findNextValue, is recorded as an error and
      // null is returned.
      return doc.createTag(root, name, this.parseAttributes(params, allowHidden));
    } catch (Throwable t) {
      this.error(t);
    }
    return null;
  }//createDocTag()
  
  
  /**
   *  The names-value pairs are written as NAME=VALUE.  Unfortunately,
   *  many people get lazy and just include basic values without quotes, 
   *  like NAME=VALUE instead of NAME="VALUE".  Plus, we also need support
   *  when there really <i>isn't</i> a value and we get lazy.  But we support 
   *  that in our own way!  Anyway, those confused cases are handled.
   *  <p>
   *  A legal XML name must start with a letter, _, or :.  Illegal, to enable
   *  a non-namespace value, we use _:NONAME:_ for the name.  We'll just have
   *  to not worry about false positives.
   *
   *  @param attributes the stuff within the tag to parse.
   *  @param allowHidden if using the hidden NAME for unnamed attributes.
   *  @return a mapping for all the attributes found.
   */
  public HashMap parseAttributes(String attributes, boolean allowHidden) {
    // Consumes the buffer from the front, one name and optional value per pass. For "a=1 b c='x
    // y'" the result is a="1", b=null and c="x y". A repeated name keeps its last value.
    HashMap nvps = new HashMap();
    // --- If there's no attributes, then this will work too. ---
    attributes = (attributes != null ? attributes : "");
    StringBuffer abuff = new StringBuffer(Strings.trim(attributes));
    Region nameRegion = this.findNextName(abuff, allowHidden);
    
    while (nameRegion != null) {
      int regionStart = nameRegion.getRegionStart();
      int regionStop = nameRegion.getRegionStop();
      String name = abuff.substring(regionStart, regionStop);
      abuff.delete(0, regionStop);
      // A space before '=' ends the name, so in "a = 1" the attribute a is stored with a null
      // value.
      char delim = (abuff.length() > 0 ? abuff.charAt(0) : ' ');
      
      // --- An equal sign berfore white space or the end of the buffer is found. ---
      if (delim == '=') {
        abuff.deleteCharAt(0);
        String value = "";
        Region valueRegion = this.findNextValue(abuff);
        // --- Remember that trimmed attributes means that we have to save a few positions... --
        if (valueRegion != null) {
          regionStart = valueRegion.getRegionStart();
          regionStop = valueRegion.getRegionStop();
          value = abuff.substring(regionStart, regionStop);
          
          // An unquoted value that runs to the end has no delimiter to drop. Otherwise one more
          // character is removed: the closing quote or the separating whitespace.
          if (regionStop >= abuff.length())
            abuff.delete(0, regionStop);
          else
            abuff.delete(0, regionStop + 1);
        }
        
        nvps.put(name, value);
      } else
        // --- Either white space or the end of the name-value pairs has been reached. ---
        nvps.put(name, null);
      
      nameRegion = this.findNextName(abuff, allowHidden);
    }//while -> there are more attributes
    
    return nvps;
  }//parseAttributes()
  
  
  /**
   *  Finds the next name in the given buffer, where everything from position 0 to 
   *  the beginning of the name should be eliminiated.  This is used by parseAttributes
   *  to discover the next attribute results.  Returns null if nothing is left.
   */
  protected Region findNextName(StringBuffer buff, boolean allowHidden) {
    if ((buff == null) || (buff.length() <= 0))
      return null;
    
    int start = StringBuffers.nextNonWhitespace(buff, 0, buff.length());
    
    if (start == -1)
      return null;
    
    // With allowHidden, a value with no name is rewritten as HIDDEN="..." so it gets a name.
    if (allowHidden && (buff.charAt(start) == '"'))
      buff.insert(start, DocNode.HIDDEN + "=");
    
    int ws = StringBuffers.nextWhitespace(buff, start, buff.length());
    int eq = StringBuffers.indexOf(buff, '=', start, buff.length(), true);
    
    if ((ws == -1) && (eq == -1))
      return new Region(start, buff.length());
    
    if (ws == -1)
      return new Region(start, eq);
    
    if (eq == -1)
      return new Region(start, ws);
    
    // The name ends at whitespace or '=', whichever comes first. The stop is exclusive, unlike the
    // inclusive regions in loadDocument.
    return new Region(start, Math.min(ws, eq));
  }//findNextName()
  
  
  /**
   *  Finds the next value.  Should be called after finding the name.
   *  Handles cases defined in the header.
   *  <p>
   *  Returns null if nothing was found.  Otherwise, returns the positional
   *  region for the value in this case.
   */
  protected Region findNextValue(StringBuffer buff) {
    if ((buff == null) || (buff.length() <= 0))
      return null;
    
    char test = buff.charAt(0);
    
    if (Character.isWhitespace(test))
      return new Region(0, 0);
    
    // Only a matching quote ends a quoted value, so the other quote kind may appear inside. A
    // missing closing quote throws.
    if (test == '\'') {
      int quote = StringBuffers.indexOf(buff, '\'', 1, buff.length(), true);
      if (quote == -1)
        throw new DocumentException("Unmatched quotes in " + buff + ".");
      return new Region(1, quote);
    }
    
    if (test == '"') {
      int quote = StringBuffers.indexOf(buff, '"', 1, buff.length(), true);
      if (quote == -1)
        throw new DocumentException("Unmatched quotes in " + buff + ".");
      return new Region(1, quote);
    }
    
    // An unquoted value ends at the first whitespace or at the end of the buffer.
    int ws = StringBuffers.nextWhitespace(buff, 0, buff.length());
    
    if (ws == -1)
      return new Region(0, buff.length());
    
    return new Region(0, ws);
  }//findNextValue()
  
  
  /**
   * Prints warnings even when loading succeeds, but error messages only when loadFile returned
   * null. Exits with -1 on bad arguments or any uncaught exception.
   */
  public static void main(String[] args) {
    try {
      DocLoader fileLoader = new DocLoader();
        
      if (args.length != 1) {
        System.out.println("Usage: java " + fileLoader.getClass().getName() + " file");
        System.exit(-1);
      }
    
      File testFile = new File(args[0]);
      if (!testFile.exists() || testFile.isDirectory()) {
        System.out.println("[" + testFile + "] is not a valid file.");
        System.exit(-1);
      }
    
      TangoDocument doc = fileLoader.loadFile(testFile);
      String[] warningMessages = fileLoader.getWarningMessages();
      int numWarnings = (warningMessages != null ? warningMessages.length : 0);
      if (numWarnings > 0)
        System.out.println("There were warnings loading the file:");
      for (int w = 0; w < numWarnings; w++)
        System.out.println("  " + (w + 1) + ". " + warningMessages[w]);
      
      if (doc == null) {
        System.out.println("There were errors loading the file:");
        String[] errorMessages = fileLoader.getErrorMessages();
        int numErrors = (errorMessages != null ? errorMessages.length : 0);
        for (int e = 0; e < numErrors; e++)
          System.out.println("  " + (e + 1) + ". " + errorMessages[e]);
      } else {
        System.out.println("Loaded document!");
        System.out.println("================");
        System.out.println(doc.format());
        System.out.println("================");
        System.out.println("Node listing!");
        System.out.println("================");
        System.out.println(doc.list());
        System.out.println("================");
      }
    } catch (Throwable t) {
      System.out.println("UNCAUGHT EXCEPTION:\n==========");
      System.out.println(Strings.stackTraceOf(t));
      System.exit(-1);
    }
  }//main()
}//DocLoader
