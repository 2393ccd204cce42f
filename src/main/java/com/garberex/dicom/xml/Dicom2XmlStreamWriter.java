package com.garberex.dicom.xml;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.DumpUtils;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.charset.DicomCharsetException;
import com.garberex.log.JdtLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the dicom2xml document of a DICOM stream (the format of {@link Dicom2XmlConverter})
 * with a StAX writer instead of a DOM.
 */
final class Dicom2XmlStreamWriter {

    private static final String NS = "http://www.trispark.com/jdt/dicom2xml";

    private static final JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(Dicom2XmlStreamWriter.class);

    private final XMLStreamWriter xml;

    private final int indentsize;

    private final int maxValueSize;

    private int depth;

    private Dicom2XmlStreamWriter(XMLStreamWriter xml, int indentsize, int maxValueSize) {
        this.xml = xml;
        this.indentsize = indentsize;
        this.maxValueSize = maxValueSize;
    }

    /**
     * Reads the DICOM stream and writes its dicom2xml document.
     *
     * @param maxValueSize values longer than this many characters are cut, 0 for no limit
     */
    static void write(InputStream in, OutputStream out, boolean writeFileMeta, boolean grouplengths,
                      int indentsize, int maxValueSize) throws IOException, DicomException {
        DicomObject dcm = new DicomReader().read(in);
        try {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            Dicom2XmlStreamWriter w = new Dicom2XmlStreamWriter(xml, indentsize, maxValueSize);
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeStartElement("dicomfile");
            xml.writeDefaultNamespace(NS);
            xml.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            xml.writeAttribute("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation", NS + " dicom2xml.xsd");
            w.depth = 1;
            if (writeFileMeta && dcm.getFileMetaInformation() != null) {
                w.start("filemeta");
                w.dicomObject(dcm.getFileMetaInformation(), true);
                w.end();
            }
            w.start("dataset");
            w.dicomObject(dcm, grouplengths);
            w.end();
            w.newline(0);
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.flush();
        } catch (XMLStreamException ex) {
            throw new IOException("unable to write XML: " + ex.getMessage(), ex);
        }
    }

    private void dicomObject(DicomObject dcm, boolean grouplengths) throws XMLStreamException, DicomException {
        Enumeration<DataElement> elements = dcm.enumerateVRs(grouplengths);
        String prevGroup = null;
        while (elements.hasMoreElements()) {
            DataElement de = elements.nextElement();
            String group = DumpUtils.toHexString(de.getGroup(), 4);
            if (!group.equals(prevGroup)) {
                if (prevGroup != null) {
                    end();
                }
                start("dicom-group");
                xml.writeAttribute("group", group);
                prevGroup = group;
            }
            dataElement(de, grouplengths);
        }
        if (prevGroup != null) {
            end();
        }
    }

    private void dataElement(DataElement de, boolean grouplengths) throws XMLStreamException, DicomException {
        String element = DumpUtils.toHexString(de.getElement(), 4);
        boolean sequence = de.getVR() == 0x0A;
        start(sequence ? "dicom-sequence" : "dicom-element");
        xml.writeAttribute("element", element);
        xml.writeAttribute("vr", DDict.getTypeName(de.getVR()));
        xml.writeAttribute("name", DDict.getDescription(de.getTag()));
        xml.writeAttribute("vm", "" + de.size());
        for (int i = 0; i < de.size(); i++) {
            if (sequence) {
                start("dicom-sequence-item");
                xml.writeAttribute("card", "" + (i + 1));
                dicomObject(de.getSequenceItem(i), grouplengths);
                end();
            } else {
                start("dicom-element-value");
                xml.writeAttribute("card", "" + (i + 1));
                xml.writeCharacters(value(de, i));
                xml.writeEndElement();
                depth--;
            }
        }
        end();
    }

    private String value(DataElement de, int i) throws DicomException {
        String s;
        try {
            s = de.getString(i);
        } catch (DicomCharsetException ex) {
            log.warn(String.format("Unable to get String representation for data element %s",
                    DumpUtils.tagString(de.getGroup(), de.getElement())), ex);
            s = "<ERROR! DicomCharsetException (warning logged)>";
        }
        if (s == null) {
            return "";
        }
        return maxValueSize > 0 && s.length() > maxValueSize ? s.substring(0, maxValueSize) : s;
    }

    private void start(String name) throws XMLStreamException {
        newline(depth);
        xml.writeStartElement(name);
        depth++;
    }

    private void end() throws XMLStreamException {
        depth--;
        newline(depth);
        xml.writeEndElement();
    }

    private void newline(int level) throws XMLStreamException {
        if (indentsize > 0) {
            StringBuilder sb = new StringBuilder("\n");
            for (int k = 0; k < level * indentsize; k++) {
                sb.append(' ');
            }
            xml.writeCharacters(sb.toString());
        }
    }
}
