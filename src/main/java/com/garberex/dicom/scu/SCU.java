package com.garberex.dicom.scu;

import java.io.IOException;

/**
 * A DICOM service class user: associates with a peer, runs its service and releases.
 */
public interface SCU {

  AssociationRequest createAssociationRequest() throws SCUException;

  AssociationResult associate() throws IOException, SCUException;

  AssociationResult associate(AssociationRequest associationRequest) throws IOException, SCUException;

  void release() throws IOException, SCUException;

  void abort(int source, int reason) throws IOException, SCUException;

  void cancel(boolean graceful);

  boolean isCancelled();

  void addSCUProgressListener(SCUProgressListener scuProgressListener);

  void removeSCUProgressListener(SCUProgressListener scuProgressListener);
}
