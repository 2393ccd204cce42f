package com.garberex.dicom.readers;

import com.garberex.codec.jpeg.JpegMarker;
import com.garberex.codec.jpeg.JpegUtil;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.MultiVRInputStream;
import com.garberex.dicom.Tag;
import com.garberex.dicom.TagReadEvent;
import com.garberex.dicom.TagReadListener;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.tool.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Factory to create new {@link DicomReader} instances.
 */
public class DicomReaderFactory {

	/**
	 * read a {@link DicomObject} from the stream, skipping the pixel data.
	 * 
	 * @see DicomReader#read(InputStream)
	 */
	public static DicomObject readWithoutPixelData(InputStream in)
			throws IOException, DicomException {
		return createReaderWithOffsetTableAndNoPixelData(null).read(in);
	}

	/**
	 * read a {@link DicomObject} from the stream, skipping the pixel data and
	 * notifying the given {@link ReaderObserver} about the fragments.
	 * 
	 * @see DicomReader#read(InputStream)
	 * 
	 */
	public static DicomObject readWithoutPixelData(InputStream in, ReaderObserver readerObserver) throws IOException, DicomException {
		return createReaderWithOffsetTableAndNoPixelData(readerObserver)
				.read(in);
	}

	/**
	 * read a {@link DicomObject} from the stream with the given transfer
	 * syntax, skipping the pixel data.
	 * 
	 * @param in
	 *            stream to read from
	 * @param tsUid
	 *            TransferSyntaxUID
	 * @see DicomReader#read(InputStream, int)
	 */
	public static DicomObject readWithoutPixelData(InputStream in, TransferSyntaxUID tsUid, ReaderObserver readerObserver)
			throws IOException, DicomException {
		return createReaderWithOffsetTableAndNoPixelData(readerObserver)
				.read(in, tsUid.getConstant());
	}

	/**
	 * This {@link TagReadListener} can be used to read DICOM files, but to skip
	 * the pixel data. In case the pixel data is encapsulated, the fragments are
	 * walked through and a {@link ReaderObserver} is notified with the
	 * fragments info.
	 */
	static class SkipPixelDataKeepOffsetTableTagReadListener implements
			TagReadListener {
		private ReaderObserver readerObserver;
		/*
		 * whether the observer subscribed to FragmentEvents and / or FragmentStartEvents;
		 * determined once in the constructor so it does not have to be retrieved for every fragment.
		 */
		private boolean fireFragmentEvent;
		private boolean fireFragmentStartEvent;
		
		/**
		 * @param readerObserver
		 *            can be <code>null</code>
		 */
		SkipPixelDataKeepOffsetTableTagReadListener(ReaderObserver readerObserver) {
			this.readerObserver = readerObserver;
			this.fireFragmentEvent = readerObserver != null && Arrays.asList(readerObserver.subscribedEvents()).contains(ReaderEvent.EventType.FRAGMENT_EVENT);
			this.fireFragmentStartEvent = readerObserver != null && Arrays.asList(readerObserver.subscribedEvents()).contains(ReaderEvent.EventType.FRAGMENT_START_EVENT);
		}

		/**
		 * called before the Data is read from the input stream
		 * 
		 * @see com.garberex.dicom.TagReadListener#afterHeader(com.garberex.dicom.TagReadEvent)
		 */
		public void afterHeader(TagReadEvent e) {
			if (e.getLengthAsLong() != DataElement.UNDEFINED_LENGTH_LONG) {
				// we just skip the bytes
				e.setDataReadStatus(2);
				return;
			}
			//
			// undefined length: walk through the encapsulated fragments
			try {
				// the first fragment is the offset table; for the following fragments
				// the JPEG start (SOI) and end (EOI, FFD9) markers are checked
				MultiVRInputStream multiVRInputStream = (MultiVRInputStream) e
						.getInputStream();

				TransferSyntaxUID tsu = TransferSyntax
						.get(TransferSyntax.getUIDEntry(multiVRInputStream
								.getCurrentTransferSyntax()).getValue());
				boolean fragmentedFramesAllowed = tsu.isFragmentedFrames(); 
				int startMarker = JpegMarker.startMarker(tsu.getConstant());
				boolean firstFragment = true;
				byte[] jpegEOItarget = { (byte) 0xFF, (byte) JpegMarker.EOI };
				byte[] peekNextFragment = new byte[16];
					while (true) {
						long fragmentLength = multiVRInputStream
								.readFragmentHeader();
						if (fragmentLength == -1) {
							break;
						}
						long eventOffset = multiVRInputStream.getOffset();
						if (fireFragmentStartEvent) {
							this.readerObserver.notify(new FragmentStartEvent(e.getDicomObject(), eventOffset, fragmentLength));
						}
						if (firstFragment) {
							multiVRInputStream.skipBytes(fragmentLength);
							if (fireFragmentEvent) {
								this.readerObserver.notify(new FragmentEvent(e.getDicomObject(), eventOffset, fragmentLength, true, true));
							}
							firstFragment = false;
							continue;
						}
						if (fragmentLength == 0) {
							continue;
						}
						if (fragmentedFramesAllowed && fireFragmentEvent) {
							// read a part and check JPEG begin and end markers
							boolean hasSOIMarker = JpegUtil.startWithSOI(multiVRInputStream, fragmentLength, startMarker);
							
							byte[] lastBytes = new byte[(int)Math.min(fragmentLength - (multiVRInputStream.getOffset() - eventOffset), 1024)]; 
							multiVRInputStream.skipBytes(fragmentLength - (multiVRInputStream.getOffset() - eventOffset) - lastBytes.length) ;
							multiVRInputStream.readFully(lastBytes);
							//
							boolean hasEOIMarker = ByteUtil.lastIndexOf(lastBytes, jpegEOItarget) >= 0;
							/* an end marker alone is not conclusive: if a next fragment follows,
							 * this fragment only ends the frame if the next fragment starts with an SOI marker.
							*/
							if (hasEOIMarker) {
								long nextFragmentLength = multiVRInputStream.peekFragmentHeader(); 
								if (nextFragmentLength > -1) {
									multiVRInputStream.readFully(peekNextFragment); 
									hasEOIMarker = JpegUtil.startWithSOI(new ByteArrayInputStream(peekNextFragment, 8, peekNextFragment.length - 8), peekNextFragment.length, startMarker);
									// push back the peeked bytes
									multiVRInputStream.unread(peekNextFragment); 
								}
							}
							this.readerObserver.notify(new FragmentEvent(e
									.getDicomObject(), eventOffset, fragmentLength, hasSOIMarker, hasEOIMarker));
						} else {
							multiVRInputStream.skipBytes(fragmentLength);
							if (fireFragmentEvent) {
								this.readerObserver.notify(new FragmentEvent(e.getDicomObject(), eventOffset, fragmentLength, true, true));
							}
						}
					}
					e.setDataReadStatus(3);
					return;
				} catch (Exception ex) {
					throw new RuntimeException(
							"DicomException while reading pixel data fragments: "
									+ ex, ex);
				}
		}
	}

	/**
	 * @see #createReaderWithOffsetTableAndNoPixelData(ReaderObserver)
	 */
	public static DicomReader createReaderWithNoPixelData() {
		return createReaderWithOffsetTableAndNoPixelData(null);
	}

	/**
	 * creates a {@link DicomReader} that skips the reading of the PixelData
	 * value. 
	 * If the pixel data is encapsulated, the {@link ReaderObserver}
	 * is notified about each fragment. <br>
	 * 
	 * This allows reading the Dicom header of an image file that might be very big,
	 * without reading the actual binary data.
	 */
	public static DicomReader createReaderWithOffsetTableAndNoPixelData(
			ReaderObserver readerObserver) {
		DicomReader dicomReader = new DicomReader();

		// listener for the Pixel Data tag (7FE0,0010)
		dicomReader.addTagReadListener(
				new SkipPixelDataKeepOffsetTableTagReadListener(readerObserver),
				Tag.PixelData);
		return dicomReader;
	}

}
