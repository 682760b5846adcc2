package org.mitre.tango;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.mitre.tango.event.CollectionEvent;
import org.mitre.tango.event.CollectionListener;
import org.mitre.tango.sgml.DocTag;
import org.mitre.tango.sgml.TangoDocument;

/**
 * ClosureControl listens to changes in tlinks in the TangoCollection and
 * uses Closure to determine new links that need to be computed. In turn,
 * these links are added to the collection.
 * 
 * When a tlink is added to the collection it is added to the Closure as well.
 * New links are computed by a call to actionPerformed, which invokes
 * Closure.computeClosure(), and when a link is removed or changes its
 * relation type while the Closure was fully closed.
 * 
 * When an event or timex is deleted from the collection, the links that
 * Closure drops along with it are removed from the collection as well.
 * 
 * When the relation type of a tlink changes, the link is removed from the
 * Closure object and added again with the new type. If the Closure was fully
 * closed, the closure is recomputed and the new links are added.
 */
public class ClosureControl implements CollectionListener, ActionListener,
        PropertyChangeListener {
    /**
     * Replaced by a fresh Closure whenever a TangoDocument change arrives.
     */
    private Closure closure;
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_FINAL = true;
    private static final TangoCollection collection = TangoCollection.INSTANCE;

    public static final String CLOSURE_ORIGIN = "CLOSURE";

    /**
     * Sets up the control with the given Closure and registers it with the
     * collection.
     */
    public ClosureControl(Closure clos) {
        closure = clos;
        // Each instance registers itself with the singleton in its constructor; the shown code
        // never unregisters it.
        TangoCollection.INSTANCE.addCollectionListener(this);
        TangoCollection.INSTANCE.addPropertyChangeListener(this);
    }

    /*
     * Builds the Closure from the current contents of the collection.
     */
    public ClosureControl() {
        this(new Closure(collection.getTags(TangoAttributes.EVENT, false),
                collection.getTags(TangoAttributes.TIMEX, false), collection
                        .getLinks()));
    }


    /**
     * Collection events can have tag and link changes.
     */
    public void collectionChange(CollectionEvent evt) {
        Object target = evt.getTarget();

        // Handle link change.
        if (target instanceof TLink) {
            TangoLink link = (TangoLink) target;
            if (evt.wasAdded()) {
                //This part of the if statement is to ensure we do not try to
                //re-add links that were already added by closure.
                if (!link.getOrigin().startsWith(CLOSURE_ORIGIN)) {
                    closure.addLink(link);
                    return;
                }
            }
            else {
                if (!link.getOrigin().startsWith(CLOSURE_ORIGIN)) {
                    // This is read before removeLink, which can change the state. Recomputation
                    // happens only if the closure was closed, so an unclosed closure waits for
                    // actionPerformed.
                    boolean wasClosed = closure.isFullyClosed();
                    // Links derived from the deleted one are removed from the collection before
                    // any recomputed links are added, so a link derived again replaces its old
                    // copy.
                    ArrayList toRemove = closure.removeLink(link);
                    //Remove all links that fell out of the deleted link from Tango
                    removeLinksFromTango(toRemove);
                    if (wasClosed) {
                        ArrayList newLinks = closure.computeClosure();
                        //Add links to Tango collection to represent computed
                        //links.
                        addLinksToTango(newLinks);
                    }
                    return;
                }
            }
        }
        //Handle tag change
        if (target instanceof TangoTag) {
            TangoTag tag = (TangoTag) target;
            if (evt.wasAdded()) {

                // The constant is on the left so a tag with no origin attribute is handled as a
                // user tag rather than throwing.
                if (!CLOSURE_ORIGIN.equals(tag.getDocTag().getAttribute(
                        "origin"))) {
                    if (TangoAttributes.EVENT.equals(tag.getDocTag().getName())) {
                        closure.addEvent(tag);
                        return;
                    }
                    else if (TangoAttributes.TIMEX.equals(tag.getDocTag()
                            .getName())) {
                        closure.addTimex(tag);
                        return;
                    }
                }
            }
            else {

                if (!CLOSURE_ORIGIN.equals(tag.getDocTag().getAttribute(
                        "origin"))) {

                    if (TangoAttributes.EVENT.equals(tag.getDocTag().getName())) {
                        // Deleting an event only drops links. Nothing is recomputed here, even
                        // when the closure was closed.
                        ArrayList toRemove = closure.removeEvent(tag);
                        removeLinksFromTango(toRemove);
                        return;
                    }
                    else if (TangoAttributes.TIMEX.equals(tag.getDocTag()
                            .getName())) {
                        ArrayList toRemove = closure.removeTimex(tag);
                        //Remove all links that fell out of deleted Tag from Tango
                        removeLinksFromTango(toRemove);
                        return;
                    }
                }

            }//else
        }
        else if (target instanceof TangoDocument) {
            // A document change discards all closure state and rebuilds it from the collection. No
            // links are added or removed.
            closure = new Closure(collection
                    .getTags(TangoAttributes.EVENT, false), collection
                    .getTags(TangoAttributes.TIMEX, false), collection
                    .getLinks());
        }

    }

    /**
     * Remove links from the collection. Used for links that Closure dropped
     * after a tag or link was removed or changed.
     * 
     * @param links
     *            links to be removed from collection
     */
    private void removeLinksFromTango(ArrayList links) {
        // Each removal goes through the collection singleton, which sends its own collection
        // events.
        for (int i = 0; i < links.size(); i++) {
            TangoLink link = (TangoLink) links.get(i);
            collection.removeLink(link);
        }
    }

    /**
     * Computes the closure and adds the new links to the collection.
     */
    public void actionPerformed(ActionEvent evt) {
        // Compute new links
        ArrayList newLinks = closure.computeClosure();
        // Add new links to Collection
        addLinksToTango(newLinks);
        // DEBUG_FINAL is true, so this summary is always logged.
        if (DEBUG || DEBUG_FINAL) {
            Logs.info("Closure added " + newLinks.size()
                    + " links. Collection has " + collectionTLinks()
                    + " links");
        }

    }

    /**
     * Add links to the collection
     * 
     * @param newLinks
     *            links to add to the collection
     */
    private void addLinksToTango(ArrayList newLinks) {
        for (int i = 0; i < newLinks.size(); i++) {
            TangoCollection.INSTANCE.addLink((TangoLink) newLinks.get(i));
        }
    }

    /**
     * Count the number of tlinks in the tango collection. 
     * @return the number of tlinks
     */
    private int collectionTLinks() {
        ArrayList links = TangoCollection.INSTANCE.getLinks();
        int count = 0;
        for (int i = 0; i < links.size(); i++) {
            // Only TLink instances are counted; other link types in the collection are excluded.
            if (links.get(i) instanceof TLink)
                count++;
        }
        return count;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // A null event is ignored.
        if (evt == null)
            return;
        if (evt.getSource() instanceof TLink) {
            if (evt.getPropertyName().equals(TLink.TAG_REL_TYPE)) {
                // The old value must be non-null. Equal values are ignored so that setting the
                // same type does not trigger recomputation.
                if (!(evt.getOldValue().equals(evt.getNewValue()))) {
                    TLink link = (TLink) evt.getSource();
                    boolean wasClosed = closure.isFullyClosed();
                    // Removing and then re-adding the link drops everything derived from the old
                    // type and enters the link under its new type.
                    ArrayList toRemove = closure.removeLink(link);
                    removeLinksFromTango(toRemove);
                    closure.addLink(link);

                    if (wasClosed) {
                        ArrayList newLinks = closure.computeClosure();
                        addLinksToTango(newLinks);
                        if (DEBUG || DEBUG_FINAL) {
                            Logs.info("Closure added "
                                    + newLinks.size()
                                    + " links. Collection has "
                                    + collectionTLinks() + " links");
                        }
                    }//if
                }//if type was changed
            }//if a rel_type
        }//if a tlink

    }

    /**
     * 
     * For debugging.
     * 
     * @param args
     *            none
     */
    public static void main(String[] args) {
        TangoPropLoader.loadAll();
        // Builds three events and a timex, with links e0 BEFORE e1 BEFORE e2 attached to their
        // tags. These links carry the CLOSURE origin, so adding them to the collection does not
        // feed them to the closure.
        ArrayList events = new ArrayList();
        ArrayList timexs = new ArrayList();
        ArrayList links = new ArrayList();
        events.add(new TangoEvent(null, new TangoTag(new DocTag(
                TangoAttributes.EVENT, null))));
        events.add(new TangoEvent(null, new TangoTag(new DocTag(
                TangoAttributes.EVENT, null))));
        events.add(new TangoEvent(null, new TangoTag(new DocTag(
                TangoAttributes.EVENT, null))));
        timexs.add(new TangoTag(new DocTag(TangoAttributes.TIMEX, null)));
        Closure clos = new Closure(events, timexs, links);
        clos.printState();
        links.add(new TLink(null, CLOSURE_ORIGIN, (TangoTag) events.get(0),
                (TangoTag) events.get(1), "BEFORE"));
        links.add(new TLink(null, CLOSURE_ORIGIN, (TangoTag) events.get(1),
                (TangoTag) events.get(2), "BEFORE"));
        ((TangoTag) events.get(0)).addLink((TangoLink) links.get(0));
        ((TangoTag) events.get(1)).addLink((TangoLink) links.get(0));
        ((TangoTag) events.get(1)).addLink((TangoLink) links.get(1));
        ((TangoTag) events.get(2)).addLink((TangoLink) links.get(1));
        ClosureControl control = new ClosureControl(clos);
        collection.addCollectionListener(control);
        collection.addEvent(new TangoEvent(null, new TangoTag(new DocTag(
                TangoAttributes.EVENT, null))));
        collection.addTag(new TangoTag(new DocTag(TangoAttributes.TIMEX, null)));
        collection.addLink((TLink) links.get(0));
        collection.addLink((TLink) links.get(0));//sanity check for double-add
        control
                .actionPerformed(new ActionEvent(new Object(), 0,
                        "computer closure"));
    }

}
