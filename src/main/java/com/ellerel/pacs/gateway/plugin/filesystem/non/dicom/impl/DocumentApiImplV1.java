/*
 * Answers document requests for one storage. Each method first turns the incoming content id into
 * a filesystem path string with contentService.getDecryptedId. It then reads the content type
 * through ContentService or opens the file through FolderService. Any exception, checked or
 * unchecked, is rethrown as DocumentApiException with the cause's message.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.impl;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception.DocumentApiException;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils.ContentService;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils.FolderService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DocumentApiImplV1 implements DocumentAPI{

	private final FolderService folderService;
	final ContentService contentService;
	final PluginConfiguration configuration;
	
	public DocumentApiImplV1(PluginConfiguration configuration) {
		this.configuration = configuration;
		this.folderService = new FolderService(configuration);
		this.contentService = new ContentService(configuration);
	}


	@Override
	public InputStream getDocumentInputStream(String contentId, ExtraParameters extraParameters) {
		try {
			String path = this.contentService.getDecryptedId(contentId);
			return this.folderService.retrieveFolderContent(Paths.get(path));
		} catch (Exception e) {
			throw new DocumentApiException(e.getMessage(), e);
		}
	}

	@Override
	public String getContentType(String contentId, ExtraParameters extraParameters) {
		try {
			String path = this.contentService.getDecryptedId(contentId);
			return ContentService.getContentType(new File(path));
		} catch (Exception e) {
			throw new DocumentApiException(e.getMessage(), e);
		}
	}

	@Override
	public Thumbnail getDocumentThumbnail(String contentId, ExtraParameters extraParameters) {
		try {
			String path = this.contentService.getDecryptedId(contentId);
			// The content type is worked out from the file path before the file is read.
			final String contentType = ContentService.getContentType(new File(path));
			// Only types starting with "image", such as "image/png", get a thumbnail; the
			// thumbnail's stream is the whole file, opened without resizing.
			if (contentType.startsWith("image")) {
				return new Thumbnail(this.folderService.retrieveFolderContent(Paths.get(path)), contentType);
			}
		} catch (Exception e) {
			throw new DocumentApiException(e.getMessage(), e);
		}
		
		// Reached for non-image types such as "application/pdf"; it sits outside the try so it is
		// not wrapped a second time.
		throw new DocumentApiException("Method 'getDocumentThumbnail' not implemented");
	}

	@Override
	public Path getDocumentPath(String contentId, ExtraParameters extraParameters) {
		try {
			// The path is returned without checking here that the file exists.
			return Paths.get(this.contentService.getDecryptedId(contentId));
		} catch (Exception e) {
			throw new DocumentApiException(e.getMessage(), e);
		}
	}

}
