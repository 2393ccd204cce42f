/*
 * Represents one record of a DICOMDIR file that is read from disk only when asked for. getChild
 * and getNext follow the offsets stored in this record's DicomObject, read the item at that file
 * position and wrap it in a new record. appendChild and appendNext write a new record to the
 * directory's append stream and store its offset in this record's object. They also ask
 * jitDicomDir to rewrite the file value at positionLower or positionNext later. JITOffsetListener
 * reports where the two offset values sit inside an item, so every record knows where its own link
 * values are stored.
 */
package com.garberex.dicom.dir.jit;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.DicomWriter;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.dir.DirectoryRecord;
import com.garberex.dicom.dir.DirectoryRecordType;
import com.garberex.dicom.dir.JITDicomDirException;
import com.garberex.dicom.dir.ReferencedFileId;
import com.garberex.dicom.dir.impl.ReferencedFileIdImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JITDirectoryRecordImpl implements DirectoryRecord {

	private DicomObject dicomObject;
	private DirectoryRecord child;
	private DirectoryRecord next;
	private boolean inUse;
	private DirectoryRecordType directoryRecordType;
	private ReferencedFileId referencedFileId;
	/**
	 * Supplies the file, transfer syntax, append stream and scheduled updates; it stays null for
	 * records made with the two-argument constructor until append attaches them.
	 */
	private JITDicomDirImpl jitDicomDir;
	
	/**
	 * file position of the value holding the offset of the next sibling directory-record.
	 */
	private long positionNext;
	
	/**
	 * file position of the value holding the offset of the child directory-record.
	 */
	private long positionLower;
	
	/**
	 * Makes a record that is not yet in any file: its object is empty, both positions stay 0 and
	 * jitDicomDir is null until another record's append writes it.
	 */
	public JITDirectoryRecordImpl(DirectoryRecordType directoryRecordType, boolean inUse) {
		dicomObject = new DicomObject();
		this.directoryRecordType = directoryRecordType; 
		this.inUse = inUse;
	}
	
	/**
	 * Makes a record read from the directory file; positionNext and positionLower are absolute
	 * file positions of its two link values.
	 */
	public JITDirectoryRecordImpl(JITDicomDirImpl jitDicomDir, DicomObject dicomObject, 
							long positionNext, long positionLower) throws DicomException  {
		this.jitDicomDir = jitDicomDir;
		this.dicomObject = dicomObject;
		// Any nonzero value of tag 0x41410 counts as in use.
		this.inUse = dicomObject.getI(0x41410) != 0;
		this.directoryRecordType = DirectoryRecordType.get(dicomObject.getS(0x41430));
		
		// If no ReferencedFileIdImpl can be built from the object, referencedFileId stays null.
		try {
			referencedFileId = new ReferencedFileIdImpl(dicomObject);
		} catch (DicomException e) {}
		
		this.positionNext = positionNext;
		this.positionLower = positionLower;
	}
	
	/**
	 * @see com.garberex.dicom.dir.DirectoryRecord#isInUse()
	 */
	public boolean isInUse() {
		return inUse;
	};

	/**
	 * @see com.garberex.dicom.dir.DirectoryRecord#getReferencedFileId()
	 */
	public ReferencedFileId getReferencedFileId() {
		return referencedFileId;
	};

	/**
	 * @see com.garberex.dicom.dir.DirectoryRecord#getDirectoryRecordType()
	 */
	public DirectoryRecordType getDirectoryRecordType() {
		return directoryRecordType;
	}

	/**
	 * @see com.garberex.dicom.dir.DirectoryRecord#getChild()
	 */
	public DirectoryRecord getChild() {
		FileInputStream fin = null;
		try {
			// A missing value and an offset of 0 both mean there is no child.
			Long offset = dicomObject.getLong(0x41420, 0);
			if (offset == null) {
				return null;
			} else if (offset.longValue() == 0) {
				return null;
			} else {
				// Each call opens and closes its own stream, so every call rereads the item and
				// returns a new record instance.
				fin = new FileInputStream(jitDicomDir.getFile());
				fin.getChannel().position(offset.longValue());
				
				DicomReader itemReader = new DicomReader();
				JITOffsetListener jol = new JITOffsetListener();
				itemReader.addTagReadListener(jol);
				
				DicomObject childItem = itemReader.readSequenceItem(fin, jitDicomDir.getTransferSyntax());
				// The listener's positions are relative to the item start; adding the item offset
				// makes them absolute, e.g. an item at 1000 with a reported 12 gives positionNext
				// 1012.
				return new JITDirectoryRecordImpl(jitDicomDir, childItem, offset.longValue() + jol.getPositionNextDirRecordOffset(), offset.longValue() + jol.getPositionLowerDirRecordOffset());
			}
		} catch (DicomException ex) {
			// Checked failures are wrapped in the unchecked JITDicomDirException, so the interface
			// method can throw without declaring it.
			throw new JITDicomDirException(ex);
		} catch (IOException ex) {
			throw new JITDicomDirException(ex);
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (IOException ioex) {
				throw new JITDicomDirException(ioex);
			}
		}
	}

	public void setJITDicomDir(JITDicomDirImpl jitDicomDir) {
		this.jitDicomDir = jitDicomDir;
	}
	
	/**
	 * @see com.garberex.dicom.dir.DirectoryRecord#setChild(DirectoryRecord)
	 */
	public void setChild(DirectoryRecord child) {
		this.child = child;
	}

	/**
	 * @see com.garberex.dicom.dir.DirectoryRecord#getNext()
	 */
	public DirectoryRecord getNext() {
		FileInputStream fin = null;
		try {
			// Same steps as getChild, but it follows the offset in tag 0x41400.
			Long offset = dicomObject.getLong(0x41400, 0);
			if (offset == null) {
				return null;
			} else if (offset.longValue() == 0) {
				return null;
			} else {
				fin = new FileInputStream(jitDicomDir.getFile());
				fin.getChannel().position(offset.longValue());
				
				DicomReader itemReader = new DicomReader();
				JITOffsetListener jol = new JITOffsetListener();
				itemReader.addTagReadListener(jol);

				DicomObject item = itemReader.readSequenceItem(fin, jitDicomDir.getTransferSyntax());
				return new JITDirectoryRecordImpl(jitDicomDir, item,
												offset.longValue() + jol.getPositionNextDirRecordOffset(),
												offset.longValue() + jol.getPositionLowerDirRecordOffset());
			}
		} catch (DicomException ex) {
			throw new JITDicomDirException(ex);
		} catch (IOException ex) {
			throw new JITDicomDirException(ex);
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (IOException ioex) {
				throw new JITDicomDirException(ioex);
			}
		}
	}

	/**
	 * @see com.garberex.dicom.dir.DirectoryRecord#appendChild(DirectoryRecord, int, int)
	 */
	public void appendChild(DirectoryRecord directoryRecord, int seqLengthOpt, int groupLengthOpt) throws IOException, DicomException {
		// A child can be appended only once; a nonzero offset already in tag 0x41420 is refused.
		if (dicomObject.getLong(0x41420, 0).longValue() != 0L) {
			throw new DicomException("unable to append child. Record already references other sibling record");
		} else {
			long recordOffset = append(directoryRecord, seqLengthOpt, groupLengthOpt, positionLower);
			// Keeps the object in memory in step with the value that append scheduled to be
			// written at positionLower.
			dicomObject.setLong(0x41420, recordOffset, 0);
		}
	}

	/**
	 * @see com.garberex.dicom.dir.DirectoryRecord#appendNext(DirectoryRecord, int, int)
	 */
	public void appendNext(DirectoryRecord directoryRecord, int seqLengthOpt, int groupLengthOpt) throws IOException, DicomException {
		// A sibling can be appended only while tag 0x41400 is still 0.
		if (dicomObject.getLong(0x41400, 0).longValue() != 0L) {
			throw new DicomException("unable to append sibling. Record already references other sibling record");
		} else {
			long recordOffset = append(directoryRecord, seqLengthOpt, groupLengthOpt, positionNext);
			// Mirrors the scheduled file update at positionNext in the object in memory.
			dicomObject.setLong(0x41400, recordOffset, 0);
		}
	}

	/**
	 * Set by append on the record it writes, so later appends to that record know where to patch.
	 */
	void setPositionNext(long positionNext) {
		this.positionNext = positionNext;
	}
	
	void setPositionLower(long positionLower) {
		this.positionLower = positionLower;
	}
	
	/**
	 * Accepts only JITDirectoryRecordImpl; any other DirectoryRecord fails the cast. Returns the
	 * file offset at which the new item starts.
	 */
	private long append(DirectoryRecord directoryRecord, int seqLengthOpt, int groupLengthOpt, long updatePosition) throws IOException, DicomException {
		JITDirectoryRecordImpl jitRecord = (JITDirectoryRecordImpl) directoryRecord;
		jitRecord.setJITDicomDir(jitDicomDir);
		// Taken before anything is written, so it is the offset of the 8-byte header written next.
		long newRecordOffset = jitDicomDir.newRecordOffset();
		OutputStream appendStream = jitDicomDir.getAppendOutputStream();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		/*
		 * using an undefined length for the directory-record item, because we don't know
		 * the record-length yet...
		 */		
		if (TransferSyntax.isBigEndian(jitDicomDir.getTransferSyntax())) {
			appendStream.write(new byte[] { (byte) 0xFF, (byte) 0xFE, (byte) 0xE0, (byte) 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
		} else {
			appendStream.write(new byte[] { (byte) 0xFE, (byte) 0xFF, (byte) 0x00, (byte) 0xE0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
		}

		//new record, so initialize correctly:
		DicomObject dcm = jitRecord.getDicomObject();
		dcm.setLong(0x41420, 0L, 0);
		dcm.setLong(0x41400, 0L, 0);
		dcm.setInteger(0x41410, 65535, 0);
		
		//write dataset:
		DicomWriter dcmWriter = new DicomWriter();
		// The dataset is first written to a buffer, so the same bytes can be both appended and
		// parsed again.
		dcmWriter.writeDataSet(dcm, bout, jitDicomDir.getTransferSyntax(), seqLengthOpt, groupLengthOpt);
		byte[] appendBytes = bout.toByteArray();
		appendStream.write(appendBytes);

		DicomReader dcmReader = new DicomReader();
		JITOffsetListener offsetListener = new JITOffsetListener();
		dcmReader.addTagReadListener(offsetListener);
		// Parsing the written bytes tells where the two link values ended up in the encoded
		// dataset.
		dcmReader.read(new ByteArrayInputStream(appendBytes));

		// The 8 skips the item header written above, e.g. newRecordOffset 5000 with a reported 20
		// gives 5028.
		jitRecord.setPositionNext(newRecordOffset + 8 + offsetListener.getPositionNextDirRecordOffset());
		jitRecord.setPositionLower(newRecordOffset + 8 + offsetListener.getPositionLowerDirRecordOffset());
				
		// Ends the undefined-length item with an 8-byte marker, using the same byte order as the
		// opening header.
		if (TransferSyntax.isBigEndian(jitDicomDir.getTransferSyntax())) {
			appendStream.write(new byte[] { (byte) 0xFF, (byte) 0xFE, (byte) 0xE0, (byte) 0x0D, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
		} else {
			appendStream.write(new byte[] { (byte) 0xFE, (byte) 0xFF, (byte) 0x0D, (byte) 0xE0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
		}

		// The parent's link in the file is not patched here; jitDicomDir is asked to update the
		// value at updatePosition later.
		jitDicomDir.scheduleUpdateUL(updatePosition, newRecordOffset);
		return newRecordOffset;
	}

	/**
	 * @see com.garberex.dicom.dir.DirectoryRecord#setNext(DirectoryRecord)
	 */
	public void setNext(DirectoryRecord next) {
		this.next = next;
	}

	public DicomObject getDicomObject() {
		return dicomObject;
	}
	
	public void setDicomObject(DicomObject dicomObject) {
		// A null object would break append and the getters that read tags.
		if (dicomObject == null) {
			throw new IllegalArgumentException("DicomObject cannot be null");
		}
		this.dicomObject = dicomObject;
	}

	/**
	 * @see com.garberex.dicom.dir.DirectoryRecord#setInUse(boolean)
	 */
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	/**
	 * @see com.garberex.dicom.dir.DirectoryRecord#setDirectoryRecordType(DirectoryRecordType)
	 */
	public void setDirectoryRecordType(DirectoryRecordType directoryRecordType) {
		this.directoryRecordType = directoryRecordType;
	}

	/**
	 * @see com.garberex.dicom.dir.DirectoryRecord#setReferencedFileId(String[])
	 */
	public void setReferencedFileId(String[] referencedFileIdComponent) {
		this.referencedFileId = new ReferencedFileIdImpl(referencedFileIdComponent);
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return directoryRecordType.toString() + " Record";
	}

}
