/*
 * Collects the details of one active participant and turns them into an ActiveParticipantContents.
 * The user ID and requestor flag are fixed at construction; the other values are optional and set
 * through chained with-methods in any order. build copies the current state into a new object on
 * each call. Setting the network access point ID also picks its type code from the shape of the
 * string.
 */
package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.ActiveParticipantContents;
import com.ellerel.meddream.audit.model.generated.dicom.MediaIdentifier;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;
import com.ellerel.meddream.audit.model.generated.dicom.RoleIDCode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ActiveParticipantContentsBuilder {


    private final String userID;
    private final boolean userIsRequestor;
    private final List<RoleIDCode> roleIDCodes;
    /**
     * Optional values stay null unless their with-method is called, and build skips or passes null
     * through for each.
     */
    private MediaIdentifier mediaIdentifier;
    private String alternativeUserID;
    private String userName;
    private String networkAccessPointID;
    private String networkAccessPointTypeCode;

    private final static Pattern IP4 = Pattern.compile("\\d+(\\.\\d+){3}");
    /**
     * Requires exactly seven colons, with each group allowed to be empty. "fe80:0:0:0:0:0:0:1"
     * matches, but the compressed "::1" has only two colons, so it falls through to the machine
     * name code.
     */
    private final static Pattern IP6 = Pattern.compile("[0-9a-fA-F]*(\\:[0-9a-fA-F]*){7}");

    /**
     * The requestor flag defaults to false.
     */
    public ActiveParticipantContentsBuilder(String userID) {
        this(userID, false);
    }

    public ActiveParticipantContentsBuilder(String userID, boolean userIsRequestor) {
        this.userID = userID;
        this.userIsRequestor = userIsRequestor;
        this.roleIDCodes = new ArrayList<>();
    }

    /**
     * Role codes are appended in call order; duplicates and nulls are kept as given.
     */
    public ActiveParticipantContentsBuilder withRoleIDCode(RoleIDCode roleIDCode) {
        this.roleIDCodes.add(roleIDCode);
        return this;
    }

    public ActiveParticipantContentsBuilder withMediaIdentifier(MediaIdentifier mediaIdentifier) {
        this.mediaIdentifier = mediaIdentifier;
        return this;
    }

    public ActiveParticipantContentsBuilder withAlternativeUserID(String alternativeUserID) {
        this.alternativeUserID = alternativeUserID;
        return this;
    }

    public ActiveParticipantContentsBuilder withUserName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * Passing null clears the ID but leaves any earlier type code in place. build copies the code
     * only when the ID is non-null, so a leftover code is never written.
     */
    public ActiveParticipantContentsBuilder withNetworkAccessPointID(String networkAccessPointID) {
        this.networkAccessPointID = networkAccessPointID;
        if (this.networkAccessPointID != null) {
            // anything that does not look like an IPv4/IPv6 address is treated as a machine name
            if (IP4.matcher(this.networkAccessPointID).matches() ||
                IP6.matcher(this.networkAccessPointID).matches()) {
                this.networkAccessPointTypeCode = NetworkAccessPointTypeCode.IP_ADDRESS.value;
            }
            else {
                this.networkAccessPointTypeCode = NetworkAccessPointTypeCode.MACHINE_NAME.value;
            }
        }
        return this;
    }

    /**
     * Each call makes a new object, but role codes and the media identifier are added by
     * reference, so objects built from one builder share those instances.
     */
    public ActiveParticipantContents build() {

        ObjectFactory objectFactory = new ObjectFactory();
        ActiveParticipantContents activeParticipantContents = objectFactory.createActiveParticipantContents();
        activeParticipantContents.setUserID(userID);
        activeParticipantContents.setUserName(userName);
        activeParticipantContents.setUserIsRequestor(userIsRequestor);
        activeParticipantContents.setAlternativeUserID(alternativeUserID);

        // Role codes keep the order in which they were added.
        for (RoleIDCode roleIDCode : roleIDCodes) {
            activeParticipantContents.getRoleIDCode().add(roleIDCode);
        }

        // The ID and its type code are always set together, so the output never has one without
        // the other.
        if (networkAccessPointID != null) {
            activeParticipantContents.setNetworkAccessPointID(networkAccessPointID);
            activeParticipantContents.setNetworkAccessPointTypeCode(networkAccessPointTypeCode);
        }

        if (mediaIdentifier != null) {
            activeParticipantContents.setMediaIdentifier(mediaIdentifier);
        }

        return activeParticipantContents;
    }

    /**
     * The string values are the codes written into the network access point type field; this
     * builder itself only ever picks MACHINE_NAME or IP_ADDRESS.
     */
    public enum NetworkAccessPointTypeCode {

        MACHINE_NAME("1"),
        IP_ADDRESS("2"),
        TELEPHONE_NUMBER("3"),
        EMAIL_ADDRESS("4"),
        URI("5");

        public final String value;

        NetworkAccessPointTypeCode(String value) {
            this.value = value;
        }
    }


}
