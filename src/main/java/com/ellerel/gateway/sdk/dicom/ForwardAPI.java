package com.ellerel.gateway.sdk.dicom;

import com.ellerel.gateway.sdk.common.BaseAPI;
import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;
import com.ellerel.gateway.sdk.dicom.model.ForwardDestination;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Images forwarding. This functionality is optional.
 */
public interface ForwardAPI extends BaseAPI {

    /**
     * Class name property for a new class implementing {@link ForwardAPI}
     */
    String CLASS_PROPERTY = "Forward-API-Class";


    /**
     * Send study to destination AET
     * @return forwardId
     */
    default String forward( String studyUid, String destAet, ExtraParameters extraParameters ) {
        // Every method throws by default, so an implementation overrides only the levels it
        // supports. Callers must expect PacsGatewayMethodNotImplementedException.
        throw new PacsGatewayMethodNotImplementedException("forward not implemented");
    }

    /**
     * Send series to destination AET
     * @return forwardId
     */
    default String forward( String studyUid, String seriesUid, String destAet, ExtraParameters extraParameters ) {
        // Independent of the study-level overload; overriding one does not make the others work.
        throw new PacsGatewayMethodNotImplementedException("forward not implemented");
    }

    /**
     * Send image to destination AET
     * @return forwardId
     */
    default String forward( String studyUid, String seriesUid, String imageUid, String destAet, ExtraParameters extraParameters ) {
        // Image-level forward. It throws unless overridden, even if the study or series overloads
        // are implemented.
        throw new PacsGatewayMethodNotImplementedException("forward not implemented");
    }

    /**
     * Get forward status
     * @param forwardId ID used to perform data forwarding
     *
     */
    default ForwardStatus getForwardStatus( String forwardId, ExtraParameters extraParameters ) {
        // forwardId is the value returned by one of the forward overloads.
        throw new PacsGatewayMethodNotImplementedException("getForwardStatus not implemented");
    }

    /**
     * Get forward destinations
     *
     */
    default List<ForwardDestination> getForwardDestinations( ExtraParameters extraParameters ) {
        throw new PacsGatewayMethodNotImplementedException("getForwardDestinations not implemented");
    }


    /**
     * Configures new instance-scoped properties.
     */
    @Override
    default void configure(Map<String,Properties> propertiesMap) {
        //Nothing to do for default implementation
    }

    /**
     * Check if this API is supported
     */
    @Override
    default boolean isApiEnabled(Configuration configuration) {
        // Whether this API is active comes only from configuration, not from which methods an
        // implementation overrides.
        return configuration.isForwardApiEnabled();
    }

    @Override
    default String getName() {
        return "ForwardAPI";
    }
}
