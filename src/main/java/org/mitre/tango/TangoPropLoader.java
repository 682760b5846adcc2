/*
 * Reads two properties resources from the /resource/ folder on the classpath into public static
 * fields of TangoAttributes, TangoLink, TLink, SLink, ALink, TangoEvent and TangoTag. It also
 * parses the XML Schema named by one of those resources and copies its enumeration values into
 * TLink, SLink and ALink rel-type lists, TIMEX3 arrays and BasicTagEditor arrays. loadAll runs the
 * steps in the order they depend on: the constants first, then the schema and tag settings, then
 * the TangoProperties resource or file. For each key absent from a resource, the loader prints a
 * message and leaves the field as it was. getColor turns a color string into a java.awt.Color for
 * the color keys.
 */
package org.mitre.tango;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.xerces.parsers.DOMParser;
import org.mitre.tango.gui.BasicTagEditor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Loads Tango settings and TimeML schema values from property resources. */
public class TangoPropLoader {
  
  /**
   * True once loadAll has begun; only loadAll reads or writes it, and as a static synchronized
   * method loadAll holds the class lock, so two threads cannot both start the load.
   */
  private static boolean loaded = false;

  /** Loads the constants, the link lists, the statics with the schema and the Tango
   *  resources, as every program does at start; later calls do nothing.
   */
  public static synchronized void loadAll() {
    if (loaded) return;
    // The flag is set before any step runs, so if a step fails, later calls still return at once
    // and the load is not retried.
    loaded = true;
    // Runs first because loadProperties compares schema element names with TangoAttributes.EVENT,
    // RLINK, TIMEX, SLINK and ALINK, and the fallback file below is built from RESOURCE_DIR, all
    // of which this call fills in.
    loadTangoConstants("Constants.properties");
    // These run before Statics.properties is read, so the rel types that the schema pass appends
    // to TLink.REL_TYPES and ALink.REL_TYPES come after whatever these calls place there.
    TLink.populateStaticLists();
    ALink.populateStaticLists();
    loadProperties("Statics.properties");
    // loadResource reports success as a boolean, and loadFile is tried with RESOURCE_FILE only
    // when it returns false; both names come from loadTangoConstants, so a key missing there
    // leaves them at their earlier values.
    if (!TangoProperties.loadResource(TangoAttributes.RESOURCE_PROP))
      TangoProperties.loadFile(TangoAttributes.RESOURCE_FILE);
  }

  /** Loads TANGO constants from a properties resource.
   *  @param resource The name of the properties resource under /resource/.
   */
  public static boolean loadTangoConstants(String resource) {
    // Every key below follows one pattern: a missing key prints a message, leaves its field
    // unchanged and the method moves on, so a partial resource still applies what it has.
    try {
      // getResourceAsStream returns null when no such resource exists; p.load(null) then throws a
      // NullPointerException, which the Throwable handler reports as an error and turns into
      // false.
      InputStream in = TangoPropLoader.class.getResourceAsStream("/resource/" +resource);
      Properties p = new Properties();
      // Properties.load reads key=value lines as ISO 8859-1 text and drops leading white space
      // from each value but keeps trailing white space, which is then stored as is.
      p.load(in);
      in.close();
      
      String parm = "admin.dir";
      String value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.ADMIN_DIR = new File(value);
      }

      parm= "log.dir";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        // LOG_DIR must be set before tango.log, debug.log, error.log and trace.log are read, since
        // each of those names is resolved against it.
        TangoAttributes.LOG_DIR = new File(value);
      } 

      parm= "resource.dir";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        // RESOURCE_DIR is read ahead of resource.file, which is joined to it further down.
        TangoAttributes.RESOURCE_DIR = new File(value);
      } 

      parm= "resource.prop";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.RESOURCE_PROP = value;
      } 

      parm= "resource.file";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        // new File(parent, child) joins the two with the platform separator, so resource.dir res
        // and resource.file tango.properties give res/tango.properties on Unix; if RESOURCE_DIR is
        // still null the child name is used alone.
        TangoAttributes.RESOURCE_FILE = new File(TangoAttributes.RESOURCE_DIR, value).toString();
      } 

      parm= "default.layout.pattern";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.DEFAULT_LAYOUT_PATTERN = value;
      } 

      parm= "tbox.color";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        // getColor does not throw, so an unreadable value sets the color to black instead of
        // keeping the previous one; the missing-parameter message appears only when the key is
        // absent.
        TangoAttributes.TBOX_COLOR = TangoPropLoader.getColor(value);
      }
     
      parm="debug";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        // Only the exact lowercase text true turns this on; True, yes or 1 all give false.
        TangoAttributes.DEBUG = value.equals("true");
      }

      parm="echo.log";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        // Uses the same exact, case-sensitive test as debug.
        TangoAttributes.ECHO_LOG = value.equals("true");
      }

      parm="tango.log";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        // If LOG_DIR is still null, the log name alone is used and is resolved against the working
        // directory.
        TangoAttributes.TANGO_LOG = new File(TangoAttributes.LOG_DIR, value);
      }

      parm="debug.log";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.DEBUG_LOG = new File(TangoAttributes.LOG_DIR, value);
      }

      parm="error.log";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.ERROR_LOG = new File(TangoAttributes.LOG_DIR, value);
      }

      parm="trace.log";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TRACE_LOG = new File(TangoAttributes.LOG_DIR, value);
      }

      parm = "default";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.DEFAULT = value;
      }

      parm = "hilited";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.HILITED = value;
      }

      parm = "event";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        // The EVENT, RLINK, TIMEX, SLINK and ALINK names set in this run are the element names
        // that loadSchemaProperties looks for in the schema.
        TangoAttributes.EVENT = value;
      }

      parm = "signal";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.SIGNAL = value;
      }

      parm = "doctimex";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.DOCTIMEX = value;
      }
      
      parm = "negation";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.NEGATION = value;
      }

      parm = "modal";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.MODAL = value;
      }
            
      parm = "timex";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TIMEX = value;
      }

      parm = "rlink";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.RLINK = value;
      }

      parm = "slink";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.SLINK = value;
      }

      parm = "alink";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.ALINK = value;
      }

      parm = "event.id";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.EVENT_ID = value;
      }
      
      parm = "signal.id";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.SIGNAL_ID = value;
      }
      parm = "timex.id";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TIMEX_ID = value;
      }

      parm = "rlink.id";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.RLINK_ID = value;
      }

      parm = "timex.iso";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TIMEX_ISO = value;
      }

      parm = "timex.date";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TIMEX_DATE = value;
      }
      
      parm = "timex.time";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TIMEX_TIME = value;
      }
      
      parm = "link";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.LINK = value;
      }

      parm="link.id";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.LINK_ID = value;
      }

      parm="origin";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.ORIGIN = value;
      }

      parm= "default.color";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        // Each color value goes through getColor, so a hex triple such as 0,80,FF (0, 128, 255) or
        // the name of a Color field such as red is accepted.
        TangoAttributes.DEFAULT_COLOR = getColor(value);
      }
      
      
      parm= "hilited.color";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.HILITED_COLOR = getColor(value);
      }

      parm= "event.color";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.EVENT_COLOR = getColor(value);
      }
      
      parm= "signal.color";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.SIGNAL_COLOR = getColor(value);
      }
      
      parm= "timex.color";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TIMEX_COLOR = getColor(value);
      }

      parm= "doctimex.color";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.DOCTIMEX_COLOR = getColor(value);
      }
      
      parm = "tango.info";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TANGO_INFO = value;
      }

      parm = "select.tool";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.SELECT_TOOL = value;
      }

      parm = "rlink.tool";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.RLINK_TOOL = value;
      }
      
      parm = "event.tool";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.EVENT_TOOL = value;
      }
      
      parm = "timex3.tool";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TIMEX3_TOOL = value;
      }

      parm = "slink.tool";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.SLINK_TOOL = value;
      }

      parm = "tlink.tool";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TLINK_TOOL = value;
      }

      parm = "alink.tool";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.ALINK_TOOL = value;
      }

      parm = "smartlink.tool";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.SMARTLINK_TOOL = value;
      }
      
      parm = "delete.tool";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.DELETE_TOOL = value;
      }
      
      parm = "no.symbol";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.NO_SYMBOL = value;
      }

      parm = "arrow.symbol";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.ARROW_SYMBOL = value;
      }

      parm = "circle.symbol";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.CIRCLE_SYMBOL = value;
      }

      parm = "square.symbol";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.SQUARE_SYMBOL = value;
      }

      parm = "diamond.symbol";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.DIAMOND_SYMBOL = value;
      }

      parm = "tag.del.query";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TAG_DEL_QUERY = value;
      }

      parm = "array.del.query";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.ARRAY_DEL_QUERY = value;
      }

      parm = "non.timex.rows";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        // Integer.parseInt throws NumberFormatException on text such as 3x or an empty value; the
        // Throwable handler then returns false, the row keys after it are never read, and every
        // setting above stays applied.
        TangoAttributes.NON_TIMEX_ROWS = Integer.parseInt(value);
      }

      parm = "timex.tag.row0";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TIMEX_TAG_ROW0 = Integer.parseInt(value);
      }

      parm = "timex.tag.row1";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TIMEX_TAG_ROW1 = Integer.parseInt(value);
      }

      parm = "timex.tag.row2";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadTangoConstants(): Missing parameter: " +parm);
      }
      else {
        TangoAttributes.TIMEX_TAG_ROW2 = Integer.parseInt(value);
      }
    }
    catch(FileNotFoundException fnfe) {
      // This handler must come before the IOException one because FileNotFoundException is its
      // subclass; unlike the other two it does not return, so control reaches the success message
      // and true.
      System.out.println("Could not find file ["+resource+"].");
    }
    catch(IOException ioe) {
      // An IOException can only come from load or close, before any field is assigned, so false
      // here means no setting was changed.
      System.out.println("Could not load file ["+resource+"].");
      return false;
    }
    catch(Throwable t) {
      // Catches everything else, such as a null stream or a bad number; fields assigned before the
      // failure keep their new values.
      System.out.println("Error loading file ["+resource+"].");
      return false;
    }
    
    System.out.println("Loaded properties from ["+resource+"].");
    return true;
  }
  

  /** Loads tag names, link settings and the TimeML schema values from a properties resource.
   *  @param resource The name of the properties resource under /resource/.
   */
  public static boolean loadProperties(String resource) {
    // Follows the same pattern as loadTangoConstants: each missing key is reported and skipped,
    // leaving its field as it was.
    try {
      InputStream in = TangoPropLoader.class.getResourceAsStream("/resource/" +resource);
      Properties p = new Properties();
      p.load(in);
      in.close();
      
      // The schema step runs before any other key here is read; its resource name comes from
      // timeml.schema and is looked up under /resource/ like this file.
      String parm = "timeml.schema";
      String value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        InputStream schema_is = TangoPropLoader.class.getResourceAsStream("/resource/" +value);
        // The boolean result is ignored: a schema that fails to parse prints its own stack trace,
        // and the keys below are still read.
        loadSchemaProperties(schema_is);
        // If the named schema resource is absent, schema_is is null and this close throws a
        // NullPointerException, so the method returns false through the Throwable handler without
        // reading any link, event or tag key below.
        schema_is.close();
      }

      parm = "tangolink.tag.signal.id";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TangoLink.TAG_SIGNAL_ID = value;
      }

      parm = "tangolink.tag.rel.type";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TangoLink.TAG_REL_TYPE = value;
      }

      parm = "tangolink.id.preamble";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TangoLink.ID_PREAMBLE = value;
      }

      parm = "tangolink.user.origin";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TangoLink.USER_ORIGIN = value;
      }

      parm = "tlink.tag.event.instance";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TLink.TAG_EVENT_INSTANCE = value;
      }

      parm = "tlink.tag.time.id";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TLink.TAG_TIME_ID = value;
      }

      parm = "tlink.tag.rel.to.event";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TLink.TAG_REL_TO_EVENT = value;
      }

      parm = "tlink.tag.rel.to.time";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TLink.TAG_REL_TO_TIME = value;
      }

      parm = "tlink.magnitude";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TLink.MAGNITUDE = value;
      }

      parm = "slink.tag.event.instance";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        SLink.TAG_EVENT_INSTANCE = value;
      }

      parm = "slink.tag.sub.instance";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        SLink.TAG_SUB_INSTANCE = value;
      }

      parm = "alink.tag.event.instance";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        ALink.TAG_EVENT_INSTANCE = value;
      }

      parm = "alink.tag.rel.to.event";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        ALink.TAG_REL_TO_EVENT = value;
      }

      parm = "tangoevent.event.tag.id";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TangoEvent.EVENT_TAG_ID = value;
      }

      parm = "tangoevent.signal.tag.id";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TangoEvent.SIGNAL_TAG_ID = value;
      }

      parm = "tangoevent.cardinality";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TangoEvent.CARDINALITY = value;
      }

      parm = "tangoevent.id.preamble";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TangoEvent.ID_PREAMBLE = value;
      }

      parm = "tangotag.dnd.preamble";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TangoTag.DND_PREAMBLE = value;
      }

      parm = "tangotag.pending.charge";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TangoTag.PENDING_CHANGE = value;
      }

      parm = "tangotag.selected.change";
      value = p.getProperty(parm);
      if(value==null) {
        System.out.println("TangoPropLoader::loadProperties(): Missing parameter: " +parm);
      }
      else {
        TangoTag.SELECTED_CHANGE = value;
      }
    }
    catch(FileNotFoundException fnfe) {
      // As in loadTangoConstants, this handler does not return, so control falls through to the
      // success message.
      System.out.println("Could not find file ["+resource+"].");
    }
    catch(IOException ioe) {
      System.out.println("Could not load file ["+resource+"].");
      return false;
    }
    catch(Throwable t) {
      // Fields assigned before the failure keep their values; only the keys after the failing one
      // are skipped.
      System.out.println("Error loading file ["+resource+"].");
      return false;
    }
    
    System.out.println("Loaded properties from ["+resource+"].");
    return true;
  }

  /** Parse the TimeML schema for link relationship types and attribute value spaces. */
  private static boolean loadSchemaProperties(InputStream schema_stream) {
    // Any exception, from a parse error to a missing name attribute, is caught below and ends the
    // whole pass with false, so schema elements after the failing one are not processed.
    try {
      // Parse the XML and get the response values
      DOMParser parser = new DOMParser();
      // Do not resolve external entities
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // InputSource wraps the byte stream, so the parser takes the encoding from the XML
      // declaration or byte order mark.
      parser.parse(new InputSource(schema_stream));
      Document domDoc = parser.getDocument();

      // Get values for the various relationship type elements
      NodeList elements = domDoc.getElementsByTagName("xs:element");
      // getElementsByTagName matches the qualified name over all descendants in document order, so
      // only elements written with the xs prefix are found, nested ones included; a schema using
      // another prefix such as xsd matches nothing and leaves every list and array untouched.
      for(int i=0; i< elements.getLength(); i++) {
        Element element = (Element)elements.item(i);
        // An xs:element with no name attribute, such as one that uses ref, makes getNamedItem
        // return null, and this line throws and ends the pass.
        String name = element.getAttributes().getNamedItem("name").getNodeValue();
        // Names are compared case-sensitively with the tag names from Constants.properties, and an
        // element that matches none of them is skipped.
        if(name.equals(TangoAttributes.TLINK))
          processLinkNode(element, TLink.REL_TYPES);
        else if(name.equals(TangoAttributes.SLINK))
          processLinkNode(element, SLink.REL_TYPES);
        else if(name.equals(TangoAttributes.ALINK))
          processLinkNode(element, ALink.REL_TYPES);
        else if(name.equals(TangoAttributes.EVENT)) 
          processEventNode(element);
        else if(name.equals(TangoAttributes.RLINK))
          processMakeInstanceNode(element);
        else if(name.equals(TangoAttributes.TIMEX))
          processTIMEX3Node(element);
      }

      return true;
    }
    catch(Exception e) {
      System.out.println("Error loading the XML Schema");
      e.printStackTrace();
      return false;
    }
  } 

  /** Find the attribute element with the given name within the node. */
  private static Element getEnumerationElem(Element node, String attr_name) {
    // Searches all xs:attribute descendants, not only direct children, so an attribute of a nested
    // element with the same name can be returned if it comes first in document order.
    NodeList attributes = node.getElementsByTagName("xs:attribute");
    Element enum_elem = null;
    // Iterate through each attribute of the node
    for(int i=0; i<attributes.getLength(); i++) {
      Element element = (Element)attributes.item(i);
      
      // Determine if this is the element with the given name
      String name = element.getAttributes().getNamedItem("name").getNodeValue();
      // The match is exact and case-sensitive and the first hit wins; a null result means the
      // attribute is not declared, and every caller checks for that before use.
      if(name.equals(attr_name)) {
        enum_elem = element;
        break;
      }
    }

    return enum_elem;
  }

  /** Parse the enumeration element for values. */
  private static String[] getValuesFromEnum(Element enum_elem) {
    // Collects every xs:enumeration under the attribute element in document order; an attribute
    // with no inline enumeration, such as one typed by a named simple type, gives a zero-length
    // array, not null.
    NodeList enum_nodes = enum_elem.getElementsByTagName("xs:enumeration");
    String[] values = new String[enum_nodes.getLength()];
    for(int i=0; i<enum_nodes.getLength(); i++) {
      Element element = (Element)enum_nodes.item(i);
      // Each enumeration needs a value attribute; without one, getNamedItem returns null and the
      // resulting NullPointerException ends the schema pass in loadSchemaProperties.
      String value = element.getAttributes().getNamedItem("value").getNodeValue();
      values[i] = value;
    }

    return values;
  }

  /** Parse a link element for rel types. */
  private static void processLinkNode(Element link_node, ArrayList rel_types) {
    // Looks up the rel-type attribute by whatever name TangoLink.TAG_REL_TYPE holds at call time;
    // if that attribute is not declared, nothing is added.
    Element rel_types_elem = getEnumerationElem(link_node, TangoLink.TAG_REL_TYPE);
    if(rel_types_elem!=null) {
      // Get rel values
      String[] values = getValuesFromEnum(rel_types_elem);
      // Values are appended without clearing the list, so a second loadProperties call adds each
      // rel type again; enumerations before, after and includes add those three strings in that
      // order.
      for(int i=0; i<values.length; i++)
        rel_types.add(values[i]);
    }
  }

  /** Parse the TIMEX3 element for value space elements. */
  private static void processTIMEX3Node(Element timex3_node) {
    // Get type values
    Element type_elem = getEnumerationElem(timex3_node, "type");
    // Each array is replaced only when the schema declares that attribute, so an undeclared
    // attribute keeps its earlier array.
    if(type_elem!=null)
      TIMEX3.TYPES = getValuesFromEnum(type_elem);

    // Get functionInDocument values
    Element function_elem = getEnumerationElem(timex3_node, "functionInDocument");
    if(function_elem!=null)
      TIMEX3.FUNCTIONS_IN_DOCUMENT = getValuesFromEnum(function_elem);


    // Get mod values
    Element mod_elem = getEnumerationElem(timex3_node, "mod");
    if(mod_elem!=null)
      TIMEX3.MODS = getValuesFromEnum(mod_elem);
  }

  /** Parse the EVENT element for value space elements. */
  private static void processEventNode(Element event_node) {
    // Get values for the "class" attribute
    Element class_elem = getEnumerationElem(event_node, "class");
    // The event class list used by BasicTagEditor is taken from the class attribute of the element
    // named by TangoAttributes.EVENT.
    if(class_elem!=null)
      BasicTagEditor.eventClasses = getValuesFromEnum(class_elem);
  }

  /** Parse the MAKEINSTANCE element for value space elements. */
  private static void processMakeInstanceNode(Element make_instance_node) {
    // Get values for the "polarity" attribute
    Element polarity_elem = getEnumerationElem(make_instance_node, "polarity");
    // The four attributes are looked up independently, so a missing one leaves only its own array
    // untouched.
    if(polarity_elem!=null)
      BasicTagEditor.polaritys = getValuesFromEnum(polarity_elem);

    // Get values for the "tense" attribute
    Element tense_elem = getEnumerationElem(make_instance_node, "tense");
    if(tense_elem!=null)
      BasicTagEditor.tenses = getValuesFromEnum(tense_elem);

    // Get values for the "pos" attribute
    Element nf_morphs_elem = getEnumerationElem(make_instance_node, "pos");
    // The values of the pos attribute are stored in nf_morphs.
    if(nf_morphs_elem!=null)
      BasicTagEditor.nf_morphs = getValuesFromEnum(nf_morphs_elem);

    // Get values for the "aspect" attribute
    Element aspect_elem = getEnumerationElem(make_instance_node, "aspect");
    if(aspect_elem!=null)
      BasicTagEditor.aspects = getValuesFromEnum(aspect_elem);
  }

  /** Returns the given color specified in String. */
  public static Color getColor(String color_name) {
    // Null input gives null, not black, so a caller can tell no value apart from a bad one.
    if(color_name==null) return null;    

    // Parse a hex triple, otherwise look up a static Color field by name
    try{
      // Colon, comma, period and space all separate tokens, so FF:80:00, FF,80,00, FF.80.00 and FF
      // 80 00 are read alike, and a run of separators counts as one.
      StringTokenizer stBGColor = new StringTokenizer(color_name, ":,. ");
      if(stBGColor.countTokens()==3) {
        // Each token is hexadecimal, so FF:80:00 gives red 255, green 128, blue 0; a token above
        // FF such as 100 makes the Color constructor throw IllegalArgumentException, a non-hex
        // token throws NumberFormatException, and both end in black.
        Integer nRed = Integer.valueOf(stBGColor.nextToken(), 16);
        Integer nGreen = Integer.valueOf(stBGColor.nextToken(), 16);
        Integer nBlue = Integer.valueOf(stBGColor.nextToken(), 16);
        return new Color(nRed.intValue(), nGreen.intValue(), nBlue.intValue());
      }
      else {
        // Any token count other than three falls back to a public field of Color with exactly this
        // name, such as red or RED; FF:80 or dark red names no field and so ends in black.
        Field f = Color.class.getField(color_name);
        // get(null) reads a static field; a public field that is not a Color, such as the int
        // constant OPAQUE that Color inherits from Transparency, fails the cast and also ends in
        // black.
        return (Color)f.get(null);
      }
    }
    catch(Exception e) {
      // Every parse or lookup failure maps to black, so a non-null name never yields an exception
      // or null.
      return Color.BLACK;
    }
  }
}
