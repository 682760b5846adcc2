package org.mitre.tango.sgml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.mitre.util.StringBuffers;
import org.mitre.util.Strings;

/** A base class implementation of a DocNode to represent doucments.  Document
  * nodes may have any number of children. */
public class TangoDocument extends DocNode
  implements Serializable
  {
  /** The namespace independent name for document nodes. */
  public static final String NAME = "_:DOC:_";

  /** The NodeSpacing indents and spaces among siblings for all of the elements in
    * the document structure. Initially the document has no spacing
    * (<CODE>null</CODE>), in which case NodeSpacing.NO_SPACING is used when
    * formatting. <B>All Node objects in the document must have an entry
    * in this map even if they were created by some alternative means
    * than the methods of this document node.</B> If two nodes in the document use
    * the same NodeSpacing, the spacing only need be changed once to reflect this
    * change.  */
  private HashMap spacing = null;

  /** Creates an empty document.  */
  public TangoDocument()
    {
    // The document has no parent. It registers itself with a null spacing so that the containsKey
    // checks accept it, and format treats null as NO_SPACING.
    super(NAME, null);
    spacing = new HashMap();
    spacing.put(this, null); }

  /** Gets the NodeSpacing associated with the specified node.
    * @return  The NodeSpacing
    * @exception  DocumentException if the node is not in the document.
    * @see  #setSpacing(DocNode, NodeSpacing)
    * @see  #setSpacing(DocNode, NodeSpacing, boolean)
    * @see  #setSpacing(NodeSpacing)
    * @see  #setSpacing(NodeSpacing, boolean) */
  public final NodeSpacing getSpacing(DocNode node)
    {
    // containsKey is needed because a node in the document may map to null, so get alone cannot
    // tell "absent" from "no spacing".
    if (!spacing.containsKey(node))
      throw new DocumentException("Document does not contain " + node + ".");
    return (NodeSpacing) spacing.get(node); }

  /** Gets the NodeSpacing associated with document.
    * @return  The NodeSpacing
    * @see  #setSpacing(DocNode, NodeSpacing)
    * @see  #setSpacing(DocNode, NodeSpacing, boolean)
    * @see  #setSpacing(NodeSpacing)
    * @see  #setSpacing(NodeSpacing, boolean) */
  public final NodeSpacing getSpacing()
    { return getSpacing(this); }

  /** Associates the specified NodeSpacing with the specified node.
    * @param  node    A node in the document.
    * @param  nodeSpacing  The spacing to associate with the node.
    * @param  applyToChildren  If <CODE>true</CODE>, then the children of the
    *                 specified node are also set.
    * @exception  DocumentException if the node is not a node in the document.
    * @see  #getSpacing()
    * @see  #getSpacing(DocNode)
    * @see  #setSpacing(DocNode, NodeSpacing)
    * @see  #setSpacing(NodeSpacing)
    * @see  #setSpacing(NodeSpacing, boolean)   */
  public final void setSpacing(DocNode node, NodeSpacing nodeSpacing, boolean applyToChildren)
    {
    if (!spacing.containsKey(node))
      throw new DocumentException("Document does not contain " + node + ".");
    // The same NodeSpacing object is shared by reference among every node it is given to.
    spacing.put(node, nodeSpacing);

    /* Apply the spacing to the child nodes as necessary. */
    if (applyToChildren)
      {
      // Each child must already be registered. An unregistered descendant throws partway through,
      // after earlier nodes have already been updated.
      ArrayList nodeChildren = node.getChildren();
      int numChildren = (nodeChildren != null) ? nodeChildren.size() : 0;
      for (int c = 0; c < numChildren; c++)
        setSpacing((DocNode) nodeChildren.get(c), nodeSpacing, true); } }

  /** Associates the specified NodeSpacing with the specified node and all of its
    * children.
    * @param  node    A node in the document.
    * @param  nodeSpacing  The spacing to associate with the node.
    * @exception  DocumentException if the node is not a node in the document.
    * @see  #getSpacing(DocNode)
    * @see  #getSpacing()
    * @see  #setSpacing(NodeSpacing, boolean)
    * @see  #setSpacing(NodeSpacing)
    * @see  #setSpacing(DocNode, NodeSpacing, boolean)        */
  public final void setSpacing(DocNode node, NodeSpacing nodeSpacing)
    { setSpacing(node, nodeSpacing, true); }

  /** Associates the specified NodeSpacing with this document and optionally all
    * of its children.
    * @param  nodeSpacing  The spacing to associate with the document.
    * @param  applyToChildren  If <CODE>true</CODE>, then the children of the
    *                 document are also set.
    * @see  #getSpacing()
    * @see  #getSpacing(DocNode)
    * @see  #setSpacing(DocNode, NodeSpacing)
    * @see  #setSpacing(NodeSpacing)
    * @see  #setSpacing(DocNode, NodeSpacing, boolean)   */
  public final void setSpacing(NodeSpacing nodeSpacing, boolean applyToChildren)
    { setSpacing(this, nodeSpacing, applyToChildren); }

  /** Associates the specified NodeSpacing with all document nodes.
    * @param  nodeSpacing  The spacing to associate with the document.
    * @see  #getSpacing()
    * @see  #getSpacing(DocNode)
    * @see  #setSpacing(DocNode, NodeSpacing)
    * @see  #setSpacing(NodeSpacing, boolean)
    * @see  #setSpacing(DocNode, NodeSpacing, boolean)           */
  public final void setSpacing(NodeSpacing nodeSpacing)
    { setSpacing(this, nodeSpacing, true); }

  /** Recursively search for the specified name. */
  protected final void searchNode(ArrayList list, DocNode node, String name)
    {
    // Nodes attached to the tree without addNode or addNodeToSpacing make the search throw here.
    if (!spacing.containsKey(node))
      throw new DocumentException("Document does not contain " + node + ".");
    // "*" matches every node. A node is tested before its children, so results come out in
    // document order, parents before descendants.
    if ("*".equals(name) || (Strings.compare(name, node.getName(), false, false, false) == 0))
      list.add(node);
    ArrayList nodeChildren = node.getChildren();
    int numChildren = (nodeChildren != null) ? nodeChildren.size() : 0;
    for (int c = 0; c < numChildren; c++)
      searchNode(list, (DocNode) nodeChildren.get(c), name); }

  /** Finds all of the nodes with the specified name.  Returns all of the
    * sub-nodes if the name is an asterisk. */
  protected final ArrayList getAllNodes(String name)
    {
    // The search starts at the document's children, so the document itself is never a match.
    ArrayList allNodes = new ArrayList();
    ArrayList docChildren = getChildren();
    int numChildren = (docChildren != null) ? docChildren.size() : 0;
    for (int c = 0; c < numChildren; c++)
      searchNode(allNodes, (DocNode) docChildren.get(c), name);
    return allNodes; }

  /** Splits a node path into its individual elements. */
  protected final ArrayList splitPath(String path)
    {
    // Trimming first makes the checks below apply to " a/b " the same way as to "a/b".
    path = Strings.trim(path);

    /* Look for double separators and empty final elements. */
    int multiSep = path.indexOf("//");
    // The test is > 0 rather than >= 0 so that a leading "//" (index 0), which requests a
    // whole-document search, is allowed. Example: "a//b" reports position 2.
    if (multiSep > 0)
      throw new NameException("Empty path element.", path, multiSep + 1, '/');
    // A path of just "/" is rejected here, before the empty-path check.
    if (path.endsWith("/"))
      throw new NameException("Empty path element.", path, path.length() - 1, '/');

    /* Extract the path elements and check the element name if it is not the
      * wildcard (*). */
    ArrayList pathElements = new ArrayList();
    // The tokenizer drops empty tokens, so the leading "/" or "//" produces no element.
    // "/html/head" splits into [html, head].
    StringTokenizer pathTokens = new StringTokenizer(path, "/", false);
    while (pathTokens.hasMoreTokens())
      {
      String pathElement = pathTokens.nextToken();
      // The wildcard is the only element allowed to bypass name checking.
      if (!"*".equals(pathElement))
        DocNode.checkName(pathElement);
      pathElements.add(pathElement); }

    /* There must be path elements. */
    if (pathElements.size() <= 0)
      throw new NameException("Empty node path.", path, 0, ' ');
    return pathElements; }

  /** Returns an ArrayList of all of the nodes at the specified path, starting
    * from the specified root.
    * @param   root   The root node of the search.
    * @param   path   A forward slash (/) separated list of node names such as
    *                 "html/head/title".  Leading and tailing white spaces are
    *                 ignored.  If the first character in the path is a forward
    *                 slash, this denotes an absolute path and the root is ignored.
    *                 If the first two characters in the path are forward slash's,
    *                 this denotes a partial-relative path in which all of the nodes
    *                 in the document are searched for the specified name.  The
    *                 asterisk can be used as a way to get all of the nodes at
    *                 particular level.
    * @return  The array (possibly empty) of all nodes found for the specified path.
    * @exception  DocumentException if the root node is not in the document.
    * @exception  NameException if the last path element has a tailing slash, or
    *      there are repeated slashes after the start of the path, or the path is empty. */
  public ArrayList getNodes(DocNode root, String path)
    {
    // The root is checked even for absolute paths, where it is then ignored.
    if (!spacing.containsKey(root))
      throw new DocumentException("Document does not contain " + root + ".");
    // splitPath strips the leading slashes, so absolute and rootPlus are read again from the
    // trimmed raw path below.
    ArrayList pathElements = splitPath(path);
    int numPathElements = pathElements.size();

    /* Check for root and partial-root references. */
    path = Strings.trim(path);
    boolean absolute = path.startsWith("/");
    // A "//" path also starts with "/", so rootPlus implies absolute. Only the first element then
    // searches the whole document.
    boolean rootPlus = path.startsWith("//");

    /* Run through all of the path elements. */
    ArrayList matches = new ArrayList();
    ArrayList searching = new ArrayList();
    // The cast gives the conditional expression a single DocNode type.
    searching.add(absolute ? (DocNode) this : root);
    for (int pe = 0; pe < numPathElements; pe++)
      {
      String pathElement = (String) pathElements.get(pe);

      /* Search for matches of the current path element in the nodes being searched. */
      if ((pe <= 0) && rootPlus)
        matches.addAll(getAllNodes(pathElement));
      else
        {
        int numSearching = searching.size();
        // If the previous step matched nothing, the result is the empty list and deeper elements
        // are not checked.
        if (numSearching == 0)
          return matches;
        for (int s = 0; s < numSearching; s++)
          {
          // Only direct children are matched, so each path element descends exactly one level.
          DocNode searchNode = (DocNode) searching.get(s);
          if ("*".equals(pathElement))
            matches.addAll(searchNode.getChildren());
          else
            matches.addAll(searchNode.getChildren(pathElement)); } }

      /* Set up the next search if there is one. */
      if (pe < (numPathElements - 1))
        {
        // This step's matches become the next step's search set. After the last element, matches
        // is the result. Example: "html/head/title" goes document -> html -> head -> title.
        searching = matches;
        matches = new ArrayList(); } }

    /* Done */
    return matches; }

  /** Returns an ArrayList of all of the nodes at the specified path, starting
    * from the document.
    * @param   path   A forward slash (/) separated list of node names such as
    *                 "html/head/title".  Leading and tailing white spaces are
    *                 ignored.  If the first two characters in the path are forward
    *                 slash's, this denotes a partial-relative path in which all of
    *                 the nodes in the document are searched for the specified name.
    *                 The asterisk can be used as a way to get all of the nodes at
    *                 particular level.
    * @return   The array (possibly empty) of all nodes found for the specified path.
    * @exception  NameException if the last path element has a tailing slash, or
    *      there are repeated slashes after the start of the path, or the path is empty. */
  public final ArrayList getNodes(String path)
    { return getNodes(this, path); }

  /** Returns the node of the specified (zero-based) occurrence among the nodes
    * found at the specified path.
    * @param   root   The root node of the search.
    * @param   path   A forward slash (/) separated list of node names such as
    *                 "html/head/title".  If the first character in the path is a forward
    *                 slash, this denotes an absolute path and the root is ignored.
    * @param   occurrence The index of the node among the matches.
    * @exception  DocumentException if the root node is not in the document.
    * @exception  IndexOutOfBoundsException if the occurrence is not a valid occurrence. */
  public final DocNode getNode(DocNode root, String path, int occurrence)
    { return (DocNode) getNodes(root, path).get(occurrence); }

  /** Returns the node of the specified (zero-based) occurrence among the nodes
    * found at the specified path, starting from the document.
    * @param   path   A forward slash (/) separated list of node names such as
    *                 "html/head/title".  Leading and tailing white spaces are
    *                 ignored.
    * @param   occurrence The index of the node among the matches.
    * @exception  IndexOutOfBoundsException if the occurrence is not a valid occurrence. */
  public final DocNode getNode(String path, int occurrence)
    { return getNode(this, path, occurrence); }

  /** Adds a child to the document and assigns to the same spacing as its reference
    * node.
    * @param   root   The parent of the newly added child node or <CODE>null</CODE>
    *                 to refer to the document itself.
    * @param   node   The node to add.
    * @exception  DocumentException if the root is not in the document, the node
    *             is <CODE>null</CODE>, or the root may not have children. */
  public final void addNode(DocNode root, DocNode node)
    {
    /* Perform error checks. */
    if (root == null)
      root = this;
    // A null root has already been mapped to the document, so this check covers the explicit
    // roots.
    if (!spacing.containsKey(root))
      throw new DocumentException("Document does not contain " + root + ".");
    if (node == null)
      throw new DocumentException("Attempt to add null node.");
    if (root instanceof DocComment)
      throw new DocumentException("Remark nodes may not have children.");
    if (root instanceof DocText)
      throw new DocumentException("Text nodes may not have children.");
    // Only normal tags may have children. Informational tags never write a close tag.
    if (root instanceof DocTag)
      {
      String type = ((DocTag) root).getType();
      if (!DocTag.NORMAL.equals(type))
        throw new DocumentException(type + " may not have children."); }

    /* Add the node and associated the reference node's formatting. */
    root.addChild(node);
    // The node takes its parent's current NodeSpacing object. Only the node itself is registered,
    // not any children it already carries.
    spacing.put(node, spacing.get(root)); }

  /** Adds the formatting of the root to the specified node, but does not add the
    * node to the document.
    * @param   root   The parent of the newly added child node or <CODE>null</CODE>
    *                 to refer to the document itself.
    * @param   node   The node to add.
    * @exception  DocumentException if the root is not in the document, the node
    *             is <CODE>null</CODE>, or the root may not have children. */
  public final void addNodeToSpacing(DocNode root, DocNode node)
    {
    /* Perform error checks. */
    if (root == null)
      root = this;
    // This performs the same checks as addNode but leaves attachment to the caller. Use it for
    // nodes placed under root by some other means so that lookups and format accept them.
    if (!spacing.containsKey(root))
      throw new DocumentException("Document does not contain " + root + ".");
    if (node == null)
      throw new DocumentException("Attempt to add null node.");
    if (root instanceof DocComment)
      throw new DocumentException("Remark nodes may not have children.");
    if (root instanceof DocText)
      throw new DocumentException("Text nodes may not have children.");
    if (root instanceof DocTag)
      {
      String type = ((DocTag) root).getType();
      if (!DocTag.NORMAL.equals(type))
        throw new DocumentException(type + " may not have children."); }

    /* Associate the reference node's formatting with the node. */
    spacing.put(node, spacing.get(root)); }

  /** Creates a tag and adds it to the document.  The keys of the map are the
    * attribute names and the values of the map are the attribute values.  A
    * <CODE>null</CODE> value produces an attribute without a value.
    * @param   root   The parent of the newly added child node or <CODE>null</CODE>
    *                 to refer to the document itself.
    * @param   tagName The name of the new tag to create.
    * @param   attributes The attributes for the new tag or <CODE>null</CODE>.
    * @return  The newly added child.
    * @exception  DocumentException if the root is not in the document or
    *             name is reserved.
    * @exception  ClassCastException if the attributes are not a map of
    *             attribute names and values.
    * @see  #createTag(DocNode, String)
    * @see  #createTag(String, Map)
    * @see  #createTag(String)  */
  public final DocTag createTag(DocNode root, String tagName, Map attributes)
    {
    /* Check the name and attributes for errors. */
    boolean isReservedName = false;
    // The reserved document and text names are refused before any tag is built.
    isReservedName = isReservedName | TangoDocument.NAME.equals(tagName);
    isReservedName = isReservedName | DocText.NAME.equals(tagName);
    if (isReservedName)
      throw new DocumentException(tagName + " is a reserved name.");
    DocTag newTag = new DocTag(tagName, root);
    // The tag is added before its attributes are set. If an attribute name is rejected, the tag
    // stays in the document with the attributes set so far.
    addNode(root, newTag);
    if (attributes != null)
      {
      Iterator names = attributes.keySet().iterator();
      while (names.hasNext())
        {
        // A key or value that is not a String throws ClassCastException here.
        String attribute = (String) names.next();
        String value = (String) attributes.get(attribute);
        newTag.setAttribute(attribute, value); } }
    return newTag; }

  /** Creates a tag and adds it to the document.
    * @param   root   The parent of the newly added child node or <CODE>null</CODE>
    *                 to refer to the document itself.
    * @param   tagName The name of the new tag to create.
    * @return  The newly added child.
    * @exception  DocumentException if the root is not in the document or
    *             name is reserved.
    * @see  #createTag(DocNode, String, Map)
    * @see  #createTag(String, Map)
    * @see  #createTag(String)  */
  public final DocTag createTag(DocNode root, String tagName)
    { return createTag(root, tagName, null); }

  /** Creates a tag and adds it as a child of the document. The keys of the map
    * are the attribute names and the values of the map are the attribute values.
    * A <CODE>null</CODE> value produces an attribute without a value.
    * @param   tagName The name of the new tag to create.  May contain a namespace
    *                  prefix.
    * @param   attributes The attributes for the new tag or <CODE>null</CODE>.
    * @return  The newly added child to the document.
    * @exception  DocumentException if the name is reserved.
    * @exception  ClassCastException if the attributes are not a map of
    *             attribute names and values.
    * @see  #createTag(DocNode, String, Map)
    * @see  #createTag(DocNode, String)
    * @see  #createTag(String)  */
  public final DocTag createTag(String tagName, Map attributes)
    { return createTag(this, tagName, attributes); }

  /** Creates a tag and adds it as a child of the document.
    * @param   tagName The name of the new tag to create.  May contain a namespace
    *                  prefix.
    * @return The newly added child
    * @exception  DocumentException if the name is reserved.
    * @see  #createTag(DocNode, String, Map)
    * @see  #createTag(DocNode, String)
    * @see  #createTag(String, Map)  */
  public final DocTag createTag(String tagName)
    { return createTag(this, tagName, null); }

  /** Creates a text node and adds it as a child of the specified node in
    * the document.
    * @param   root   The parent of the newly added child node or <CODE>null</CODE>
    *                 to refer to the document itself.
    * @param   text   The text to create.
    * @return  The newly added child to the document.
    * @exception  DocumentException if the root is not in the document.  */
  public DocText createText(DocNode root, String text)
    {
    /* Generate a new Text node and add it to the specified root. */
    DocText newText = new DocText(text, root);
    // A null root is passed to the constructor as is, but addNode attaches the node to the
    // document.
    addNode(root, newText);
    return newText; }

  /** Creates a text node and adds it as a child of the document.
    * @param   text   The text to create.
    * @return  The newly added child to the document.  */
  public final DocText createText(String text)
    { return createText(this, text); }

  /** Creates a comment node and adds it as a child of the specified node in
    * the document.
    * @param   root   The parent of the newly added child node or <CODE>null</CODE>
    *                 to refer to the document itself.
    * @param   text   The text of comments.
    * @return  The newly added child.
    * @exception  DocumentException if the root is not in the document.  */
  public DocComment createComment(DocNode root, String text)
    {
    /* Generate a new Comment node and add it to the specified root. */
    DocComment newComment = new DocComment(text, root);
    // A null root attaches the comment to the document, as in createText.
    addNode(root, newComment);
    return newComment; }

  /** Creates a comment node and adds it as a child of the document.
    * @param   text   The text of comments.
    * @return  The newly added child to the document.  */
  public final DocComment createComment(String text)
    { return createComment(this, text); }

  /** Creates a declaration node and adds it as a child of the seciefied node in
    * the document.
    * @param   root   The parent of the newly added child node or <CODE>null</CODE>
    *                 to refer to the document itself.
    * @param   text   The text of the delcaration to add.
    * @return  The newly added child.
    * @exception  DocumentException if the root is not in the document.  */
  public DocDeclaration createDeclaration(DocNode root, String text)
    {
    /* Generate a new Declaration node and add it to the specified root. */
    DocDeclaration newDeclaration = new DocDeclaration(text, root);
    // A null root attaches the declaration to the document, as in createText.
    addNode(root, newDeclaration);
    return newDeclaration; }

  /** Creates a declaration node and adds it as a child of the document.
    * @param   text   The text of the declaration.
    * @return  The newly added child to the document.  */
  public final DocDeclaration createDeclaration(String text)
    { return createDeclaration(this, text); }

  /** Removes the specified node from its parent and drops its spacing.
    * Does nothing if the node is <CODE>null</CODE>.
    * @param   node   The node to remove. */
  public final void removeDocNode(DocNode node)
    {
    /* Remove this node's formatting information. */
    if (node == null) return;
    // Only this node's entry is dropped, and descendants keep their entries. Removing a node that
    // is not in the map does nothing.
    spacing.remove(node);

    /* Remove the node from the document. */
    if (node.getParent() != null)
      node.getParent().removeChild(node); }

  /** A Tango Document does not introduce any open text. It simply returns the
    * empty string.
    * @inheritDoc */
  public String openNode()
    { return ""; }

  /** A Tango Document does not introduce any text after its children.  It
    * simply returns the empty string.
    * @inheritDoc */
  public String closeNode()
    { return ""; }

  /** Returns a formatted copy of the portion of the document under the specified
    * sub-tree root.
    * If white space is desired in the output file but not in the tree itself, use
    * a NodeSpacing of 0 and include the spaces/tabs/newlines as output in open and
    * close text.
    * @param   node   The node under which the formated document is generated.
    * @exception  DocumentException if the specified node is not in the document.   */
  public String format(DocNode node)
    {
    // Formatting a node that is not in the document throws.
    if (!spacing.containsKey(node))
      throw new DocumentException("Document does not contain " + node + ".");
    StringBuffer fsb = new StringBuffer();

    /* Obtain information on the specified node.  Rember that when no spacing is
      * known, NO_SPACING should be used. */
    NodeSpacing nodeSpacing = (NodeSpacing) spacing.get(node);
    // An entry that exists but is null formats as NO_SPACING: no spaces and no line feeds.
    nodeSpacing = (nodeSpacing != null) ? nodeSpacing : NodeSpacing.NO_SPACING;
    int numSpaces = nodeSpacing.getSpacing();
    boolean feedsChild = nodeSpacing.getFeedsChild();
    boolean feedsClose = nodeSpacing.getFeedsClose();

    /* The children of the document itself are not indented. */
    if (node == this)
      nodeSpacing = new NodeSpacing(0, numSpaces, feedsChild, feedsClose);

    /* Obtain any tag-specific open and (possibly null) close text. */
    String openNode = node.openNode();
    // closeNode may be empty. For example, a childless normal tag has already closed itself in
    // openNode.
    String closeNode = node.closeNode();
    boolean hasOpenNode = Strings.length(openNode) > 0;

    /* Obtain each child of the node. */
    boolean childAdded = false;
    ArrayList nodeChildren = node.getChildren();
    int numChildren = (nodeChildren != null) ? nodeChildren.size() : 0;
    for (int c = 0; c < numChildren; c++)
      {
      /* Obtain the next child.  If the child has no output, it can be ignored. */
      DocNode child = (DocNode) nodeChildren.get(c);
      // Children format recursively with their own spacing. A child with empty output is skipped
      // and gets no separator.
      String childString = format(child);
      if (Strings.length(childString) > 0)
        {
        /* Separate the child from the preceding output with spaces, or with a
          * line feed if children are fed. */
        if (!feedsChild)
          {
          // Separators go only between pieces of output, so a first child with no open text before
          // it gets no leading spaces. Example with TIGHT (spacing 1): "<p>" and a child "hi" give
          // "<p> hi </p>". With NO_SPACING they give "<p>hi</p>".
          int childSpaces = (hasOpenNode | childAdded) ? numSpaces : 0;
          for (int s = 0; s < childSpaces; s++)
            fsb.append(' '); }
        else if (hasOpenNode || childAdded)
          fsb.append('\n');

        /* Output the child tree. */
        fsb.append(childString);
        // Set only after real output, so later children and the close text know something precedes
        // them.
        childAdded = true; } }

    /* Indent the fed children. */
    if (feedsChild && childAdded)
      StringBuffers.indent(fsb, nodeSpacing.getIndent());

    /* Add the open text if there is any. */
    if (hasOpenNode)
      fsb.insert(0, openNode);

    /* Add any close text.  Again, if there is no text, then the close is
      * not output. */
    if (Strings.length(closeNode) > 0)
      {
      /* Add close feed as necessary to the close text.  Note that if no open node
        * text and no children are present, any close node text should be placed
        * immediately after the start of the line. */
      if (!feedsClose)
        {
        // This uses the same rule as between children: no separator when nothing precedes the
        // close text.
        int closeSpaces = (hasOpenNode | childAdded) ? numSpaces : 0;
        for (int s = 0; s < closeSpaces; s++)
          fsb.append(' '); }
      else if (hasOpenNode || childAdded)
        fsb.append('\n');
      fsb.append(closeNode); }

    /* Done */
    return fsb.toString(); }

  /** Returns a formatted copy of the document.
    * Some formatting (line feeds and spaces) are added by this method to the output
    * according to the spacing of each node. */
  public String format()
    { return format(this); }

  /** Two tango documents are only equal if they are the same. */
  public boolean equals(Object o)
    { return this == o; }
  }
