/*
 * Collects the per-item outcomes of a multi-item C-STORE run, keyed by association item, along
 * with the total bytes sent and the average speed that the store routine fills in once the run
 * ends.
 */
package com.garberex.dicom.scu.impl;

import com.garberex.dicom.scu.AssociationItem;
import com.garberex.dicom.scu.CStoreItemResult;
import com.garberex.dicom.scu.MultiCStoreResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class BasicMultiCStoreResult implements MultiCStoreResult
{
//	tracks the CStoreItemResults according to the associationItem
	private Map itemResults = new LinkedHashMap();

	private double averageSpeed;

	private long totalSizeStored;

	public double getAverageSpeed()
	{
		return averageSpeed;
	}

	void setAverageSpeed(double averageSpeed)
	{
		this.averageSpeed = averageSpeed;
	}

	public long getTotalSizeStored()
	{
		return totalSizeStored;
	}

	void setTotalSizeStored(long totalSizeStored)
	{
		this.totalSizeStored = totalSizeStored;
	}

	public CStoreItemResult getItemResult(AssociationItem associationItem)
	{
		return (CStoreItemResult) itemResults.get(associationItem);
	}

	/**
	 * @see MultiCStoreResult#getItemResults()
	 */
	public CStoreItemResult[] getItemResults()
	{
		return (CStoreItemResult[]) itemResults.values().toArray(
			new CStoreItemResult[itemResults.size()]);
	}

	public void addItemResult(CStoreItemResult result)
	{
		itemResults.put(result.getAssociationItem(), result);
	}

}
