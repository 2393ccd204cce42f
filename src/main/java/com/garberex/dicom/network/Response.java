package com.garberex.dicom.network;

/**
 * The answer of the association acceptor to a request: an accept or a reject.
 */
public abstract class Response implements Pdu, ULServiceMessage {
}
