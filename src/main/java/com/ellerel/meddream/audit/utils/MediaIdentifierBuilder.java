package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.MediaIdentifier;
import com.ellerel.meddream.audit.model.generated.dicom.MediaType;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;

/**
 * Used to construct MediaIdentifier objects
 */
public class MediaIdentifierBuilder {

    private final MediaType mediaType;

    /**
     * Sole constructor
     * @param mediaType The media type set on the built identifier
     */
    public MediaIdentifierBuilder(MediaType mediaType){
        this.mediaType = mediaType;

    }

    /**
     * Construct MediaIdentifier instance
     * @return Instance of MediaIdentifier
     */
    public MediaIdentifier build() {
        ObjectFactory objectFactory = new ObjectFactory();
        MediaIdentifier mediaIdentifier = objectFactory.createMediaIdentifier();
        // Only the media type is set. When a MediaTypeBuilder constant is passed, every identifier
        // built from it refers to that one shared MediaType object.
        mediaIdentifier.setMediaType(mediaType);
        return mediaIdentifier;
    }

}
