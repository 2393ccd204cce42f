/*
 * Reads a DICOMDIR file and flattens its record tree into a list of pseudo instances, one for each
 * leaf record that references a file. Each level of the recursive walk passes its own tags down as
 * context, so each pseudo instance merges its patient, study and series tags with the leaf
 * record's own tags.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.util;

import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.dir.DicomDir;
import com.garberex.dicom.dir.DicomDirReader;
import com.garberex.dicom.dir.DirectoryRecord;
import com.garberex.dicom.dir.DirectoryRecordType;
import com.garberex.dicom.dir.impl.DicomDirReaderImpl;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinearDicomdir {

	private static final Logger LOG = LoggerFactory.getLogger(LinearDicomdir.class);
	
	final File inputFile;
	final DicomDirReader reader = new DicomDirReaderImpl();
	
	public LinearDicomdir(File inputFile) {
		this.inputFile = inputFile;
	}
	
	/**
	 * Appends to the caller's list and keeps any existing entries; read or parse failures
	 * propagate as DicomException or IOException.
	 */
	public void flattenTo(List<DicomObject> instances) throws DicomException, IOException {
		DicomDir dir = reader.read(inputFile);
		processRecursively(dir.getRootDirectoryRecord(), null, null, null, instances);
	}
		
	private void processRecursively(DirectoryRecord src, DicomObject patientTags, DicomObject studyTags, DicomObject seriesTags, List<DicomObject> destinations) throws DicomException {
		// Siblings are walked in this loop and children by recursion, so recursion depth follows
		// the tree's depth and not the number of siblings.
		for (; src != null; src = src.getNext()) {
			DicomObject dicom = src.getDicomObject();
			final DirectoryRecordType type = src.getDirectoryRecordType();
			final String typeName = type == null ? "<unknown>" : type.getName();
			switch (typeName) {
			case "PATIENT":
				// A new patient resets the study and series context to null, so tags from an
				// earlier patient's branch never leak into this one.
				processRecursively(src.getChild(), dicom, null, null, destinations);
				break;
			case "STUDY":
				processRecursively(src.getChild(), patientTags, dicom, null, destinations);
				break;
			case "SERIES":
				processRecursively(src.getChild(), patientTags, studyTags, dicom, destinations);
				break;
			case "IMAGE":
			case "RADIAL IMAGE":
			case "ENHANCED TEST IMAGE":
			case "COMPRESSED AUDIO INSTANCE":
			case "REGISTRATION":
			case "FIDUCIAL":
			case "RAW DATA":
			case "SPECTROSCOPY":
			case "ENCAPSULATED DOCUMENT":
			case "STEREOMETRIC RELATIONSHIP":
			case "COLOR PALETTE":
			case "KEY OBJECT DOC":
			// The default label shares this branch, so any unlisted type, including a null record
			// type mapped to "<unknown>", is treated as an instance.
			default:
				// Every other record type becomes a pseudo instance if it references a file
				final DataElement de = dicom.getDataElement(0x0004_1500);
				if (de == null || de.size() == 0)
					LOG.warn("Skipping DICOMDIR record of type {} without ReferencedFileID, in {}", typeName, inputFile);
				else {
					final DicomObject pseudoInstance = new DicomObject();
					// Tags are copied in the order patient, study, series, then the record itself;
					// only the record's own copy keeps the listed group 4 elements.
					copyTags(patientTags, pseudoInstance, false);
					copyTags(studyTags, pseudoInstance, false);
					copyTags(seriesTags, pseudoInstance, false);
					copyTags(dicom, pseudoInstance, true);
					destinations.add(pseudoInstance);					
				}
				break;
			case "PRIVATE":
				// ignored
				break;
			}
		}
	}

	private void copyTags(DicomObject from, DicomObject to, boolean includeCertainGroup4Elements) throws DicomException {
		// Records outside a patient/study/series hierarchy have no parent tags
		if (from == null)
			return;
		final Iterator<DataElement> it = from.enumerateVRs(false).asIterator();
		while (it.hasNext()) {
			final DataElement de = it.next();
			
			final int group = de.getGroup();
			final int elem = de.getElement();
			// Group 4 elements are dropped unless includeCertainGroup4Elements is set and the
			// element is 0x1500, 0x1510, 0x1511 or 0x1512; all other groups are always copied.
			if (group != 4 || (includeCertainGroup4Elements && (elem == 0x1500 || elem == 0x1510 || elem == 0x1511 || elem == 0x1512))) {
				// copy
				for (int i = 0; i < de.size(); ++i)
					to.set_ge(group, de.getElement(), de.getValue(i), i);
			}
		}
	}	
}
