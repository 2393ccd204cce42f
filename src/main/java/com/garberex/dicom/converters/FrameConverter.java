/*
 * Re-encodes the pixel data of a DICOM stream with a FrameConverterOp while copying the rest of
 * the dataset to the output. transform wraps the output in an offset-counting stream and reads the
 * input with a DicomReader whose PixelHandler is called on the Pixel Data header. The handler
 * writes the modified non-pixel dataset and the pixel data header, then processPixelData reads
 * frames in batches, converts them serially or on a thread pool, and writes them either native or
 * as fragments. Finally it copies the elements that follow the pixel data. Per-frame offsets and
 * lengths are kept in instance fields that each transform call overwrites, and transform returns
 * them; observers are notified at fixed points along the way.
 */
package com.garberex.dicom.converters;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DDictEntry;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.DicomWriter;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.MultiVRInputStream;
import com.garberex.dicom.MultiVROutputStream;
import com.garberex.dicom.OffsetOutputStream;
import com.garberex.dicom.Tag;
import com.garberex.dicom.TagRead2Listener;
import com.garberex.dicom.TagReadEvent;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.converters.FrameConverterResult.FrameResult;
import com.garberex.log.JdtLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts frame data using a {@link FrameConverterOp}
 */
public class FrameConverter extends Observable {
   private static final JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(FrameConverter.class);

   /**
    * Decides the target transfer syntax, the pixel data length and VR, and the rewritten header
    * dataset, and converts each frame.
    */
   private final FrameConverterOp frameConverterOp;
   /**
    * Set in afterHeader from the op and then read by writePixelDataHeader, processPixelData and
    * writeModifiedDicomObject; null until a top-level Pixel Data element has been reached.
    */
   private TransferSyntaxUID newTransferSyntaxUID;
   /**
    * Wraps the caller's stream so that native frame offsets can be taken from its running byte
    * count; a new one is created by each transform call.
    */
   private OffsetOutputStream offsetOut;
   /**
    * Filled by processPixelData with one entry per frame and paired with frameLengths; both stay
    * null until top-level pixel data has been processed.
    */
   private long[] frameOffsets;
   private long[] frameLengths;

   /**
    * Copy-on-write lets observers be added or removed while a fire method is iterating; each loop
    * runs over a snapshot of the list.
    */
   private final List<FrameConverterObserver> frameConverterObserverList = new CopyOnWriteArrayList<>();
   /**
    * Number of frames read, converted and written per batch; 1 selects SerialBatchProcessor and
    * larger values select a thread pool of that size.
    */
   private int parallelTasks = 1;

   public FrameConverter(FrameConverterOp frameConverterOp) {
      this(frameConverterOp, 1);
   }

   public FrameConverter(FrameConverterOp frameConverterOp, int parallelTasks) {
      // The batch arrays and the thread pool are sized by this value, so zero or negative values
      // are rejected up front.
      if (parallelTasks < 1) {
         throw new IllegalArgumentException("parallelTasks must be greater than 0");
      }
      this.frameConverterOp = frameConverterOp;
      this.parallelTasks = parallelTasks;
   }

   public void addFrameConverterObserver(FrameConverterObserver frameConverterObserver) {
      frameConverterObserverList.add(frameConverterObserver);
   }

   public void removeFrameConverterObserver(FrameConverterObserver frameConverterObserver) {
      frameConverterObserverList.remove(frameConverterObserver);
   }

   private void fireBeforePixelDataRead(DicomObject dcm) {
      for (FrameConverterObserver frameConverterObserver : frameConverterObserverList) {
         frameConverterObserver.beforePixelDataRead(dcm);
      }
   }

   private void fireBeforePixelDataWritten(DicomObject dcm) {
      for (FrameConverterObserver frameConverterObserver : frameConverterObserverList) {
         frameConverterObserver.beforePixelDataWritten(dcm);
      }
   }

   private void fireFrameWritten(Integer frameIndex, FrameResult frameResult) {
      for (FrameConverterObserver frameConverterObserver : frameConverterObserverList) {
         frameConverterObserver.frameWritten(frameIndex, frameResult);
      }
   }

   private void fireConversionCompleted() {
      for (FrameConverterObserver frameConverterObserver : frameConverterObserverList) {
         frameConverterObserver.conversionCompleted();
      }
   }

   public FrameConverterResult transform(InputStream in, OutputStream out) throws IOException, DicomException {
      offsetOut = new OffsetOutputStream(out);

      DicomReader dicomReader = new DicomReader();
      // Only Pixel Data triggers the handler, which produces all of the output from inside this
      // read call.
      dicomReader.addTagReadListener(new PixelHandler(), Tag.PixelData); // Pixel Data
      dicomReader.read(in);

      // One result per frame, pairing the offset and length recorded while writing; e.g. 3 frames
      // give 3 FrameResults in frame order.
      FrameResult[] frameResults = new FrameResult[frameOffsets.length];
      for(int i=0; i<frameResults.length; i++) {
         frameResults[i] = new FrameResult(frameOffsets[i], frameLengths[i]);
      }
      return new FrameConverterResult(frameResults);
   }

   private void writeModifiedDicomObject(DicomObject dicomObject) throws DicomException, IOException {
      DicomWriter dicomWriter = new DicomWriter();
      // File meta information is written only when the source had it, and the dataset is encoded
      // with the op's target transfer syntax.
      dicomWriter.write(dicomObject, offsetOut, dicomObject.getFileMetaInformation() != null, newTransferSyntaxUID.getConstant(), false, false);
   }

   // event handler for TAG_READ events
   class PixelHandler implements TagRead2Listener {

      /**
       * Called once the Pixel Data tag, VR and length are read but before the value; the handler
       * consumes the value itself from the event's input stream.
       */
      public void afterHeader(TagReadEvent e) {
         // only process top level pixeldata (skip for example pixeldata
         // in an icon image sequence)
         if (e.getDicomObject().getParent() != null) {
            // Pixel data nested in a sequence item, such as an icon image, gets status 0 and is
            // neither converted nor written here.
            e.setDataReadStatus(0);
            return;
         }
         
         // Top-level pixel data is marked with status 3 before the handler consumes the value from
         // the stream.
         e.setDataReadStatus(3);
         fireBeforePixelDataRead(e.getDicomObject());

         // image info for each frame is the same
         ImageInfo imageInfo = null;
         // variables for determining pixeldata length and type
         long pixelDataLength = e.getLengthAsLong();
         // Source VR type; it is replaced below by the op's converted type before the header is
         // written.
         int pixelDataType = e.getVRType();


         try {
            // determine transfer syntax
            if (e.getDicomObject().getFileMetaInformation() == null) {
               // The source transfer syntax is taken only from file meta information, so a dataset
               // without it cannot be converted.
               throw new DicomException("Missing file meta information in source dataset");
            }
            DicomObject dcm = e.getDicomObject();
            // Number of Frames defaults to 1 when absent, and Planar Configuration is null when
            // absent.
            imageInfo = new ImageInfo(
                  (TransferSyntaxUID) UID.getUIDEntry(
                        dcm.getFileMetaInformation().getString(Tag.TransferSyntaxUID, 0) // Transfer Syntax UID
                  ),
                  dcm.getSize(0x00280008) > 0 ? dcm.getInteger(0x00280008, 0) : 1, // Number of Frames
                  dcm.getInteger(0x00280010, 0), // Rows
                  dcm.getInteger(0x00280011, 0), // Columns
                  dcm.getString(0x00280004, 0), // Photometric Interpretation
                  dcm.getInteger(Tag.SamplesPerPixel, 0), // Samples per Pixel
                  dcm.getInteger(0x00280100, 0), // Bits Allocated
                  dcm.getSize(Tag.PlanarConfiguration) > 0 ? dcm.getInteger(Tag.PlanarConfiguration, 0) : null, // Planar Configuration
                  pixelDataType);

            // The op sees the original dataset here; the target syntax chosen now drives every
            // later write.
            newTransferSyntaxUID = frameConverterOp.getConvertedTransferSyntax(e.getDicomObject());
            // determine/override some of the values using the converter op
            pixelDataLength = frameConverterOp.getConvertedPixelDataLength(e.getDicomObject(), pixelDataLength, pixelDataType);
            // The source length from the event is passed, not the converted length computed on the
            // line above.
            pixelDataType = frameConverterOp.getConvertedPixelDataType(e.getDicomObject(), e.getLengthAsLong(), pixelDataType);
         }
         catch (DicomException | UnknownUIDException ex) {
            // Checked exceptions are wrapped in RuntimeException so they can leave this listener
            // method unchecked.
            throw new RuntimeException(ex);
         }

         DicomObject dicomObject;
         try {
            // The op returns the dataset used for the non-pixel part of the output, e.g. with
            // attributes adjusted to the new encoding.
            dicomObject = frameConverterOp.modifyDicomObject(e.getDicomObject());
         }
         catch (DicomException ex) {
            throw new RuntimeException(ex);
         }

         // get an output stream for writing the frames
         MultiVROutputStream multiVROutputStream = new MultiVROutputStream(offsetOut);
         // Frame data and trailing elements written through this stream use the target encoding,
         // not the source one.
         multiVROutputStream.setTransferSyntax(newTransferSyntaxUID.getConstant());

         try {
            // write the non pixeldata part of the dataset first
            writeModifiedDicomObject(dicomObject);

            // Observers run after the header dataset is on the output and before the Pixel Data
            // tag is written.
            fireBeforePixelDataWritten(dicomObject);
            // write pixeldata tag and VR first
            writePixelDataHeader(multiVROutputStream, pixelDataLength, pixelDataType);
         }
         catch (Exception ex) {
            throw new RuntimeException(ex);
         }

         try {
            log.debug("pixel data length: " + e.getLengthAsLong());
            // The returned count covers only the pixel data value: frames, BOT, delimiter or
            // padding, but not the element header.
            long bytesWritten = processPixelData(imageInfo, (MultiVRInputStream) e.getInputStream(), multiVROutputStream);

            // check for length conversion issues
            if (pixelDataLength != DataElement.UNDEFINED_LENGTH_LONG && pixelDataLength != bytesWritten) {
               throw new RuntimeException("Error in frame conversion: specified pixeldata length: " + pixelDataLength +
                                       " but actually written " + bytesWritten);
            }

            // Elements after the pixel data are read with the source syntax and re-encoded with
            // the target syntax.
            processAfterPixelData((MultiVRInputStream) e.getInputStream(), multiVROutputStream, imageInfo.getTransferSyntaxUID());
         }
         catch (Exception ex) {
            throw new RuntimeException(ex);
         }

         // let observers know we're done
         fireConversionCompleted();
      }

      public void afterData(TagReadEvent e) {
         // Only logged; all conversion work happens in afterHeader.
         log.debug("afterData: " + e);
      }
   }

   /**
    * Converts the first batchSize entries of frameBatch into the same slots of convertedFrameBatch
    * and reports timings in milliseconds.
    */
   interface BatchProcessor {
      BatchTiming processBatch(FrameConverterOp frameConverterOp, byte[][] frameBatch, byte[][] convertedFrameBatch,
                               int batchSize, ImageInfo imageInfo) throws DicomException;
   }

   private void writePixelDataHeader(MultiVROutputStream vrOutputStream, long length, int dcm_type)
         throws IOException {
      // Writes the tag as group then element; implicit VR is followed only by a 4-byte length,
      // while explicit VR writes the VR name, two zero bytes, then a 4-byte length.
      DDictEntry pixelDataDDictEntry = DDict.getEntry(Tag.PixelData); // Pixel Data
      vrOutputStream.writeInt16(pixelDataDDictEntry.getGroup());
      vrOutputStream.writeInt16(pixelDataDDictEntry.getElement());
      if (!newTransferSyntaxUID.isExplicit()) {
         vrOutputStream.writeInt32((int) length);
      }
      else {
         String typeDesc = DDict.getTypeName(dcm_type);
         vrOutputStream.writeString(typeDesc);
         vrOutputStream.write(new byte[] { 0, 0 });
         vrOutputStream.writeInt32((int) length);
      }
   }

   private long processPixelData(ImageInfo imageInfo, MultiVRInputStream multiVRInputStream,
                                 MultiVROutputStream multiVROutputStream)
         throws DicomException, IOException {

      // calculate byte size as long
      long frameSizeBits = imageInfo.getRows() * imageInfo.getColumns()
            * imageInfo.getBitsAllocated() * imageInfo.getSamplesPerPixel();
      // Sizes that do not fill whole bytes are rejected, e.g. 3 x 3 x 1 bit x 1 sample = 9 bits.
      if (frameSizeBits % 8 > 0) {
         throw new DicomException("frame size (rows * columns * bitsAllocated * samplesPerPixel )must be byte aligned");
      }
      long frameSize = frameSizeBits / 8;
      // calculatedLength is only logged and is not compared with the source length.
      long calculatedLength = imageInfo.getFrames() * frameSize;
      log.debug("frameSize: " + frameSize + "calculated length: " + calculatedLength);

      frameOffsets = new long[imageInfo.getFrames()];
      frameLengths = new long[imageInfo.getFrames()];
      long bytesWritten = 0;


      // One reusable buffer of frameSize bytes per task for native reading; encapsulated reading
      // passes null and the reader returns its own array.
      byte[][] frameBatch = IntStream.range(0, parallelTasks).mapToObj(k -> new byte[(int)frameSize]).toArray(byte[][]::new);
      // Filled slot by slot by the batch processor and read back in the write loop.
      byte[][] convertedFrameBatch = new byte[parallelTasks][];

      long[] frameProcessTimes = new long[imageInfo.getFrames()];
      // One timing per batch; e.g. 10 frames with 4 tasks give ceil(2.5) = 3 batches of 4, 4 and 2
      // frames.
      BatchTiming[] batchTimings = new BatchTiming[(int) Math.ceil((double)imageInfo.getFrames()/parallelTasks)];
      BatchProcessor batchProcessor = parallelTasks>1?
            new ParallelBatchProcessor(parallelTasks):
            new SerialBatchProcessor();

      // write empty BOT
      if(newTransferSyntaxUID.isEncapsulated()) {
         // Encapsulated output starts with a zero-length item as the Basic Offset Table, and its
         // bytes count toward the total.
         bytesWritten += writeEmptyBasicOffsetTable(multiVROutputStream);
      }

      // The reader follows the source syntax, independent of the target syntax used for writing.
      FrameReader frameReader = imageInfo.getTransferSyntaxUID().isEncapsulated() ?
          new EncapsulatedFrameReader(multiVRInputStream, imageInfo.getTransferSyntaxUID()) :
          new NativeFrameReader(multiVRInputStream);

      // process frames
      int batch = 0;
      long t, readTime=0, processTime=0, writeTime=0;
      for (int frameIndex=0; frameIndex<imageInfo.getFrames(); frameIndex+=parallelTasks) {

         t = System.nanoTime();
         // The last batch can be shorter; with 10 frames and 4 tasks, frameIndex 8 gives min(4, 2)
         // = 2.
         int batchSize = Math.min(parallelTasks, (imageInfo.getFrames()-frameIndex));
         // read in batch of frames
         for (int i = 0; i<batchSize; i++) {
            // The returned array replaces slot i; a native reader fills the passed buffer, while
            // an encapsulated reader reads each frame's fragments.
            frameBatch[i] = frameReader.readFrame(imageInfo.getTransferSyntaxUID().isEncapsulated() ? null : frameBatch[i]);
         }
         readTime += System.nanoTime() - t;

         // process frame data
         batchTimings[batch] = batchProcessor.processBatch(frameConverterOp, frameBatch, convertedFrameBatch, batchSize, imageInfo);

         // record individual frame process times
         for (int i=0; i<batchSize; i++) {
            // Per-batch frame times are stored at the absolute frame index, e.g. batch 2 slot 1
            // with 4 tasks goes to index 9.
            frameProcessTimes[frameIndex + i] = batchTimings[batch].frameTimes[i];
         }
         processTime += batchTimings[batch].batchTime;
         batch++;

         t = System.nanoTime();
         // write all processed frames
         for (int i=0; i<batchSize; i++) {
            if(newTransferSyntaxUID.isEncapsulated()) {
               // compressed images
               frameOffsets[frameIndex + i] = multiVROutputStream.getOffset() + 8; // skip item tag and length
               frameLengths[frameIndex + i] = convertedFrameBatch[i].length;
               // writeFragment's return value, not the frame length, is added so that item headers
               // are counted too.
               bytesWritten += writeEncapsulatedFrame(multiVROutputStream, convertedFrameBatch[i]);
               fireFrameWritten(frameIndex + i, new FrameResult(frameOffsets[frameIndex + i],
                   frameLengths[frameIndex + i]));
            }
            else {
               // native images
               frameOffsets[frameIndex + i] = offsetOut.getOffset();
               frameLengths[frameIndex + i] = convertedFrameBatch[i].length;
               bytesWritten += writeUnencapsulatedFrame(multiVROutputStream, convertedFrameBatch[i]);
               fireFrameWritten(frameIndex + i, new FrameResult(frameOffsets[frameIndex + i],
                   frameLengths[frameIndex + i]));
            }
         }
         writeTime += System.nanoTime() - t;
      }
      // Only the parallel processor owns a thread pool; it is shut down once the last batch is
      // written.
      if (batchProcessor instanceof ParallelBatchProcessor) {
         ((ParallelBatchProcessor) batchProcessor).executorService.shutdown();
      }
      // An encapsulated reader requires a sequence delimitation item next and throws otherwise.
      frameReader.close();

      if(newTransferSyntaxUID.isEncapsulated()) {
         // Undefined-length encapsulated pixel data is closed by a sequence delimitation item.
         bytesWritten += writeSequenceDelimitationItem(multiVROutputStream);
      }
      else if (bytesWritten % 2 > 0) {
         // pad with zero byte
         multiVROutputStream.write(0);
         // Native pixel data is padded to even length and the pad byte is counted, so 3003 becomes
         // 3004 and still matches the declared length check.
         bytesWritten++;
      }

      // Read and write times are converted from nanoseconds here; processTime is already in
      // milliseconds from BatchTiming.
      readTime /= 1000000;
      writeTime /= 1000000;
      log.info(String.format("pixeldata converted [readtime: %s ms, processtime: %s ms, writetime: %s ms]", readTime, processTime, writeTime));
      log.debug(String.format("sum of frame conversion times: %s",Arrays.stream(frameProcessTimes).sum()));
      for (int i=0; i<batchTimings.length; i++) {
         log.debug(String.format("batch %s process time : %s ms [",i, batchTimings[i].batchTime)
               +StringUtils.join(batchTimings[i].frameTimes,',')+"]");
      }
      for (int i=0; i<frameProcessTimes.length; i++) {
         log.debug(String.format("process time for frame %s: %s", i, frameProcessTimes[i]));
      }

      // Compared against the declared pixel data length by afterHeader.
      return bytesWritten;
   }

   private long writeUnencapsulatedFrame(MultiVROutputStream multiVROutputStream, byte[] frame)
         throws IOException {
      multiVROutputStream.write(frame);
      return frame.length;
   }

   private long writeEncapsulatedFrame(MultiVROutputStream multiVROutputStream, byte[] frame)
         throws IOException {
      // The fragment's item header and data are written together, and the returned count covers
      // both.
      return multiVROutputStream.writeFragment(frame);
   }

   private long writeEmptyBasicOffsetTable(MultiVROutputStream multiVROutputStream)
         throws IOException {
      // A zero-length fragment serves as the empty offset table, so frame offsets are reported
      // only through FrameResult.
      return multiVROutputStream.writeFragment(new byte[0]);
   }

   private long writeSequenceDelimitationItem(MultiVROutputStream multiVROutputStream)
         throws IOException{
      return multiVROutputStream.writeSequenceDelimitationItem();
   }


   private void processAfterPixelData(MultiVRInputStream multiVRInputStream, MultiVROutputStream multiVROutputStream,
                                      TransferSyntaxUID sourceTransferSyntaxUID)
         throws IOException, DicomException {

      // read the data remaining after the pixeldata and write it to the multiVROutputStream
      DicomReader dicomReader = new DicomReader();

      // Reads everything left in the same input stream after the pixel data, decoded with the
      // source syntax.
      DicomObject dcm = dicomReader.read(multiVRInputStream, sourceTransferSyntaxUID.getConstant(), false);

      DicomWriter dicomWriter = new DicomWriter();
      // No file meta information is written here, since these elements continue the dataset
      // already begun.
      dicomWriter.write(dcm, multiVROutputStream, false, newTransferSyntaxUID.getConstant(), false, false);
   }

   static class SerialBatchProcessor implements BatchProcessor {

      @Override
      public BatchTiming processBatch(FrameConverterOp frameConverterOp, byte[][] frameBatch, byte[][] convertedFrameBatch,
                                      int batchSize, ImageInfo imageInfo) throws DicomException {

         long t;
         // Timings are measured in nanoseconds and stored in milliseconds.
         BatchTiming batchTiming =  new BatchTiming(batchSize);
         long batchStart = System.nanoTime();
         for (int i=0; i<batchSize; i++) {
            t = System.nanoTime();
            // Frames are converted one after another on the caller's thread in slot order.
            convertedFrameBatch[i] = frameConverterOp.convert(frameBatch[i], imageInfo);
            batchTiming.frameTimes[i] = (System.nanoTime() - t) / 1000000;
         }
         batchTiming.batchTime = (System.nanoTime() - batchStart) / 1000000;
         return batchTiming;
      }
   }


   static class ParallelBatchProcessor implements BatchProcessor {
      private ExecutorService executorService;

      ParallelBatchProcessor(int parallelTasks) {
            // Pool size equals the batch size, so each frame of a batch can run on its own thread.
            executorService = Executors.newFixedThreadPool(parallelTasks);
         }

      @Override
      public BatchTiming processBatch(FrameConverterOp frameConverterOp, byte[][] frameBatch, byte[][] convertedFrameBatch, int batchSize, ImageInfo imageInfo) {
         BatchTiming batchTiming =  new BatchTiming(batchSize);
         CountDownLatch countDownLatch = new CountDownLatch(batchSize);
         // A one-slot array lets the lambdas record a failure; if several frames fail, only the
         // last one stored remains.
         Exception[] failure = new Exception[1];

         // process batch of frame data
         long batchStart = System.nanoTime();
         // Task i writes only slot i of convertedFrameBatch and frameTimes, so the tasks never
         // write the same slot.
         IntStream.range(0, batchSize).forEach(i -> executorService.submit(() -> {
            try {
               long t = System.nanoTime();
               convertedFrameBatch[i] = frameConverterOp.convert(frameBatch[i], imageInfo);
               batchTiming.frameTimes[i] = (System.nanoTime() - t) / 1000000;
               log.debug(String.format("converted frame %s in %s ms, counting down", i, batchTiming.frameTimes[i]));

            } catch (DicomException | RuntimeException e) {
               failure[0] = e;
            } finally {
               long countDownTime = System.nanoTime();
               countDownLatch.countDown();
               log.debug(String.format("counted down for frame %s. time: %s", i, System.nanoTime() - countDownTime));
            }
         }));

         // wait until all frames from this batch have been processed
         try {
            // After await, the arrays written by the tasks are visible to this thread through the
            // latch's happens-before ordering.
            countDownLatch.await();
            if (failure[0] != null) {
               // On failure the pool is shut down and the error is rethrown unchecked, so the
               // conversion stops at this batch.
               executorService.shutdown();
               throw new RuntimeException(failure[0]);
            }
            batchTiming.batchTime = (System.nanoTime() - batchStart) / 1000000;
            return batchTiming;
         } catch (InterruptedException e) {
            throw new RuntimeException(e);
         }
      }
   }

   /**
    * Uses the same batch scheme as ParallelBatchProcessor, but a failure is rethrown inside the
    * pool task instead of being collected, and the latch is counted down only after a successful
    * conversion.
    */
   static class DiskParallelBatchProcessor implements BatchProcessor {
      private ExecutorService executorService;

      DiskParallelBatchProcessor(int parallelTasks) {
         executorService = Executors.newFixedThreadPool(parallelTasks);
      }

      @Override
      public BatchTiming processBatch(FrameConverterOp frameConverterOp, byte[][] frameBatch, byte[][] convertedFrameBatch, int batchSize, ImageInfo imageInfo) {
         BatchTiming batchTiming =  new BatchTiming(batchSize);
         CountDownLatch countDownLatch = new CountDownLatch(batchSize);

         // process batch of frame data
         long batchStart = System.nanoTime();
         IntStream.range(0, batchSize).forEach(i -> executorService.submit(() -> {
            try {
               long t = System.nanoTime();
               convertedFrameBatch[i] = frameConverterOp.convert(frameBatch[i], imageInfo);
               batchTiming.frameTimes[i] = (System.nanoTime() - t) / 1000000;
               log.debug(String.format("converted frame %s in %s ms, counting down", i, batchTiming.frameTimes[i]));

               long countDownTime = System.nanoTime();
               countDownLatch.countDown();
            } catch (DicomException e) {
               throw new RuntimeException(e);
            }
         }));

         // wait until all frames from this batch have been processed
         try {
            countDownLatch.await();
            batchTiming.batchTime = (System.nanoTime() - batchStart) / 1000000;
            return batchTiming;
         } catch (InterruptedException e) {
            throw new RuntimeException(e);
         }
      }
   }

   /**
    * Holds a batch's wall time and each frame's conversion time in milliseconds; frameTimes is
    * indexed by position within the batch.
    */
   static class BatchTiming {
      long batchTime;
      long[] frameTimes;

      private BatchTiming(int batchsize) {
         frameTimes = new long[batchsize];
      }
   }


}
