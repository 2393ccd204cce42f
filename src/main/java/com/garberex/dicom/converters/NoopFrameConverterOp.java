package com.garberex.dicom.converters;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomUtils;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.Tag;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.log.JdtLogger;

/**
 * Converter implementation that passes the frame value data through unchanged, except that
 * OW pixel data words are swapped when converting from or to explicit VR big endian.
 */
public class NoopFrameConverterOp extends BaseFrameConverterOp {

	private static JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(NoopFrameConverterOp.class);

	private TransferSyntaxUID targetTransferSyntaxUID;

	public NoopFrameConverterOp() {
		this(null);
	}

	/**
	 * @param targetTransferSyntaxUID E.g. TransferSyntax.ExplicitVRLittleEndianUID
	 */
	public NoopFrameConverterOp(TransferSyntaxUID targetTransferSyntaxUID) {
		// Only the three native uncompressed syntaxes are accepted. They are compared by
		// reference, so callers must pass the TransferSyntax constants. A null target keeps the
		// source syntax.
		if (targetTransferSyntaxUID != null
				&& targetTransferSyntaxUID != TransferSyntax.ImplicitVRLittleEndianUID
				&& targetTransferSyntaxUID != TransferSyntax.ExplicitVRLittleEndianUID
				&& targetTransferSyntaxUID != TransferSyntax.ExplicitVRBigEndianUID) {
			throw new IllegalArgumentException(
					"Specified transfer syntax must be one of ILE,ELE,EBE");
		}

		this.targetTransferSyntaxUID = targetTransferSyntaxUID;
	}

	@Override
	public boolean canConvert(DicomObject dcm) {

		if (this.targetTransferSyntaxUID != null) {
			try {
				// Fails if a native target transfer syntax is specified and the source is encapsulated
				TransferSyntaxUID sourceTransferSyntax = getTransferSyntax(dcm);
				boolean encapsulated = sourceTransferSyntax.isEncapsulated();
				if (encapsulated) {
					log.warn("cannot convert from an encapsulated transfer syntax ("
							+ sourceTransferSyntax.getName()
							+ ") to a specified native transfer syntax");
				}
				// An encapsulated source holds compressed fragments that this class cannot unpack,
				// so it is refused once a native target is set.
				return !encapsulated;
			} catch (DicomException ex) {
				log.warn("cannot convert: " + ex);
				return false;
			}
		}
		else {
			// No target specified: the frame value data is kept as it is
			return true;
		}
	}

	/**
	 * @param dcm 
	 * @return Returns the specified target transfer syntax or the source transfer syntax if 
	 * 		   none was specified.
	 * @throws DicomException If the source transfer syntax cannot be determined
	 */
	@Override
	public TransferSyntaxUID getConvertedTransferSyntax(DicomObject dcm) throws DicomException {
		if (this.targetTransferSyntaxUID != null) {
			return this.targetTransferSyntaxUID;
		} 
		else {
			// With no target, the output keeps the syntax named in the file meta information.
			if (dcm.getFileMetaInformation() != null) {
				try {
					// 131088 = (0002,0010) Transfer Syntax UID
					return (TransferSyntaxUID) TransferSyntax.getUIDEntry(dcm.getFileMetaInformation()
							.getString(Tag.TransferSyntaxUID, 0));
				} catch (UnknownUIDException ex) {
					throw new DicomException("Unable to determine transfer syntax: "
							+ ex.getMessage());
				}
			} 
			else {
				throw new DicomException(
						"Unable to determine transfer syntax.Missing file meta information.");
			}
		}
	}

	@Override
	public byte[] convert(byte[] frame, ImageInfo imageInfo) {

		if (needsByteSwap(imageInfo.getPixelDataVRType(), imageInfo.getTransferSyntaxUID(),
				this.targetTransferSyntaxUID)) {
			// The frame is swapped in place and the same array is returned, so the caller's buffer
			// is changed.
			DicomUtils.swapWords(frame);
		}

		return frame;
	}

	/**
	 * Only OW data is swapped. The source and target must be different objects, and one of them
	 * must be explicit VR big endian; two little endian syntaxes share byte order.
	 */
	private boolean needsByteSwap(int pixelDataVRType, TransferSyntaxUID sourceTransferSyntaxUID,
			TransferSyntaxUID targetTransferSyntaxUID) {
		// 24 = OW
		if (pixelDataVRType != 24)
			return false;
		if (targetTransferSyntaxUID == null || sourceTransferSyntaxUID == targetTransferSyntaxUID) {
			return false;
		} else {
			return sourceTransferSyntaxUID == TransferSyntax.ExplicitVRBigEndianUID
					|| targetTransferSyntaxUID == TransferSyntax.ExplicitVRBigEndianUID;
		}
	}

	private TransferSyntaxUID getTransferSyntax(DicomObject dcm) throws DicomException {

		DicomObject fmi = dcm.getFileMetaInformation();
		if (fmi == null)
			throw new DicomException("cannot convert: missing file meta information");

		// 131088 = (0002,0010) Transfer Syntax UID
		String ts = fmi.getString(Tag.TransferSyntaxUID, 0);
		// Unknown UIDs come back as null here and become a DicomException, whereas getUIDEntry
		// throws UnknownUIDException.
		TransferSyntaxUID transferSyntaxUID = TransferSyntax.get(ts);
		if (transferSyntaxUID == null)
			throw new DicomException("cannot convert: unknown transfer syntax " + ts);

		return transferSyntaxUID;
	}

}
