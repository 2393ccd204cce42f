/*
 * Carries optional lossy-compression details for a document, a ratio and a method. It has only
 * getters and is filled through its nested Builder. A field left null is left out of JSON output.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.meddream.Constants;

public class DocumentMetadataResource {

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private Integer lossyCompressionRatio;
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private Constants.CompressionMethod lossyCompressionMethod;

    public Integer getLossyCompressionRatio() {
        return lossyCompressionRatio;
    }

    public Constants.CompressionMethod getLossyCompressionMethod() {
        return lossyCompressionMethod;
    }

    public static class Builder {
        /**
         * The builder fills one instance in place, and build hands back that same object. So a
         * with-call made after build still changes it, and repeated builds return the same
         * instance.
         */
        private final DocumentMetadataResource resource = new DocumentMetadataResource();

        public Builder withRatio(Integer r) {
            resource.lossyCompressionRatio = r;
            return this;
        }

        public Builder withMethod(Constants.CompressionMethod m) {
            resource.lossyCompressionMethod = m;
            return this;
        }

        public DocumentMetadataResource build() {
            return resource;
        }
    }
}
