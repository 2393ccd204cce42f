/*
 * Holds the proposed content of an association: presentation contexts keyed by their abstract and
 * transfer syntax pair, extended negotiations and role selections keyed by SOP class, and a list
 * of association items. Presentation context ids are odd numbers tied to insertion order. nextId
 * hands out the next one, and removing the last item that uses a context drops that context and
 * renumbers the rest as 1, 3, 5 and so on. The protected copy constructor, used by subclasses,
 * copies only contexts and items.
 */
package com.garberex.dicom.scu.impl;

import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.scu.AssociationItem;
import com.garberex.dicom.scu.AssociationRequest;
import com.garberex.dicom.scu.SCUPresentationContext;
import com.garberex.dicom.scu.SOPClassExtendedNegotiation;
import com.garberex.dicom.scu.SOPClassRoleSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BasicAssociationRequest implements AssociationRequest {

    /**
     * Insertion order is kept so that renumbering follows the order in which contexts were added;
     * putting an equal syntax pair again replaces the value but keeps its old position.
     */
    protected Map                                  presentationContexts = new LinkedHashMap();

    /**
     * One entry per SOP class; adding a second negotiation for the same class replaces the first.
     */
    protected Map<SOPClassUID, SOPClassExtendedNegotiation> extendedNegotiations = new HashMap<SOPClassUID, SOPClassExtendedNegotiation>();

    protected Map<SOPClassUID, SOPClassRoleSelection> roleSelections       = new HashMap<SOPClassUID, SOPClassRoleSelection>();

    protected List associationItems = new ArrayList();

    public BasicAssociationRequest() {}

    /**
     * Contexts and items are added by reference; extended negotiations and role selections are not
     * copied.
     */
    protected BasicAssociationRequest(AssociationRequest toCopy) {
        SCUPresentationContext[] presentationContextArray = toCopy.getPresentationContexts();
        for (int i = 0; i < presentationContextArray.length; i++) {
            addPresentationContext(presentationContextArray[i]);
        }
        AssociationItem[] associationItemArray = toCopy.getAssociationItems();
        for (int i = 0; i < associationItemArray.length; i++) {
            addAssociationItem(associationItemArray[i]);
        }
    }

    public SCUPresentationContext[] getPresentationContexts() {
        return (SCUPresentationContext[]) presentationContexts.values().toArray(new SCUPresentationContext[presentationContexts.size()]);
    }

    /**
     * Add a presentationContext to the association request.
     */
    public void addPresentationContext(SCUPresentationContext presentationContext) {
        presentationContexts.put(new PCKey(presentationContext.getAbstractSyntax(),
                                           presentationContext.getTransferSyntax()),
                                 presentationContext);
    }

    public SOPClassExtendedNegotiation[] getExtendedNegotiations() {
        return extendedNegotiations.values()
                                   .toArray(new SOPClassExtendedNegotiation[extendedNegotiations.size()]);
    }

    public void addExtendedNegotiation(SOPClassExtendedNegotiation sopClassExtendedNegotiation) {
        extendedNegotiations.put(sopClassExtendedNegotiation.getSOPClassUID(),
                                 sopClassExtendedNegotiation);
    }

    public SOPClassRoleSelection[] getRoleSelections() {
        return roleSelections.values().toArray(new SOPClassRoleSelection[roleSelections.size()]);
    }

    public void addRoleSelection(SOPClassRoleSelection sopClassRoleSelection) {
        roleSelections.put(sopClassRoleSelection.getSOPClassUID(), sopClassRoleSelection);
    }

    /**
     * Relies on ids being 1, 3, 5 up to 2n-1 for n contexts, as renumbering keeps them; with two
     * contexts this returns 5, and with none it returns 1.
     */
    public int nextId() {
        return presentationContexts.size() * 2 + 1;
    }

    public SCUPresentationContext findPresentationContext(SOPClassUID abstractSyntax,
                                                          TransferSyntaxUID transferSyntax) {
        return (SCUPresentationContext) presentationContexts.get(new PCKey(abstractSyntax,
                                                                           transferSyntax));
    }

    public AssociationItem[] getAssociationItems() {
        return (AssociationItem[]) associationItems.toArray(new AssociationItem[associationItems.size()]);
    }

    public void addAssociationItem(AssociationItem associationItem) {
        associationItems.add(associationItem);
    }

    /**
     * Does nothing if the item is absent. A context is dropped only when no remaining item refers
     * to it by equals, and the renumbering casts each remaining context to
     * BasicSCUPresentationContext. Example: with contexts 1, 3 and 5, removing the last user of
     * context 3 leaves the others numbered 1 and 3.
     */
    public void removeAssociationItem(AssociationItem associationItem) {
        if (!associationItems.contains(associationItem)) {
            return;
        }
        associationItems.remove(associationItem);
        SCUPresentationContext pc = associationItem.getPresentationContext();
        if (pc == null) {
            return;
        }
        boolean pcStillUsed = false;
        for (Iterator it = associationItems.iterator(); it.hasNext();) {
            AssociationItem ai = (AssociationItem) it.next();
            if (pc.equals(ai.getPresentationContext())) {
                pcStillUsed = true;
                break;
            }
        }
        if (!pcStillUsed) {
            presentationContexts.remove(new PCKey(pc.getAbstractSyntax(), pc.getTransferSyntax()));
            int id = 1;
            for (Iterator it = presentationContexts.values().iterator(); it.hasNext();) {
                ((BasicSCUPresentationContext) it.next()).setPresentationContextId(id);
                id += 2;
            }
        }
    }

    /**
     * Represents the combination of an abstract and transfer syntax.
     */
    private class PCKey {
        private String as;
        private String ts;

        /**
         * Compares by the string values of the two UIDs, so distinct UID objects with the same
         * values map to the same context; the hash mixes the transfer syntax first, then the
         * abstract syntax.
         */
        private PCKey(SOPClassUID as, TransferSyntaxUID ts) {
            this.ts = ts.getValue();
            this.as = as.getValue();
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PCKey pcKey = (PCKey) o;

            if (!as.equals(pcKey.as)) return false;
            if (!ts.equals(pcKey.ts)) return false;

            return true;
        }

        public int hashCode() {
            int result;
            result = ts.hashCode();
            result = 31 * result + as.hashCode();
            return result;
        }
    }
}
