/*
 * Holds session-level print settings: medium type, priority, destination, copy count, label,
 * memory allocation and owner. merge fills null fields from earlier data. updateByDeviceOptions
 * fills the remaining nulls from a device's PrintSessionOptions, corrects the copy count and caps
 * memory at the device maximum.
 */
package com.ellerel.meddream.print.model;

import com.ellerel.meddream.print.model.options.FilmDestinationOptions;
import com.ellerel.meddream.print.model.options.MediumTypeOptions;
import com.ellerel.meddream.print.model.options.PrintPriorityOption;
import com.ellerel.meddream.print.util.Utils;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString
public class PrintSessionParameters implements Serializable {
	protected MediumTypeOptions mediumType;
	protected PrintPriorityOption priority;
	protected FilmDestinationOptions filmDestination;
	protected Integer numOfCopies;
	/**
	 * Neither merge nor updateByDeviceOptions touches this field, so it keeps whatever value was
	 * set directly.
	 */
	protected String filmSessionLabel;
	protected Integer memoryAllocation;
	protected String ownerId;

	/**
	 * A copy count of 0 or -2 becomes 1, a positive count stays as it is, and null stays null.
	 */
	public void updateWithDefault() {
		if (this.numOfCopies != null && this.numOfCopies <= 0) {
			this.numOfCopies = 1;
		}
	}

	/**
	 * Only fields that are null take the old value. A null oldData changes nothing.
	 */
	public void merge(PrintSessionParameters oldData) {
		if (oldData == null) {
			return;
		}

		this.mediumType = Utils.requireNonNullElse(this.mediumType, oldData.mediumType);
		this.priority = Utils.requireNonNullElse(this.priority, oldData.priority);
		this.filmDestination = Utils.requireNonNullElse(this.filmDestination, oldData.filmDestination);
		this.numOfCopies = Utils.requireNonNullElse(this.numOfCopies, oldData.numOfCopies);
		this.memoryAllocation = Utils.requireNonNullElse(this.memoryAllocation, oldData.memoryAllocation);
		this.ownerId = Utils.requireNonNullElse(this.ownerId, oldData.ownerId);
	}

	public void updateByDeviceOptions(PrintSessionOptions printerOptions) {
		if (printerOptions == null) {
			return;
		}

		if (this.mediumType == null) {
			this.mediumType = printerOptions.getMediumType();
		}

		if (this.priority == null) {
			this.priority = printerOptions.getPriority();
		}

		if (this.filmDestination == null) {
			this.filmDestination = printerOptions.getFilmDestination();
		}

		// A missing or non-positive count takes the device's count when that count is positive.
		// Otherwise a non-positive count becomes 1 and a missing one stays null. For example, 0
		// with no device count gives 1, while null with a device count of 0 stays null.
		if (this.numOfCopies == null || this.numOfCopies <= 0) {
			if (printerOptions.getNumOfCopies() != null && printerOptions.getNumOfCopies() > 0) {
				this.numOfCopies = printerOptions.getNumOfCopies();
			} else if (this.numOfCopies != null) {
				this.numOfCopies = 1;
			}
		}

		if (this.ownerId == null) {
			this.ownerId = printerOptions.getOwnerId();
		}

		// The device value used here is not checked in this method, so it can itself be null or
		// non-positive.
		if (this.memoryAllocation == null || this.memoryAllocation <= 0) {
			this.memoryAllocation = printerOptions.getMemoryAllocation();
		}

		// The cap is applied after the fill, so a device default above the device's own maximum is
		// also cut. For example, a request of null, a device value of 800 and a maximum of 512
		// give 512.
		if (printerOptions.getMaxMemoryAllocation() != null && this.memoryAllocation != null
				&& this.memoryAllocation > printerOptions.getMaxMemoryAllocation()) {
			this.memoryAllocation = printerOptions.getMaxMemoryAllocation();
		}
	}
}
