/*
 * Holds the parameters of an association request: titles, implementation class UID and version
 * name, maximum PDU size and operation counts, presentation contexts, extended negotiation data
 * for each context, SCU/SCP role selections and an optional user identity negotiation.
 * Presentation contexts are kept both in insertion order and keyed by ID. extnegdata gets one slot
 * per context, so the two share positional indexes. Role selections use three parallel lists that
 * share an index from the abstract syntax's position in asroles. toString prints all of this as a
 * report.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.log.JdtLogger;
import com.garberex.tool.StringTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request implements Pdu, ULServiceMessage {

  public final static int NO_SUPPORT_SCU_ROLE = 0;
  public final static int SUPPORT_SCU_ROLE = 1;
  public final static int NO_SUPPORT_SCP_ROLE = 0;
  public final static int SUPPORT_SCP_ROLE = 1;
  /**
   * Returned by the role getters when no selection exists for an abstract syntax.
   */
  public final static int DEFAULT = -1;
  private String calledtitle;
  private String callingtitle;
  /**
   * Presentation contexts in the order they were added; positional getters index this list.
   */
  private List pcContexts;
  /**
   * The same contexts keyed by Integer ID, used by findPresentationContext.
   */
  private Map pcContextsMap;
  private String implclassuid;
  private String implversionname;
  /**
   * Parallel to pcContexts: entry i is the extended negotiation data of context i, or null.
   */
  private List extnegdata;
  /**
   * Left at 0 unless setMaxPduSize is called.
   */
  private int maxpdusize;
  private int maxopinvoked;
  private int maxopperformed;
  /**
   * Abstract syntax entries that have role selections; the same index reads scuroles and scproles.
   */
  private List asroles;
  private List scuroles;
  private List scproles;
  private ExtendedNegotiation[] extendedNegotiations;
  private UserIdentityNegotiationRequest userIdentityNegotiationRequest;
 
  /**
   * Used here only to log a failed lookup inside toString.
   */
  protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(
      Request.class);
  
  public Request() {
    pcContexts = new ArrayList();
    pcContextsMap = new HashMap();
    extnegdata = new ArrayList();
    // Both operation counts start at 1 until set.
    maxopinvoked = 1;
    maxopperformed = 1;
    asroles = new ArrayList();
    scuroles = new ArrayList();
    scproles = new ArrayList();
    // Filled from Jdt at construction; the setters can replace both values afterwards.
    setImplementationClassUID(Jdt.getImplementationClassUID());
    setImplementationVersionName(Jdt.getImplementationVersionName());
  }

  /**
   * PDU type code for this request.
   */
  public int getType() { return 1; }

  public int getMessageType() { return A_ASSOCIATE_RQ; }

  public String getMessageTypeName() { return "A-ASSOCIATE-RQ"; }

  public String getCallingTitle() { return callingtitle; }
  
  public String getCalledTitle() { return calledtitle; }

  public void setCalledTitle(String calledtitle) {
    this.calledtitle = calledtitle;
  }

  public void setCallingTitle(String callingtitle) {
    this.callingtitle = callingtitle;
  }

  public String getImplementationClassUID() { return implclassuid; }

  public String getImplementationVersionName() { return implversionname; }
  
  public void setImplementationClassUID(String s) { implclassuid = s; }

  public void setImplementationVersionName(String s) { implversionname = s; }

  public int getMaxPduSize() { return maxpdusize; }

  public void setMaxPduSize(int maxpdusize) { this.maxpdusize = maxpdusize; }

  public void setMaxOperationsInvoked(int n) { maxopinvoked = n; }

  public int getMaxOperationsInvoked() { return maxopinvoked; }

  public void setMaxOperationsPerformed(int n) { maxopperformed = n; }

  public int getMaxOperationsPerformed() { return maxopperformed; }

  /**
   * Finds the syntax's UID entry in asroles and reads the same index in scuroles; a syntax never
   * passed to setScuScpRoleSelection gives DEFAULT (-1).
   */
  public int getScuRole(int asid) throws IllegalValueException { 
    int index = asroles.indexOf(UID.getUIDEntry(asid));
    
    if (index == -1) return DEFAULT;
    
    Integer scurole = (Integer) scuroles.get(index);
    return scurole.intValue();
  }

  /**
   * index runs from 0 to getRoles() - 1.
   */
  UIDEntry getAbstractSyntaxForRole(int index) { 
    return (UIDEntry) asroles.get(index);
  }

  int getRoles() { return asroles.size(); }

  public int getScpRole(int asid) throws IllegalValueException {
    int index = asroles.indexOf(UID.getUIDEntry(asid));
    
    if (index == -1) return DEFAULT;
    
    Integer scprole = (Integer) scproles.get(index);
    return scprole.intValue();
  }
  
  /**
   * index is a list position, not a presentation context ID.
   */
  public PresentationContext getPresentationContext(int index) { 
    return (PresentationContext) pcContexts.get(index);
  }

  /**
   * Looks up by context ID; the map returns null for an ID that was never added.
   */
  public PresentationContext findPresentationContext(int pcid) { 
    return (PresentationContext) pcContextsMap.get(new Integer(pcid));
  }
  
  /**
   * The cast keeps only the low 8 bits, so an ID of 129 comes back as -127.
   */
  public byte getPresentationContextID(int i) { 
    return (byte) getPresentationContext(i).getID(); 
  }
  
  public int getID(int i) { return getPresentationContext(i).getID(); }

  public int getPresentationContexts() { return pcContexts.size(); }

  public UIDEntry getAbstractSyntax(int i) { 
    return getPresentationContext(i).getAbstractSyntax();
  }

  public int getTransferSyntaxes(int i) { 
    return getPresentationContext(i).getProposedTS().size();
  }
  
  public UIDEntry getTransferSyntax(int i, int j) { 
    return (UIDEntry) getPresentationContext(i).getProposedTS().get(j); 
  }
  
  /**
   * Null unless setExtendedNegotiationData stored data at this position.
   */
  public byte[] getExtendedNegotiationData(int i) {
    return (byte[]) extnegdata.get(i);
  }

  public ExtendedNegotiation[] getExtendedNegotiations() {
    return this.extendedNegotiations;
  }
    
  /**
   * A null argument is ignored and the previous array is kept.
   */
  public void setExtendedNegotiations(ExtendedNegotiation[] extendedNegotiations)
  {
    if(extendedNegotiations != null) {
      this.extendedNegotiations = extendedNegotiations;
    }
  }

  /**
   * IDs follow the context count as 1, 3, 5 and so on; with two contexts already added, the next
   * one gets 2 * 2 + 1 = 5.
   */
  public void addPresentationContext(int asid, int tsids[]) throws 
      IllegalValueException {
    addPresentationContext(2 * pcContexts.size() + 1, asid, tsids);    
  }

  public void addPresentationContext(int id, int asid, int[] tsids) throws 
      IllegalValueException {
    
    // UID.getUIDEntry may throw IllegalValueException, which this method passes on.
    UIDEntry asentry = UID.getUIDEntry(asid);
    UIDEntry tsentries[] = new UIDEntry[tsids.length];
    
    for (int i = 0; i < tsids.length; i++) 
      tsentries[i] = UID.getUIDEntry(tsids[i]);
    
    addPresentationContext(id, asentry, tsentries);
  }

  /**
   * The array is copied into a new list, so the proposed transfer syntaxes can change without
   * touching the caller's array.
   */
  public void addPresentationContext(int id, UIDEntry asentry, 
      UIDEntry[] tsentries) {
    
    PresentationContext pcContext = new PresentationContext(id, asentry, 
        new ArrayList(Arrays.asList(tsentries)));
    
    pcContexts.add(pcContext);
    // A second context with the same ID replaces the entry in the map, while the list keeps both.
    pcContextsMap.put(new Integer(pcContext.getID()), pcContext);
    // Adds an empty slot so extnegdata keeps the same indexes as pcContexts.
    extnegdata.add(null);
  }

  /**
   * index is a list position and must be below getPresentationContexts(), or List.set throws
   * IndexOutOfBoundsException.
   */
  public void setExtendedNegotiationData(int index, byte[] data) {
    extnegdata.set(index, data);
  }

  /**
   * A syntax that already has roles has both values replaced in place; otherwise one entry is
   * added to each of the three lists, keeping them the same length.
   */
  public void setScuScpRoleSelection(int asid, int scurole, int scprole) 
      throws IllegalValueException {
    
    UIDEntry asentry = UID.getUIDEntry(asid);
    int index = asroles.indexOf(asentry);
    
    if (index != -1) {
      scuroles.set(index, scurole);
      scproles.set(index, scprole);
    } else {
      asroles.add(asentry);
      scuroles.add(new Integer(scurole));
      scproles.add(new Integer(scprole));
    }
  }
  
  public UserIdentityNegotiationRequest getUserIdentityNegotiationRequest() {
    return userIdentityNegotiationRequest;
  }

  public void setUserIdentityNegotiationRequest(
      UserIdentityNegotiationRequest userIdentityNegotiationRequest) {
    this.userIdentityNegotiationRequest = userIdentityNegotiationRequest;
  }

  public String toString() {
    int labelWidth = 30;
    StringBuilder sb = new StringBuilder();
    
    sb.append("-------------------- " + getMessageTypeName() 
            + " --------------------\n")                    
        .append(StringTool.fstr("called title:", labelWidth) + calledtitle + "\n")    
        .append(StringTool.fstr("calling title:", labelWidth) + callingtitle + "\n")
        .append(StringTool.fstr("implementation class UID:", labelWidth) + implclassuid 
          + "\n")
        .append(StringTool.fstr("implementation version name:", labelWidth) 
          + implversionname + "\n");
        
        // Printed only when a user identity negotiation has been set.
        if (userIdentityNegotiationRequest != null) {
          sb.append("User Identity Negotiation\n")
              .append(StringTool.fstr("  user identity type:", labelWidth) 
                  + userIdentityNegotiationRequest.getUserIdentityType() 
                  + " (" 
                  + userIdentityNegotiationRequest.getUserIdentityTypeString() 
                  + ")\n")
              .append(StringTool.fstr("  pos. response requested:", labelWidth) 
                  + (userIdentityNegotiationRequest.isPositiveResponseRequested() 
                      ? "1" : "0") + "\n");
        }        
        sb.append(StringTool.fstr("max PDU size:", labelWidth) + maxpdusize + "\n")
        .append(StringTool.fstr("max operations invoked:", labelWidth) + maxopinvoked 
          + "\n")
        .append(StringTool.fstr("max operations performed:", labelWidth) + maxopperformed 
          + "\n")
        .append(StringTool.fstr("# presentation contexts:", labelWidth) 
          + pcContexts.size() + "\n");
      
      sb.append("proposed abstract syntaxes:\n");
      for (int i = 0; i < getPresentationContexts(); i++) {
        sb.append(getID(i)+"/"+getAbstractSyntax(i).getValue()+
            "/"+getAbstractSyntax(i).getName()+"\n");
        sb.append("          "+StringTool.fstr("proposed transfer syntax",32)+"description\n");
        for (int j=0;j<getTransferSyntaxes(i);j++) {
          sb.append("          "+
              StringTool.fstr(getTransferSyntax(i,j).getValue(),32)+
          getTransferSyntax(i,j).getName()+"\n");         
        }
      }
      
      sb.append("non-default roles set:\n");
      boolean rolesListed=false;
      // The role getters can throw IllegalValueException; it is logged, the rest of the roles
      // section is dropped, and the closing line is still added.
      try {
        for (int i=0;i<getRoles(); i++) {
          UIDEntry as= getAbstractSyntaxForRole(i);
          // A syntax is listed only if one of its roles differs from DEFAULT; SUPPORT_SCU_ROLE
          // with a DEFAULT SCP role prints SCU/DEFAULT.
          if ((getScpRole(as.getConstant())!=DEFAULT) || (getScuRole(as.getConstant())!=DEFAULT) ) {
            rolesListed= true;
            sb.append(StringTool.fstr(""+as.getName(),65)+" ");
            String roles="";
            // A value other than 1, 0 or -1 leaves that half of the label empty.
            if (getScuRole(as.getConstant())==SUPPORT_SCU_ROLE) roles="SCU";
            else if (getScuRole(as.getConstant())==NO_SUPPORT_SCU_ROLE) roles="NO-SCU";
            else if (getScuRole(as.getConstant())==DEFAULT) roles="DEFAULT";
            roles+="/";
            if (getScpRole(as.getConstant())==SUPPORT_SCP_ROLE) roles+="SCP";
            else if (getScpRole(as.getConstant())==NO_SUPPORT_SCP_ROLE) roles+="NO-SCP";
            else if (getScpRole(as.getConstant())==DEFAULT) roles+="DEFAULT";
            sb.append(StringTool.fstr(roles,30)+"\n");
          }         
        }
        // Printed when no abstract syntax has a role other than DEFAULT.
        if (!rolesListed) sb.append("none\n");
      } catch (IllegalValueException ex) {
       log.error("",ex);
      }
      sb.append("--------------------------------------------------------");
    return sb.toString();
  }
}
