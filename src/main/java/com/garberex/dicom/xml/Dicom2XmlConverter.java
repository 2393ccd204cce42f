package com.garberex.dicom.xml;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DumpUtils;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.charset.DicomCharsetException;
import com.garberex.log.JdtLogger;

import java.io.IOException;
import java.io.InputStream;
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

/**
 * This class converts a DICOM object to a corresponding XML document.
 * The XML document refers to the schema file "dicom2xml.xsd".
 */
public class Dicom2XmlConverter {

	/**
	 * Shared by all instances and used only for value read warnings.
	 */
	private static final transient JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(Dicom2XmlConverter.class);

	/**
	 * Writes a Dicom2xml conversion of the provided dicom InputStream to the provided OutputStream
	 *
	 * @param in dicom to convert
	 * @param out output stream (used to write)
	 * @param writeFileMeta if true, include file meta information in XML output
	 * @param grouplengths if true, output group length tags in XML output
	 * @param indentsize indentation size of the xml output
	 * @throws DicomException if unable to parse input data to Dicom Object
	 * @throws IOException if reading input or writing output fails
	 */
	public static void write(
			InputStream in,
			OutputStream out,
			boolean writeFileMeta,
			boolean grouplengths,
			int indentsize
	)
			throws IOException,
			DicomException {
		// Passes 0 as maxValueSize. Its meaning is defined by Dicom2XmlStreamWriter.
		write(in, out, writeFileMeta, grouplengths, indentsize, 0); // default size
	}

	/**
	 * Writes a Dicom2xml conversion of the provided dicom InputStream to the provided OutputStream
	 *
	 * @param in dicom to convert
	 * @param out output stream (used to write)
	 * @param writeFileMeta if true, include file meta information in XML output
	 * @param grouplengths if true, output group length tags in XML output
	 * @param indentsize indentation size of the xml output
	 * @param maxValueSize maximum size of values written
	 * @throws DicomException if unable to parse input data to Dicom Object
	 * @throws IOException if reading input or writing output fails
	 */
	public static void write(
			InputStream in,
			OutputStream out,
			boolean writeFileMeta,
			boolean grouplengths,
			int indentsize,
			int maxValueSize
	)
			throws IOException,
			DicomException {

		// The stream overloads are static and delegate to Dicom2XmlStreamWriter, so this class
		// does not build a DOM for them.
		Dicom2XmlStreamWriter.write(in, out, writeFileMeta, grouplengths, indentsize, maxValueSize);
	}

	/**
	 * Writes a Dicom2xml conversion of the provided dicom object to the provided OutputStream
	 *
	 * @param dicomObject to convert
	 * @param out output stream (used to write)
	 * @throws Dicom2XmlException if unable to convert dicom to xml successfully, or if no file meta information exists
	 * @throws DicomException if unable to read the Dicom Object
	 */
	public void write(
			DicomObject dicomObject,
			OutputStream out
	)
			throws Dicom2XmlException,
			DicomException {

		DicomObject meta  = dicomObject.getFileMetaInformation();

		// Do not write if no meta information exists
		if (meta == null) {
			// Thrown before any output is written, so out stays untouched.
			throw new Dicom2XmlException("No file meta information");
		}

		// The default chain is writeFileMeta true, then grouplengths false, then indentsize 0.
		write(dicomObject, out, true);
	}

	/**
	 * Writes a Dicom2xml conversion of the provided dicom object to the provided OutputStream
	 *
	 * @param dicomObject to convert
	 * @param out output stream (used to write)
	 * @param writeFileMeta if true, include file meta information in XML output
	 * @throws Dicom2XmlException if unable to convert dicom to xml successfully
	 * @throws DicomException if unable to read the Dicom Object
	 */
	public void write(
			DicomObject dicomObject,
			OutputStream out,
			boolean writeFileMeta
	)
			throws Dicom2XmlException,
			DicomException {
		write(dicomObject, out, writeFileMeta, false);
	}

	/**
	 * Writes a Dicom2xml conversion of the provided dicom object to the provided OutputStream
	 *
	 * @param dicomObject to convert
	 * @param out output stream (used to write)
	 * @param writeFileMeta if true, include file meta information in XML output
	 * @param grouplengths if true, output group length tags in XML output
	 * @throws Dicom2XmlException if unable to convert dicom to xml successfully
	 * @throws DicomException if unable to read the Dicom Object
	 */
	public void write(
			DicomObject dicomObject,
			OutputStream out,
			boolean writeFileMeta,
			boolean grouplengths
	)
			throws Dicom2XmlException,
			DicomException {
		// indentsize 0 means the output is not indented.
		write(dicomObject, out, writeFileMeta, grouplengths, 0);
	}

	/**
	 * Writes a Dicom2xml conversion of the provided dicom object to the provided OutputStream
	 * To turn off xml identation pass 0 as indentsize (default)
	 *
	 * @param dicomObject to convert
	 * @param out output stream (used to write)
	 * @param writeFileMeta if true, include file meta information in XML output
	 * @param grouplengths if true, output group length tags in XML output
	 * @param indentsize indentation size of the xml output, no indentation if not positive
	 * @throws Dicom2XmlException if unable to convert dicom to xml successfully
	 * @throws DicomException if unable to read the Dicom Object
	 */
	public void write(
			DicomObject dicomObject,
			OutputStream out,
			boolean writeFileMeta,
			boolean grouplengths,
			int indentsize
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
		// The root element is "dicomfile" in the dicom2xml namespace. The flat converter uses a
		// different namespace for its format.
		Document doc = impl.createDocument(
				"http://www.trispark.com/jdt/dicom2xml",
				"dicomfile", null);
		doc.getDocumentElement().setAttribute(
				"xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		doc.getDocumentElement().setAttribute(
				"xsi:schemaLocation",
				"http://www.trispark.com/jdt/dicom2xml dicom2xml.xsd");
		DicomObject meta = dicomObject.getFileMetaInformation();
		// The meta group always lists group lengths, independent of the grouplengths argument,
		// which applies only to the dataset.
		if(meta != null && writeFileMeta) {
			Element filemeta = doc.createElement("filemeta");
			doc.getDocumentElement().appendChild(filemeta);
			// Turn on grouplengths in meta group
			processDicomObject(meta, doc, filemeta, true);
		}

		Element dataset = doc.createElement("dataset");
		doc.getDocumentElement().appendChild(dataset);
		processDicomObject(dicomObject, doc, dataset, grouplengths);

		// Create XML writer via JAXP
		TransformerFactory xformFactory = TransformerFactory.newInstance();
		Transformer idTransform;

		// set indent size
		try {
			idTransform = xformFactory.newTransformer();
			// Zero or negative leaves indentation off. The amount key is namespace-qualified, so a
			// transformer that doesn't support it ignores it instead of throwing.
			if(indentsize > 0) {
				idTransform.setOutputProperty("indent","yes");
				idTransform.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", indentsize + "");
			}
		} catch (TransformerConfigurationException ex) {
			throw new Dicom2XmlException("TransformerConfigurationException: " + ex, ex);
		}

		// Write XML
		Source input = new DOMSource(doc);
		Result output = new StreamResult(out);

		try {
			// The caller owns out; this method writes to it but never closes it.
			idTransform.transform(input, output);
		} catch (TransformerException ex) {
			throw new Dicom2XmlException("TransformerException: " + ex, ex);
		}
	}

	private void processDicomObject(
			DicomObject dicomObject,
			Document doc,
			Element el,
			boolean grouplengths
	)
			throws DicomException {
		// Each call, including the recursive one for a sequence item, tracks its own prevGroup.
		// Grouping therefore restarts inside every item.
		Enumeration elements = dicomObject.enumerateVRs(grouplengths);
		String group = "";
		String prevGroup = null;
		Element groupElement = null;

		while (elements.hasMoreElements()) {
			DataElement dcmDataElement = (DataElement) elements.nextElement();

			group = DumpUtils.toHexString(dcmDataElement.getGroup(),4);

			// Create a new group tag if the group has changed
			if ((prevGroup == null) || (!prevGroup.equals(group))) {
				groupElement = doc.createElement("dicom-group");
				groupElement.setAttribute("group",group);
				el.appendChild(groupElement);
			}

			// groupElement is never null here, because the first element always opens a group.
			processDicomDataElement(dcmDataElement, doc, groupElement, grouplengths);

			prevGroup = group;
		}
	}

	private void processDicomDataElement(
			DataElement dcmDataElement,
			Document doc,
			Element el,
            boolean grouplengths
	)
			throws DicomException {
		String elementAttribute = DumpUtils.toHexString(dcmDataElement.getElement(),4);

		// If we have a sequence, write its items as nested elements
		if (dcmDataElement.getVR() == 0x0A) {
			// Unlike the flat converter, items are nested inside a dicom-sequence, so the group
			// attribute needs no path prefix.
			Element sequenceElement = doc.createElement("dicom-sequence");
			sequenceElement.setAttribute("element", elementAttribute);
			sequenceElement.setAttribute("vr", DDict.getTypeName(dcmDataElement.getVR()));
			sequenceElement.setAttribute("name", DDict.getDescription(dcmDataElement.getTag()));
			sequenceElement.setAttribute("vm", "" + dcmDataElement.size());
			el.appendChild(sequenceElement);
	  /*
        Add the sequence items to the dataset
      */
			for (int i = 0; i < dcmDataElement.size(); ++i) {
				int card = i+1; // 1-based card
				DicomObject item = dcmDataElement.getSequenceItem(i);
				Element elItem = doc.createElement("dicom-sequence-item");
				// card is the 1-based item index, e.g. the first item gets "1".
				elItem.setAttribute("card",""+card);
				sequenceElement.appendChild(elItem);
				// Recursion depth follows sequence nesting depth. The grouplengths choice also
				// applies inside items.
				processDicomObject(item, doc, elItem, grouplengths);
			}
		}	// otherwise process the values
		else {
			Element dicomElement = doc.createElement("dicom-element");
			dicomElement.setAttribute("element", elementAttribute);
			dicomElement.setAttribute("vr", DDict.getTypeName(dcmDataElement.getVR()));
			dicomElement.setAttribute("name", DDict.getDescription(dcmDataElement.getTag()));
			dicomElement.setAttribute("vm", "" + dcmDataElement.size());
			el.appendChild(dicomElement);
			processDicomDataElementValues(dcmDataElement, doc, dicomElement);
		}
	}

	private void processDicomDataElementValues(
			DataElement dcmDataElement,
			Document doc,
			Element el
	)
			throws DicomException {

		// An element of size 0 is written with vm="0" and no value children.
		for (int i = 0; i < dcmDataElement.size(); ++i) {
			int card = i+1; // 1-based card
			Element valueElement = doc.createElement("dicom-element-value");
			valueElement.setAttribute("card", ""+card);
			Text text;
			try {
				text = doc.createTextNode(dcmDataElement.getString(i));
			} catch (DicomCharsetException ex) {
				log.warn(String.format("Unable to get String representation for data element %s", DumpUtils.tagString(dcmDataElement.getGroup(), dcmDataElement.getElement())), ex);
				// A charset failure does not stop the conversion. A placeholder is written and a
				// warning logged, while other DicomExceptions propagate.
				text = doc.createTextNode("<ERROR! DicomCharsetException (warning logged)>");
			}
			valueElement.appendChild(text);
			el.appendChild(valueElement);
		}
	}
}
