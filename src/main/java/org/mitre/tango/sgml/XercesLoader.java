/*
 * Parses an XML file with Xerces into a DOM, with validation and loading of external entities and
 * DTDs turned off, then walks the DOM depth-first to rebuild it as a TangoDocument of tags,
 * comments and text. Parser problems arrive through the SAX ErrorHandler methods, which pass them
 * to the inherited Throwable-based warning, error and fatalError handlers. Any recorded error
 * makes loadDocument return null. main loads the file named on the command line through loadFile
 * and prints the warnings, then either the errors or the formatted document and its node listing.
 */
package org.mitre.tango.sgml;

import java.io.File;
import java.util.HashMap;

import org.apache.xerces.parsers.DOMParser;
import org.mitre.util.Strings;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XercesLoader extends AbstractLoader implements TangoHandler, ErrorHandler, FileLoader
{

protected static final String VALIDATION = "http://xml.org/sax/features/validation";
private static final String EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
private static final String EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
private static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

public TangoDocument loadDocument(File file)
  {
  TangoDocument doc = null;
  // Clears messages from any earlier load before this parse, since the result below depends on
  // hasErrors.
  clearMessages();
  try
    {
    DOMParser parser = new DOMParser();
    // Parser warnings and errors come back to the three SAX callbacks near the end of this class.
    parser.setErrorHandler(this);
    // With validation, external entities and the external DTD all off, the parser reads nothing
    // beyond this file itself.
    parser.setFeature(VALIDATION, false);
    parser.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
    parser.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
    parser.setFeature(LOAD_EXTERNAL_DTD, false);

    // getCanonicalPath can throw an IOException, which the catch below handles like a parse
    // failure.
    parser.parse(file.getCanonicalPath());

    Document domDoc = parser.getDocument();

    // create the document now
    doc = new TangoDocument();
    walk(doc, doc, domDoc);
    }

  catch (Throwable t) {
    // Any throwable, including one raised after a fatal parse error, is recorded and no partly
    // built document is returned.
    fatalError(t);
    doc = null;
    }

  // don't trust it
  if (hasErrors()) {
    doc = null;
    }

  return doc;
  }

protected void walk(TangoDocument doc, DocNode root, Node node)
  {
  if (doc == null || root == null || node == null) {
    return;
    }

  // children attach here unless this node becomes a tag
  DocNode newRoot = root;
  int nodeType = node.getNodeType();
  String nodeName = node.getNodeName();
  HashMap attributes = new HashMap();

  // Only element, comment and text nodes create Tango nodes. Other types, such as CDATA or
  // processing instructions, log a warning, but their children are still walked under the current
  // root.
  switch (nodeType)
    {
    case Node.ELEMENT_NODE:
      // getAttributes is only called for element nodes, whose attribute map is never null.
      attributes = getAttributes(node);
      newRoot = doc.createTag(root, nodeName, attributes);
      break;
    case Node.COMMENT_NODE:
      doc.createComment(root, ((Comment) node).getData());
      break;
    case Node.TEXT_NODE:
      doc.createText(root, ((Text) node).getData());
      break;
    case Node.DOCUMENT_NODE:
      // do nothing
      break;
    default:
      StringBuffer wsb = new StringBuffer();
      wsb.append("Unhandled dom node type: ");
      wsb.append(typeName(nodeType));
      warning(new DocumentException(wsb.toString()));
      break;
    }

  // find this node's children
  Node child = node.getFirstChild();
  while(child != null)  // null indicates there are no children
    {
    // Recursion goes as deep as the DOM is nested; siblings are visited in document order.
    walk(doc, newRoot, child);
    child = child.getNextSibling();
    }
  }

protected HashMap getAttributes(Node node)
  {
  HashMap attributes = new HashMap();
  if (node != null) {
    NamedNodeMap nameMap = node.getAttributes();
    int numAttributes = nameMap.getLength();
    for (int i=0; i < numAttributes; ++i) {
      Node item = nameMap.item(i);
      // Each attribute name maps to its string value. A well-formed element has no duplicate
      // names, so nothing is overwritten.
      attributes.put(item.getNodeName(), item.getNodeValue());
      }
    }
  return attributes;
  }

private String typeName(int type)
  {
  switch (type)
    {
    case Node.ATTRIBUTE_NODE: return "ATTRIBUTE_NODE";
    case Node.CDATA_SECTION_NODE: return "CDATA_SECTION_NODE";
    case Node.COMMENT_NODE: return "COMMENT_NODE";
    case Node.DOCUMENT_FRAGMENT_NODE: return "DOCUMENT_FRAGMENT_NODE";
    case Node.DOCUMENT_NODE: return "DOCUMENT_NODE";
    case Node.DOCUMENT_TYPE_NODE: return "DOCUMENT_TYPE_NODE";
    case Node.ELEMENT_NODE: return "ELEMENT_NODE";
    case Node.ENTITY_NODE: return "ENTITY_NODE";
    case Node.ENTITY_REFERENCE_NODE: return "ENTITY_REFERENCE_NODE";
    case Node.NOTATION_NODE: return "NOTATION_NODE";
    case Node.PROCESSING_INSTRUCTION_NODE: return "PROCESSING_INSTRUCTION_NODE";
    case Node.TEXT_NODE: return "TEXT_NODE";
    }

  // Type codes outside the DOM constants listed above are reported as UNKNOWN.
  return "UNKNOWN";
  }

// ============================================================================
//                      Xerces parsing errors
// ============================================================================

public void warning(SAXParseException saxpe) throws SAXException
  {
  // The cast picks the inherited Throwable overload, so this method does not call itself.
  warning((Throwable) saxpe);
  }

public void error(SAXParseException saxpe) throws SAXException
  {
  error((Throwable) saxpe);
  }

public void fatalError(SAXParseException saxpe) throws SAXException
  {
  fatalError((Throwable) saxpe);
  }

   /**
    * Not synchronized.
    */
public static void main(String[] args)
  {
  try{
    XercesLoader fileLoader = new XercesLoader();

    // Exactly one argument, the file path, is accepted; anything else exits with status -1.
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
    int numWarnings = (warningMessages != null) ? warningMessages.length : 0;
    if (numWarnings > 0) {
      System.out.println("There were warnings loading the file:");
      }
    for (int w = 0; w < numWarnings; ++w) {
      System.out.println("  " + (w + 1) + ". " + warningMessages[w]);
      }

    // A null document means errors were recorded, so the error messages are listed, numbered from
    // 1.
    if (doc == null) {
      System.out.println("There were errors loading the file:");

      String[] errorMessages = fileLoader.getErrorMessages();
      int numErrors = (errorMessages != null) ? errorMessages.length : 0;
      for (int e = 0; e < numErrors; ++e) {
        System.out.println("  " + (e + 1) + ". " + errorMessages[e]);
        }
      }
    else {
      System.out.println("Loaded document!");
      System.out.println("================");
      System.out.println(doc.format());
      System.out.println("================");

      System.out.println("Node listing!");
      System.out.println("================");
      System.out.println(doc.list());
      System.out.println("================");
      }
    }

  catch(Throwable t)
    {
    System.out.println("UNCAUGHT EXCEPTION:\n==========");
    System.out.println(Strings.stackTraceOf(t));
    System.exit(-1);
    }
  }

}
