package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.TransferSyntax;
import com.garberex.log.JdtLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes and reads the messages of one association over a pair of streams: the association PDUs
 * of PS3.8 and the DIMSE messages of PS3.7, which go out and come in as P-DATA-TF PDUs. The
 * transfer syntax of each presentation context is taken from the acknowledge that passes here.
 */
public class AssociationIO {

  private static final JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(AssociationIO.class);

  /**
   * Used until an acknowledge or setMaxPduLength gives the peer's limit.
   */
  static final int DEFAULT_MAX_PDU_LENGTH = 16384;

  private final InputStream in;
  private final OutputStream out;
  private final DimseWriter dimseWriter;
  private final PduBuffer pduBuffer = new PduBuffer();
  private final Map<Integer, Integer> transferSyntaxes = new HashMap<Integer, Integer>();
  private int maxPduLength = DEFAULT_MAX_PDU_LENGTH;

  public AssociationIO(InputStream in, OutputStream out) {
    this.in = in;
    this.out = out;
    this.dimseWriter = new DimseWriter(out);
  }

  /**
   * The largest variable field of a P-DATA-TF PDU sent from here, as the peer announced it.
   */
  public void setMaxPduLength(int maxPduLength) {
    this.maxPduLength = maxPduLength;
  }

  public void addProgressListener(AssociationIOProgressListener listener) {
    dimseWriter.addProgressListener(listener);
  }

  public void removeProgressListener(AssociationIOProgressListener listener) {
    dimseWriter.removeProgressListener(listener);
  }

  /**
   * The transfer syntax accepted for a presentation context, implicit VR little endian when no
   * acknowledge named one.
   */
  private int getTransferSyntax(int presentationContextId) {
    Integer ts = transferSyntaxes.get(presentationContextId);
    return ts == null ? TransferSyntax.ImplicitVRLittleEndian : ts.intValue();
  }

  public synchronized void write(ULServiceMessage message) throws IOException, DicomException {
    log.debug("writing " + message.getMessageTypeName());
    try {
      switch (message.getMessageType()) {
        case ULServiceMessage.A_ASSOCIATE_RQ: {
          AssociateRequestPdu pdu = new AssociateRequestPdu((Request) message);
          ByteArrayOutputStream bout = new ByteArrayOutputStream(pdu.getLength());
          pdu.write(bout);
          writeBytes(bout.toByteArray());
          break;
        }
        case ULServiceMessage.A_ASSOCIATE_AC: {
          Acknowledge ack = (Acknowledge) message;
          AssociateAcknowledgePdu pdu = new AssociateAcknowledgePdu(ack);
          ByteArrayOutputStream bout = new ByteArrayOutputStream(pdu.getLength());
          pdu.write(bout);
          writeBytes(bout.toByteArray());
          rememberTransferSyntaxes(ack);
          break;
        }
        case ULServiceMessage.A_ASSOCIATE_RJ: {
          Reject rj = (Reject) message;
          writeBytes(new byte[] {3, 0, 0, 0, 0, 4, 0, (byte) rj.getResult(), (byte) rj.getSource(),
              (byte) rj.getReason()});
          break;
        }
        case ULServiceMessage.P_DATA_TF: {
          Dimse dimse = (Dimse) message;
          dimseWriter.write(dimse, maxPduLength + 6, true, true,
              getTransferSyntax(dimse.getPresentationContextId()), false);
          out.flush();
          break;
        }
        case ULServiceMessage.A_RELEASE_RQ:
          writeBytes(new byte[] {5, 0, 0, 0, 0, 4, 0, 0, 0, 0});
          break;
        case ULServiceMessage.A_RELEASE_RP:
          writeBytes(new byte[] {6, 0, 0, 0, 0, 4, 0, 0, 0, 0});
          break;
        case ULServiceMessage.A_ABORT: {
          Abort abort = (Abort) message;
          writeBytes(new byte[] {7, 0, 0, 0, 0, 4, 0, 0, (byte) abort.getSource(), (byte) abort.getReason()});
          break;
        }
        default:
          throw new DicomException("cannot write message type " + message.getMessageType());
      }
    } catch (IllegalValueException e) {
      throw wrap(e);
    }
  }

  private void writeBytes(byte[] bytes) throws IOException {
    out.write(bytes);
    out.flush();
  }

  /**
   * Reads the next message. A DIMSE message is complete when its command, and the data set the
   * command announces, have arrived; an association PDU that comes in between is returned
   * instead. A stream that ends first throws EOFException.
   */
  public ULServiceMessage read() throws IOException, DicomException {
    ByteArrayOutputStream commandBytes = new ByteArrayOutputStream();
    ByteArrayOutputStream dataBytes = null;
    Command command = null;
    int pcid = -1;

    while (true) {
      pduBuffer.read(in);
      byte[] b = pduBuffer.getBytes();
      int type = pduBuffer.getType();
      int length = pduBuffer.getLength();
      if (type != 4) {
        if (command != null || commandBytes.size() > 0)
          log.warn("DIMSE message interrupted by PDU type " + type);
        return readAssociationPdu(type, b, length);
      }

      int pos = 6;
      while (pos + 6 <= length) {
        int pdvLength = ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16)
            | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
        if (pdvLength < 2 || pos + 4 + pdvLength > length)
          throw new PduException("PDV length " + pdvLength + " does not fit the P-DATA-TF PDU");
        pcid = b[pos + 4] & 0xFF;
        int control = b[pos + 5] & 0xFF;
        boolean isCommand = (control & 1) != 0;
        boolean last = (control & 2) != 0;
        if (isCommand) {
          commandBytes.write(b, pos + 6, pdvLength - 2);
          if (last) {
            command = parseCommand(commandBytes.toByteArray());
            if (!command.hasData()) return new Dimse(pcid, command, null);
            dataBytes = new ByteArrayOutputStream();
          }
        } else {
          if (dataBytes == null) throw new PduException("data set PDV before the end of the command");
          dataBytes.write(b, pos + 6, pdvLength - 2);
          if (last) {
            DicomObject dataSet = new DicomReader().read(
                new ByteArrayInputStream(dataBytes.toByteArray()), getTransferSyntax(pcid));
            return new Dimse(pcid, command, dataSet);
          }
        }
        pos += 4 + pdvLength;
      }
    }
  }

  private ULServiceMessage readAssociationPdu(int type, byte[] b, int length)
      throws IOException, DicomException {
    switch (type) {
      case 2: {
        AssociateAcknowledgePdu pdu = new AssociateAcknowledgePdu();
        try {
          pdu.read(new ByteArrayInputStream(b, 0, length));
        } catch (IOException e) {
          throw e;
        } catch (Exception e) {
          // IllegalValueException or UnknownUIDException from the acknowledge
          throw wrap(e);
        }
        Acknowledge ack = pdu.getAcknowledge();
        rememberTransferSyntaxes(ack);
        if (ack.getMaxPduSize() > 0) maxPduLength = ack.getMaxPduSize();
        return ack;
      }
      case 3:
        checkLength(length, 10, type);
        return new Reject(b[7] & 0xFF, b[8] & 0xFF, b[9] & 0xFF);
      case 5:
        return new ReleaseRequest();
      case 6:
        return new ReleaseResponse();
      case 7:
        checkLength(length, 10, type);
        return new Abort(b[8] & 0xFF, b[9] & 0xFF);
      default:
        throw new PduException("unexpected PDU type " + type);
    }
  }

  private static void checkLength(int length, int expected, int type) throws PduException {
    if (length < expected) throw new PduException("PDU type " + type + " too short: " + length);
  }

  private void rememberTransferSyntaxes(Acknowledge ack) {
    for (int i = 0; i < ack.getPresentationContexts(); i++) {
      if (ack.getResult(i) == Acknowledge.ACCEPTANCE && ack.getTransferSyntax(i) != null)
        transferSyntaxes.put(ack.getID(i), ack.getTransferSyntax(i).getConstant());
    }
  }

  /**
   * Decodes a command set (always implicit VR little endian, PS3.7 section 6.3.1) into a Command,
   * numbers as Integer and texts as String, the forms the Command getters read.
   */
  static Command parseCommand(byte[] bytes) throws DicomException {
    Command command = new Command();
    int pos = 0;
    while (pos + 8 <= bytes.length) {
      int group = (bytes[pos] & 0xFF) | ((bytes[pos + 1] & 0xFF) << 8);
      int element = (bytes[pos + 2] & 0xFF) | ((bytes[pos + 3] & 0xFF) << 8);
      int length = (bytes[pos + 4] & 0xFF) | ((bytes[pos + 5] & 0xFF) << 8)
          | ((bytes[pos + 6] & 0xFF) << 16) | ((bytes[pos + 7] & 0xFF) << 24);
      pos += 8;
      if (length < 0 || pos + length > bytes.length)
        throw new DicomException(String.format("command element (%04X,%04X) exceeds the command", group, element));
      if (group == 0) {
        switch (element) {
          case 0x0002: case 0x0003: case 0x1000: case 0x1001:
          case 0x0600: case 0x1030: case 0x0902:
            command.set(element, text(bytes, pos, length));
            break;
          case 0x0100: case 0x0110: case 0x0120: case 0x0700: case 0x0800: case 0x0900:
          case 0x0903: case 0x1002: case 0x1008: case 0x1020: case 0x1021: case 0x1022:
          case 0x1023: case 0x1031:
            if (length >= 2)
              command.set(element, Integer.valueOf((bytes[pos] & 0xFF) | ((bytes[pos + 1] & 0xFF) << 8)));
            break;
          default:
            // group length, attribute lists and offending elements are not kept
        }
      }
      pos += length;
    }
    return command;
  }

  private static String text(byte[] bytes, int pos, int length) {
    int end = pos + length;
    while (end > pos && (bytes[end - 1] == 0 || bytes[end - 1] == ' ')) end--;
    int start = pos;
    while (start < end && bytes[start] == ' ') start++;
    return new String(bytes, start, end - start, java.nio.charset.StandardCharsets.US_ASCII);
  }

  private static DicomException wrap(Exception e) {
    if (e instanceof DicomException) return (DicomException) e;
    DicomException dcmex = new DicomException("" + e);
    dcmex.initCause(e);
    return dcmex;
  }
}
