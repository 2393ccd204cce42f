/*
 * Converts a DicomObject into a flat XML document built with DOM and written to a stream by an
 * identity Transformer. The two-argument write requires file meta information and writes it, the
 * three-argument form turns group lengths off, and the four-argument form does the work.
 * processDicomObject groups consecutive elements under dicom-group nodes and hands each to
 * processDicomDataElement. That method writes values through processDicomDataElementValues or, for
 * a sequence, recurses on every item. Sequence items are not nested: their groups are appended
 * beside the group holding the sequence, labelled with a dotted tag path and a 1-based card.
 */
package com.garberex.dicom.xml;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DumpUtils;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.charset.DicomCharsetException;
import com.garberex.log.JdtLogger;

import java.io.OutputStream;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class Dicom2FlatXmlConverter {
    
    /**
     * Shared by all instances; used only to log values that fail charset decoding.
     */
    private static transient JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(DumpUtils.class);
    
    public void write(
        DicomObject dicomObject,
        OutputStream out
    )
    throws Dicom2XmlException,
    DicomException {
        
        DicomObject meta  = dicomObject.getFileMetaInformation();
        
        // Do not write if no meta information exists
        if (meta == null) {
            // The check makes this overload fail early instead of omitting the filemeta element,
            // which the overloads below do when meta is null.
            throw new Dicom2XmlException("No file meta information");
        }
        
        write(dicomObject, out, true);
    }
    
    public void write(
        DicomObject dicomObject,
        OutputStream out,
        boolean writeFileMeta
    )
    throws Dicom2XmlException,
    DicomException {
        write(dicomObject, out, writeFileMeta, false);
    }
    
    public void write(
        DicomObject dicomObject,
        OutputStream out,
        boolean writeFileMeta,
        boolean grouplengths
    )
    throws Dicom2XmlException,
    DicomException {
        DocumentBuilder builder;
        
        // Create output XML instance via JAXP
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            throw new Dicom2XmlException("ParserConfigurationException: " + ex, ex);
        }
        
        // Create output document
        DOMImplementation impl = builder.getDOMImplementation();
        // The root element is dicomfile in the flat-XML namespace; the xsi prefix declaration and
        // schemaLocation are added as ordinary attributes.
        Document doc = impl.createDocument(
            "http://www.trispark.com/jdt/dicom2flatxml",
            "dicomfile", null);
        doc.getDocumentElement().setAttribute(
            "xmlns:xsi",
            "http://www.w3.org/2001/XMLSchema-instance");
        doc.getDocumentElement().setAttribute(
            "xsi:schemaLocation",
            "http://www.trispark.com/jdt/dicom2flatxml dicom2flatxml.xsd");
        
        DicomObject meta = dicomObject.getFileMetaInformation();
        // File meta is written only when it exists and was asked for, and always with group
        // lengths on, whatever grouplengths says; the dataset below uses the caller's flag.
        if(meta != null && writeFileMeta) {
            Element filemeta = doc.createElement("filemeta");
            doc.getDocumentElement().appendChild(filemeta);
            // Turn on grouplengths in meta group
            processDicomObject(meta, doc, filemeta, "", "", true);
        }
        
        Element dataset = doc.createElement("dataset");
        doc.getDocumentElement().appendChild(dataset);        
        processDicomObject(dicomObject, doc, dataset, "", "", grouplengths);
        
        // Create XML writer via JAXP
        TransformerFactory xformFactory = TransformerFactory.newInstance();
        Transformer idTransform = null;
        
        try {
            // No output properties are set, so indentation and encoding are the transformer's
            // defaults.
            idTransform = xformFactory.newTransformer();
        } catch (TransformerConfigurationException ex) {
            throw new Dicom2XmlException("TransformerConfigurationException: " + ex, ex);
        }
        
        // Write XML
        Source input = new DOMSource(doc);
        Result output = new StreamResult(out);
        
        try {
            idTransform.transform(input, output);
        } catch (TransformerException ex) {
            throw new Dicom2XmlException("TransformerException: " + ex, ex);
        }
    }
    
    private void processDicomObject(
        DicomObject dicomObject,
        Document doc,
        Element el,
        String groupPrefix,
        String card,
        boolean grouplengths
    )
    throws DicomException {
        // prevGroup starts null on every call, so each sequence item opens fresh dicom-group
        // elements even if the previous item used the same group.
        Enumeration elements = dicomObject.enumerateVRs(grouplengths);
        String group = "";
        String prevGroup = null;
        Element groupElement = null;
        
        while (elements.hasMoreElements()) {
            DataElement dcmDataElement = (DataElement) elements.nextElement();
            
            if (!groupPrefix.equals("")) {
                // Group labels carry the dotted path of enclosing sequence tags; for example
                // prefix 0040.0275 and element group 0x0008 give 0040.0275.0008.
                group = (groupPrefix + "." + DumpUtils.toHexString(dcmDataElement.getGroup(), 4));
            } else {
                group = DumpUtils.toHexString(dcmDataElement.getGroup(), 4);
            }
            
            // Create a new group tag if the group has changed
            if ((prevGroup == null) || (!prevGroup.equals(group))) {
                groupElement = doc.createElement("dicom-group");
                groupElement.setAttribute("group", group);
                // Top-level groups have an empty card and get no card attribute; item groups
                // record their own 1-based item number, not that of any enclosing item.
                if(!card.equals("")) {
                    groupElement.setAttribute("card", card);
                }
                el.appendChild(groupElement);
            }
            
            // groupElement is never null here, because the first element always takes the branch
            // above.
            processDicomDataElement(dcmDataElement, doc, groupElement, groupPrefix, card, grouplengths);
            
            prevGroup = group;
        }
    }
    
    private void processDicomDataElement(
        DataElement dcmDataElement,
        Document doc,
        Element el,
        String groupPrefix,
        String parentCard,
        boolean grouplengths
    )
    throws DicomException {
        String elementAttribute = DumpUtils.toHexString(dcmDataElement.getElement(), 4);
        
        Element dicomElement = doc.createElement("dicom-element");
        dicomElement.setAttribute("element", elementAttribute);
        dicomElement.setAttribute("vr", DDict.getTypeName(dcmDataElement.getVR()));          
        dicomElement.setAttribute("name", DDict.getDescription(dcmDataElement.getTag()));
        // vm is the value count; for a sequence it is the number of items.
        dicomElement.setAttribute("vm", "" + dcmDataElement.size());
        el.appendChild(dicomElement);
        // VR 0x0A is the sequence case: its dicom-element gets no value children and its items are
        // emitted as separate groups instead.
        if(dcmDataElement.getVR() != 0x0A) processDicomDataElementValues(dcmDataElement, doc, dicomElement);
        else { // if the data element is a sequence element process accordingly to flatten nested groups
            // The new prefix is the old one plus this element's group and element; e.g. sequence
            // 0040,0275 at top level gives 0040.0275, and a sequence 0008,1115 inside it gives
            // 0040.0275.0008.1115.
            StringBuffer gBuffer = new StringBuffer();
            if(!groupPrefix.equals("")) {
                gBuffer.append(groupPrefix);
                gBuffer.append(".");
            }
            gBuffer.append(DumpUtils.toHexString(dcmDataElement.getGroup(), 4));
            gBuffer.append(".");
            gBuffer.append(DumpUtils.toHexString(dcmDataElement.getElement(), 4));
            String newGroupPrefix = gBuffer.toString();
            for (int i = 0; i < dcmDataElement.size(); ++i) {
                int card = i+1; // 1-based card
                DicomObject item = dcmDataElement.getSequenceItem(i);
                // el is the current dicom-group, so its parent is the dataset, filemeta or other
                // container; item groups are appended there, keeping every nesting level flat.
                processDicomObject(item, doc, (Element)el.getParentNode(), newGroupPrefix, ""+card, grouplengths);
            }
        }
        
    }
    
    private void processDicomDataElementValues(
        DataElement dcmDataElement,
        Document doc,
        Element el
    )
    throws DicomException {
        
        // Each value becomes one dicom-element-value with a 1-based card; an element of size 0
        // gets none.
        for (int i = 0; i < dcmDataElement.size(); ++i) {
            int card = i+1; // 1-based card
            Element valueElement = doc.createElement("dicom-element-value");
            valueElement.setAttribute("card", ""+card);
            Text text;
            try {
                text = doc.createTextNode(dcmDataElement.getString(i));
            } catch (DicomCharsetException ex) {                
                // A charset failure on one value is logged and replaced by placeholder text so the
                // rest of the document is still written; other DicomExceptions propagate to write.
                log.warn(String.format("Unable to get String representation for data element %s", DumpUtils.tagString(dcmDataElement.getGroup(), dcmDataElement.getElement())), ex);
                text = doc.createTextNode("<ERROR! DicomCharsetException (warning logged)>");
            }
            valueElement.appendChild(text);
            el.appendChild(valueElement);
        }  
    }
}
