/*
 * Immutable holder for the values of a DICOM file meta information header: preamble, group length,
 * version, media storage UIDs, transfer syntax, implementation values, application entity titles
 * and private information. Because the constructor is private, instances come only from the nested
 * Builder. Callers set any subset of fields through its chained setters and then call build, which
 * passes the builder's current fields to a new object. Fields that are never set stay null, or 0
 * for the group length. Byte arrays are stored and returned as the same references they were
 * given, so later changes to them show through the getters.
 */
package com.garberex.dicom.data;

public class FileMetaInformation {

	private final byte[] filePreamble;
	private final long fileMetaInformationGroupLength;
	private final byte[] fileMetaInformationVersion;
	private final String mediaStorageSOPClassUID;
	private final String mediaStorageSOPInstanceUID;
	private final String transferSyntaxUID;
	private final String implementationClassUID;
	private final String implementationVersionName;
	private final String sourceApplicationEntityTitle;
	private final String sendingApplicationEntityTitle;
	private final String receivingApplicationEntityTitle;
	private final String privateInformationCreatorUID;
	private final byte[] privateInformation;
	
	/**
	 * Private, so Builder.build is the only way to create an instance. Its arguments follow the
	 * field declaration order, and build must pass them in that same order because several
	 * adjacent parameters share the type String.
	 */
	private FileMetaInformation(byte[] filePreamble, long fileMetaInformationGroupLength,
			byte[] fileMetaInformationVersion, String mediaStorageSOPClassUID,
			String mediaStorageSOPInstanceUID, String transferSyntaxUID,
			String implementationClassUID, String implementationVersionName,
			String sourceApplicationEntityTitle, String sendingApplicationEntityTitle,
			String receivingApplicationEntityTitle, String privateInformationCreatorUID,
			byte[] privateInformation) {
		super();
		this.filePreamble = filePreamble;
		this.fileMetaInformationGroupLength = fileMetaInformationGroupLength;
		this.fileMetaInformationVersion = fileMetaInformationVersion;
		this.mediaStorageSOPClassUID = mediaStorageSOPClassUID;
		this.mediaStorageSOPInstanceUID = mediaStorageSOPInstanceUID;
		this.transferSyntaxUID = transferSyntaxUID;
		this.implementationClassUID = implementationClassUID;
		this.implementationVersionName = implementationVersionName;
		this.sourceApplicationEntityTitle = sourceApplicationEntityTitle;
		this.sendingApplicationEntityTitle = sendingApplicationEntityTitle;
		this.receivingApplicationEntityTitle = receivingApplicationEntityTitle;
		this.privateInformationCreatorUID = privateInformationCreatorUID;
		this.privateInformation = privateInformation;
	}
	
	/**
	 * Returns the stored array itself and not a copy, so a caller that writes into it changes this
	 * object.
	 */
	public byte[] getFilePreamble() {
		return filePreamble;
	}
	
	public String getMediaStorageSOPClassUID() {
		return mediaStorageSOPClassUID;
	}

	public String getMediaStorageSOPInstanceUID() {
		return mediaStorageSOPInstanceUID;
	}

	public byte[] getPrivateInformation() {
		return privateInformation;
	}
	
	public String getPrivateInformationCreatorUID() {
		return privateInformationCreatorUID;
	}
	
	public String getReceivingApplicationEntityTitle() {
		return receivingApplicationEntityTitle;
	}
	
	public String getSendingApplicationEntityTitle() {
		return sendingApplicationEntityTitle;
	}
	
	public String getSourceApplicationEntityTitle() {
		return sourceApplicationEntityTitle;
	}
	
	public String getImplementationVersionName() {
		return implementationVersionName;
	}
	
	public String getImplementationClassUID() {
		return implementationClassUID;
	}
	
	/**
	 * Holds the UID string exactly as set on the builder. It is not checked against known transfer
	 * syntaxes here, and it is null if never set.
	 */
	public String getTransferSyntaxUID() {
		return transferSyntaxUID;
	}
	
	public byte[] getFileMetaInformationVersion() {
		return fileMetaInformationVersion;
	}
	
	/**
	 * Returns 0 when the builder never set it. The value is stored as given and is not computed
	 * from the other fields.
	 */
	public long getFileMetaInformationGroupLength() {
		return fileMetaInformationGroupLength;
	}

	/**
	 * Mutable collector of values. Each setter overwrites the previous value and returns this so
	 * calls can be chained. One builder may build several instances, which then share its byte
	 * array references.
	 */
	public static class Builder {
		private byte[] filePreamble;
		private long fileMetaInformationGroupLength;
		private byte[] fileMetaInformationVersion;
		private String mediaStorageSOPClassUID;
		private String mediaStorageSOPInstanceUID;
		private String transferSyntaxUID;
		private String implementationClassUID;
		private String implementationVersionName;
		private String sourceApplicationEntityTitle;
		private String sendingApplicationEntityTitle;
		private String receivingApplicationEntityTitle;
		private String privateInformationCreatorUID;
		private byte[] privateInformation;

		public Builder() {

		}
		
		/**
		 * Keeps the array by reference, so a later change to it also changes any instance built
		 * from it.
		 */
		public Builder setFilePreamble(byte[] filePreamble) {
			this.filePreamble = filePreamble;
			return this;
		}
		
		public Builder setFileMetaInformationGroupLength(long fileMetaInformationGroupLength) {
			this.fileMetaInformationGroupLength = fileMetaInformationGroupLength;
			return this;
		}
		
		public Builder setFileMetaInformationVersion(byte[] fileMetaInformationVersion) {
			this.fileMetaInformationVersion = fileMetaInformationVersion;
			return this;
		}
		
		public Builder setMediaStorageSOPClassUID(String mediaStorageSOPClassUID) {
			this.mediaStorageSOPClassUID = mediaStorageSOPClassUID;
			return this;
		}

		public Builder setMediaStorageSOPInstanceUID(String mediaStorageSOPInstanceUID) {
			this.mediaStorageSOPInstanceUID = mediaStorageSOPInstanceUID;
			return this;
		}

		public Builder setTransferSyntaxUID(String transferSyntaxUID) {
			this.transferSyntaxUID = transferSyntaxUID;
			return this;
		}
		
		public Builder setImplementationClassUID(String implementationClassUID) {
			this.implementationClassUID = implementationClassUID;
			return this;
		}
		
		public Builder setImplementationVersionName(String implementationVersionName) {
			this.implementationVersionName = implementationVersionName;
			return this;
		}

		public Builder setSourceApplicationEntityTitle(String sourceApplicationEntityTitle) {
			this.sourceApplicationEntityTitle = sourceApplicationEntityTitle;
			return this;
		}

		public Builder setSendingApplicationEntityTitle(String sendingApplicationEntityTitle) {
			this.sendingApplicationEntityTitle = sendingApplicationEntityTitle;
			return this;
		}
		
		public Builder setReceivingApplicationEntityTitle(String receivingApplicationEntityTitle) {
			this.receivingApplicationEntityTitle = receivingApplicationEntityTitle;
			return this;
		}
		
		public Builder setPrivateInformationCreatorUID(String privateInformationCreatorUID) {
			this.privateInformationCreatorUID = privateInformationCreatorUID;
			return this;
		}
		
		public Builder setPrivateInformation(byte[] privateInformation) {
			this.privateInformation = privateInformation;
			return this;
		}

		/**
		 * Can be called more than once, and each call creates a new instance from the current
		 * builder values. No field is validated, so a missing value simply appears as null or 0 in
		 * the result.
		 */
		public FileMetaInformation build() {
			return new FileMetaInformation(filePreamble,fileMetaInformationGroupLength,fileMetaInformationVersion,mediaStorageSOPClassUID,mediaStorageSOPInstanceUID,transferSyntaxUID,implementationClassUID,implementationVersionName,sourceApplicationEntityTitle,sendingApplicationEntityTitle,receivingApplicationEntityTitle,privateInformationCreatorUID,privateInformation);
		}
	}

}
