/*
 * Wraps one response to a C-MOVE or C-GET request. The constructor reads the status and four
 * sub-operation counts from the command once, so the getters return fixed values. A pending status
 * means more responses are expected, and isLastReponse is its negation. Failed instances come from
 * the dataset, not the command.
 */
package com.garberex.dicom.scu.impl;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.StatusCode;
import com.garberex.dicom.scu.CGetItemResponse;
import com.garberex.dicom.scu.CMoveItemResponse;

import java.io.IOException;

/**
 * A basic implementation of the CMoveItemResponse or CGetItemResponse.
 */
public class BasicCMoveGetItemResponse implements CMoveItemResponse, CGetItemResponse {

    private StatusCode  statusCode;

    private Command     response;

    private DicomObject dataset;

    private int         remainingSuboperations,
                        completedSuboperations,
                        failedSuboperations,
                        warningSuboperations;

    /**
     * Constructs a new BasicCMoveGetItemResponse from the command and dataset
     * of the given Dimse.
     */
    public BasicCMoveGetItemResponse(Dimse dimse) throws IOException, DicomException {
        this(dimse.getCommand(), dimse.getDataSet());
    }

    /**
     * Constructs a new BasicCMoveGetItemResponse using the given Command and
     * Dataset objects.
     */
    public BasicCMoveGetItemResponse(Command response, DicomObject dataset) throws DicomException {
        this.response = response;
        this.dataset = dataset;
        // Status is decoded through StatusCode.forCMove for either kind of response; each count is
        // taken as-is from the numeric tag read into it.
        statusCode = StatusCode.forCMove(response.getI(2304));
        remainingSuboperations = response.getI(4128);
        completedSuboperations = response.getI(4129);
        failedSuboperations = response.getI(4130);
        warningSuboperations = response.getI(4131);
    }

    public Command getResponse() {
        return response;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public int getRemainingSuboperations() {
        return remainingSuboperations;
    }

    public int getCompletedSuboperations() {
        return completedSuboperations;
    }

    public int getFailedSuboperations() {
        return failedSuboperations;
    }

    public int getWarningSuboperations() {
        return warningSuboperations;
    }

    public boolean isPending() {
        return statusCode.isPending();
    }

    public boolean isLastReponse() {
        return !isPending();
    }

    public DicomObject getDataset() {
        return dataset;
    }

    /**
     * A null dataset gives an empty array. If reading the size fails the result is empty; if
     * reading a value fails part way, the array keeps its full length with nulls from that index
     * on.
     */
    public String[] getFailedSOPInstances() {
        if (dataset == null)
            return new String[0];
        String[] failed = new String[0];
        try {
            int numFailed = dataset.getSize(524376);
            failed = new String[numFailed];
            for (int i = 0; i < numFailed; i++)
                failed[i] = dataset.getString(524376, i);
        }
        catch (DicomException ignored) {}
        return failed;
    }
}
