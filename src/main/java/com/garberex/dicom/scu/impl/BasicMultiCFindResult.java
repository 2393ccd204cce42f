/*
 * Collects C-FIND item results in the order they are added; getResults copies them into a new
 * array on each call, which is empty if nothing was added.
 */
package com.garberex.dicom.scu.impl;

import com.garberex.dicom.scu.CFindItemResult;
import com.garberex.dicom.scu.MultiCFindResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic implementation of the MultiCFindResult.
 */
public class BasicMultiCFindResult implements MultiCFindResult {

    private List results = new ArrayList();

    public void addResult(CFindItemResult result) {
        results.add(result);
    }

    public CFindItemResult[] getResults() {
        return (CFindItemResult[]) results.toArray(new CFindItemResult[results.size()]);
    }
}
