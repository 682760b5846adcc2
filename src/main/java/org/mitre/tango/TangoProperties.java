package org.mitre.tango;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.mitre.util.Colors;
import org.mitre.util.Strings;

/**
 * Static store of Tango settings, filled from system properties, resource bundles, files and
 * setters.
 */
public class TangoProperties {

// --------------------------------------------------------------------------
// Properties (defaults included)
// --------------------------------------------------------------------------

  public static final TangoProperties INSTANCE = new TangoProperties();

  private static Properties tangoProperties = null;
  static {
    // System properties become the defaults table, which Properties.getProperty(String), used
    // below, consults for keys not added to this table.
    tangoProperties = new Properties (System.getProperties());
    System.out.println ("Loaded properties from system.");
  }

  public static TangoProperties getInstance () { return INSTANCE; }

  /**
   * Names rejected by Strings.isEmpty are never reported as set.
   */
  public static boolean isPropertySet (String property) {
    if (Strings.isEmpty(property))
      return false;
    return tangoProperties.getProperty (property) != null;
  }

  public static String getProperty (String property) {
    if (!TangoProperties.isPropertySet (property))
      return null;
    // Only String values are returned, so only String values may be stored under these keys.
    return tangoProperties.getProperty (property);
  }

  public static void setProperty (String property, String value) {
    if (Strings.isEmpty(property)) return;
    // Hashtable refuses null values, so a null value removes the key instead of storing it.
    if (value == null)
      tangoProperties.remove (property);
    else
      tangoProperties.put (property, value);
  }

  public static boolean loadResource (String resource) {
    if (Strings.isEmpty(resource))
      return false;

    ResourceBundle resources = null;
    try {
      // Bundle keys go through setProperty and overwrite existing values; if reading fails midway,
      // keys already copied stay set and false is returned.
      resources = ResourceBundle.getBundle (resource);
      Enumeration properties = resources.getKeys();
      while (properties.hasMoreElements()) {
        String property = (String) properties.nextElement();
        String value = resources.getString (property);
        TangoProperties.setProperty (property, value);
      }
    } catch (MissingResourceException mre) {
      System.out.println ("Missing resources [" + resource + "].");
      return false;
    } catch (Throwable t) {
      System.out.println ("Error reading properties [" + resource + "].");
      return false;
    }

    System.out.println ("Loaded properties from [" + resource + "].");
    return true;
  }

  public static boolean loadFile (String fileName) {
    try {
      Properties fileProperties = new Properties();
      FileInputStream fis = new FileInputStream (fileName);
      try { fileProperties.load (fis); } finally { fis.close(); }
      Enumeration filePropertyNames = fileProperties.propertyNames();
      while (filePropertyNames.hasMoreElements()) {
        String property = (String) filePropertyNames.nextElement();
        String value = (String) fileProperties.get (property);
        // Writes straight into the table, bypassing the empty-name check in setProperty.
        TangoProperties.tangoProperties.put (property, value);
      }
    } catch (FileNotFoundException fnfe) {
      System.out.println ("Could not find file [" + fileName + "].");
      return false;

    } catch (IOException ioe) {
      System.out.println ("Could not load file [" + fileName + "].");
      return false;

    } catch (Throwable t) {
      System.out.println ("Error loading file [" + fileName + "].");
      return false;
    }

    System.out.println ("Loaded properties from [" + fileName + "].");
    return true;
  }

// --------------------------------------------------------------------------
// Special user properties
// --------------------------------------------------------------------------

  public static final String COLOR_PROP = ".color";

  /**
   * Provides the display color for the node type as indicated by the
   * user/system properties set for this type.
   * <P>
   * The system property [< nodeType >.color ] specifies the preferred
   * display color for the specified node type.
   *
   * @param nodeType the type of node (e.g., TangoAttributes.EVENT)
   * @return the preferred color, if set, otherwise the default for
   *       this node type, or the default color if the node type is unknown
   */
  public static Color getNodeColor (String nodeType) {
    // The type is trimmed and upper-cased to match TangoAttributes names, then lowered again to
    // form the property key.
    nodeType = Strings.upperOf (Strings.trim (nodeType));

    if (Strings.isEmpty (nodeType))
      nodeType = TangoAttributes.DEFAULT;

    // Each test can replace the default; the last matching name wins.
    Color defaultColor = TangoAttributes.DEFAULT_COLOR;
    if (TangoAttributes.HILITED.equals (nodeType))
      defaultColor = TangoAttributes.HILITED_COLOR;
    if (TangoAttributes.EVENT.equals (nodeType))
      defaultColor = TangoAttributes.EVENT_COLOR;
    if (TangoAttributes.SIGNAL.equals (nodeType))
      defaultColor = TangoAttributes.SIGNAL_COLOR;
    if (TangoAttributes.DOCTIMEX.equals (nodeType))
      defaultColor = TangoAttributes.DOCTIMEX_COLOR;
    if (TangoAttributes.TIMEX.equals (nodeType))
      defaultColor = TangoAttributes.TIMEX_COLOR;

    String colorProp = Strings.lowerOf (nodeType + TangoProperties.COLOR_PROP);
    String colorName = TangoProperties.getProperty (colorProp);
    // An unset property gives a null name, which is passed on together with the type's default
    // color.
    return Colors.colorOf (colorName, defaultColor);
  }

  /**
   * Sets the system property that indicates the preferred display color
   * for the specified node type.
   *
   * @see #getNodeColor
   */
  public static void setNodeColor (String nodeType, Color c) {
    nodeType = Strings.upperOf (Strings.trim (nodeType));
    // A blank type or null color leaves the properties unchanged.
    if (Strings.isEmpty (nodeType) || (c == null))
      return;

    String colorProp = Strings.lowerOf (nodeType + COLOR_PROP);
    TangoProperties.setProperty (colorProp, colorToString (c));
  }

  /**
   * Provides a color representation in the form "r,g,b".
   */
  private static String colorToString (Color c) {
    // Color(255, 128, 0) gives "255,128,0".
    return ("" + c.getRed() + "," + c.getGreen() + "," + c.getBlue());
  }

  /**
   * Provides the label character symbol for the specified auxiliary
   * attribute as indicted byt the user/system properties set for this
   * attribute.
   * <P>
   * The system property [< triggerAttribute >.symbol ] specifies the
   * preferred label symbol for the specified trigger attribute.
   *
   * @param triggerAttribute the attribute that triggers the symbol
   * @return the preferred label symbol, if set, otherwise the default
   *         for this attribute, or the empty string if the attribute
   *         type is unknown
   */
  public static String getLabelSymbol (String triggerAttribute) {
    triggerAttribute = Strings.upperOf (Strings.trim (triggerAttribute));

    String defaultString = "";
    if (Strings.isEmpty (triggerAttribute))
      defaultString = "";

    if (TangoAttributes.NEGATION.equalsIgnoreCase (triggerAttribute))
      defaultString = "~ ";
    if (TangoAttributes.MODAL.equalsIgnoreCase (triggerAttribute))
      defaultString = "# ";

    // Only an unset property falls back to the default; a property set to an empty string yields
    // no symbol.
    String symbolProp = Strings.lowerOf (triggerAttribute + TangoProperties.SYMBOL_PROP);
    String symbol = TangoProperties.getProperty (symbolProp);
    if (symbol == null)
      symbol = defaultString;
    return symbol;
  }

  /**
   * A compile-time constant, so getLabelSymbol can use it even though it is declared further down.
   */
  public static final String SYMBOL_PROP = ".symbol";

// --------------------------------------------------------------------------
// Initializers
// --------------------------------------------------------------------------

  private TangoProperties () {}

} // TangoProperties
