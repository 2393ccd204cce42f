package com.ellerel.meddream.dicom.store;

/**
 * A failure of the store server itself (opening or closing its socket), not of one association.
 */
public class DicomStoreServiceException extends RuntimeException
{
	public DicomStoreServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
