package com.ellerel.gateway.sdk.non.dicom;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

public interface DocumentAPI extends BaseAPI {
	// get document InputStream
	InputStream getDocumentInputStream(String documentId, ExtraParameters extraParameters);

	// get content type of the document
	String getContentType(String documentId, ExtraParameters extraParameters);

	// get thumbnail of the document
	Thumbnail getDocumentThumbnail(String documentId, ExtraParameters extraParameters);

	// returns a Path for the document, or null if it has none
	Path getDocumentPath(String documentId, ExtraParameters extraParameters);

	// file attributes of the document, null if it has no Path
	default BasicFileAttributes getDocumentAttributes(String documentId, ExtraParameters extraParameters) throws IOException {
		// A document without a Path yields null here rather than throwing.
		Path documentPath = getDocumentPath(documentId, extraParameters);
		if (documentPath == null)
			return null;

		// IOException from the file system propagates, for example when the path no longer exists.
		return Files.readAttributes(documentPath, BasicFileAttributes.class);
	}

	/**
	 * Both fields are final, so a thumbnail never changes after construction; nulls are stored as
	 * given.
	 */
	class Thumbnail {
		final InputStream inputStream;
		final String contentType;

		public Thumbnail(InputStream inputStream, String contentType) {
			this.inputStream = inputStream;
			this.contentType = contentType;
		}

		public InputStream getInputStream() {
			return inputStream;
		}

		public String getContentType() {
			return contentType;
		}
	}

	/**
	 * Enablement is read only from the document flag in the configuration.
	 */
	@Override
	default boolean isApiEnabled(Configuration configuration) {
		return configuration.isDocumentApiEnabled();
	}

	@Override
	default String getName() {
		return "DocumentAPI";
	}
}
