/*
 * Holds the film-level print settings (grid layout, orientation, film size, magnification,
 * smoothing, densities, trim and resolution) and writes them to JSON with null fields left out. An
 * instance can be built from a PrintPage. merge then fills any null field from older data, and
 * updateByDeviceOptions fills the remaining gaps from a device's PrintFilmOptions. That method
 * also replaces a display format or film size the device does not support, and clamps row and
 * column counts to the device maximum. Column and row counts are stored as lists, but the setters
 * and JSON getters accept and emit either a bare number or a list, using the two private
 * conversion helpers.
 */
package com.ellerel.meddream.print.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.meddream.print.model.options.BlackWhiteOptions;
import com.ellerel.meddream.print.model.options.FilmOrientationOptions;
import com.ellerel.meddream.print.model.options.FilmSizeOptions;
import com.ellerel.meddream.print.model.options.ImageDisplayFormatOptions;
import com.ellerel.meddream.print.model.options.MagnificationTypeOptions;
import com.ellerel.meddream.print.model.options.RequestedResolutionOptions;
import com.ellerel.meddream.print.model.options.YesNo;
import com.ellerel.meddream.print.util.Utils;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.ObjectUtils;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrintFilmParameters {
	protected ImageDisplayFormatOptions imageDisplayFormat;
	/**
	 * A fresh instance starts as a one-by-one grid. The page constructor overwrites these
	 * defaults, and can set them to null when the page never received a value.
	 */
	protected List<Integer> imageDisplayFormatCols = List.of(1);
	protected List<Integer> imageDisplayFormatRows = List.of(1);
	protected FilmOrientationOptions filmOrientation;
	protected FilmSizeOptions filmSizeId;
	protected MagnificationTypeOptions magnificationType;
	protected String smoothingType;
	protected BlackWhiteOptions borderDensity;
	protected BlackWhiteOptions emptyImageDensity;
	protected Integer minDensity;
	protected Integer maxDensity;
	protected YesNo trim;
	protected RequestedResolutionOptions requestedResolutionID;

	/**
	 * Copies only the layout fields from the page. The other settings stay null until merge or
	 * updateByDeviceOptions supply them. The list fields hold the same list objects the page's
	 * getters return, not copies.
	 */
	public PrintFilmParameters(PrintPage printPage) {
		this.imageDisplayFormatCols = printPage.getImageDisplayFormatCols();
		this.imageDisplayFormatRows = printPage.getImageDisplayFormatRows();
		this.filmOrientation = printPage.getFilmOrientation();
		this.filmSizeId = printPage.getFilmSizeId();
	}

	/**
	 * Takes Object so JSON can bind either a number or an array. For example, 3 is stored as [3],
	 * and a string or null is stored as [1].
	 */
	public void setImageDisplayFormatCols(Object imageDisplayFormat) {
		this.imageDisplayFormatCols = setImageDisplayFormatValue(imageDisplayFormat);
	}

	public void setImageDisplayFormatRows(Object imageDisplayFormat) {
		this.imageDisplayFormatRows = setImageDisplayFormatValue(imageDisplayFormat);
	}

	/**
	 * Written under the field's own name. A one-element list goes out as a bare number, so [2]
	 * becomes 2, while [2, 3] stays an array.
	 */
	@JsonGetter("imageDisplayFormatCols")
	public Object forJsonGetImageDisplayFormatCols() {
		return getImageDisplayFormatValue(this.imageDisplayFormatCols);
	}

	@JsonGetter("imageDisplayFormatRows")
	public Object forJsonGetImageDisplayFormatRows() {
		return getImageDisplayFormatValue(this.imageDisplayFormatRows);
	}

	// Accepts either a single number or a list of numbers; anything else falls back to [1]
	@JsonIgnore
	private List<Integer> setImageDisplayFormatValue(Object imageDisplayFormat) {
		if (imageDisplayFormat != null) {
			if (imageDisplayFormat instanceof Integer) {
				return List.of((Integer) imageDisplayFormat);
			}
			if (imageDisplayFormat instanceof List<?>) {
				return (List<Integer>) imageDisplayFormat;
			}
		}
		// Both null and unrecognised types end here, and the result is an immutable single-element
		// list.
		return List.of(1);
	}

	@JsonIgnore
	private Object getImageDisplayFormatValue(List<Integer> imageDisplayFormat) {
		// A null field comes back from the helper as [1], so it is written as 1 rather than being
		// omitted. An empty list returns null, which the class's NON_NULL setting then leaves out
		// of the JSON.
		if (imageDisplayFormat == null) {
			return setImageDisplayFormatValue(imageDisplayFormat).get(0);
		} else if (imageDisplayFormat.size() > 1) {
			return imageDisplayFormat;
		} else if (ObjectUtils.isEmpty(imageDisplayFormat)) {
			return null;
		} else {
			return imageDisplayFormat.get(0);
		}
	}

	@JsonIgnore
	public String getImageDisplayFormatValue() {
		return imageDisplayFormat.getValue(imageDisplayFormatCols, imageDisplayFormatRows);
	}

	/**
	 * Values already set on this object take priority, and only null fields take oldData's value,
	 * so the order of merge calls decides precedence. A null oldData changes nothing. filmSizeId
	 * and the other fields are handled the same way, one line each.
	 */
	public void merge(PrintFilmParameters oldData) {
		if (oldData == null) {
			return;
		}

		this.imageDisplayFormat = Utils.requireNonNullElse(this.imageDisplayFormat, oldData.imageDisplayFormat);
		this.imageDisplayFormatCols = Utils.requireNonNullElse(this.imageDisplayFormatCols,
				oldData.imageDisplayFormatCols);
		this.imageDisplayFormatRows = Utils.requireNonNullElse(this.imageDisplayFormatRows,
				oldData.imageDisplayFormatRows);
		this.filmOrientation = Utils.requireNonNullElse(this.filmOrientation, oldData.filmOrientation);
		this.filmSizeId = Utils.requireNonNullElse(this.filmSizeId, oldData.filmSizeId);
		this.magnificationType = Utils.requireNonNullElse(this.magnificationType, oldData.magnificationType);
		this.smoothingType = Utils.requireNonNullElse(this.smoothingType, oldData.smoothingType);
		this.borderDensity = Utils.requireNonNullElse(this.borderDensity, oldData.borderDensity);
		this.emptyImageDensity = Utils.requireNonNullElse(this.emptyImageDensity, oldData.emptyImageDensity);
		this.minDensity = Utils.requireNonNullElse(this.minDensity, oldData.minDensity);
		this.maxDensity = Utils.requireNonNullElse(this.maxDensity, oldData.maxDensity);
		this.trim = Utils.requireNonNullElse(this.trim, oldData.trim);
		this.requestedResolutionID = Utils.requireNonNullElse(this.requestedResolutionID, oldData.requestedResolutionID);
	}

	/**
	 * A null options object changes nothing. The display format and film size are replaced both
	 * when they are null and when Utils.isSupportedData rejects them against the device's list,
	 * with the PrintFilmOptions defaults as the fallback list. Every other field is only filled
	 * when it is null.
	 */
	public void updateByDeviceOptions(PrintFilmOptions filmLayoutOptions) {
		if (filmLayoutOptions == null) {
			return;
		}

		if (this.imageDisplayFormat == null || !Utils.isSupportedData(this.imageDisplayFormat,
				filmLayoutOptions.getSupportedImageDisplayFormats(),
				PrintFilmOptions.DEFAULT_SUPPORTED_IMAGE_DISPLAY_FORMATS)) {
			this.imageDisplayFormat = filmLayoutOptions.imageDisplayFormat;
		}

		// Rows and columns are always rebuilt as new mutable lists clamped to the device maximum,
		// even when they were already within range.
		this.imageDisplayFormatRows = updateImageDisplayFormatNumber(this.imageDisplayFormatRows,
				filmLayoutOptions.getImageDisplayFormatMaxRow());
		this.imageDisplayFormatCols = updateImageDisplayFormatNumber(this.imageDisplayFormatCols,
				filmLayoutOptions.getImageDisplayFormatMaxCol());

		if (this.filmOrientation == null) {
			this.filmOrientation = filmLayoutOptions.filmOrientation;
		}
		if (this.filmSizeId == null || !Utils.isSupportedData(this.filmSizeId,
				filmLayoutOptions.getSupportedFilmSizeIds(), PrintFilmOptions.DEFAULT_SUPPORTED_FILM_SIZE_IDS)) {
			this.filmSizeId = filmLayoutOptions.filmSizeId;
		}
		if (this.magnificationType == null) {
			this.magnificationType = filmLayoutOptions.magnificationType;
		}
		if (this.smoothingType == null) {
			this.smoothingType = filmLayoutOptions.smoothingType;
		}
		if (this.borderDensity == null) {
			this.borderDensity = filmLayoutOptions.borderDensity;
		}
		if (this.emptyImageDensity == null) {
			this.emptyImageDensity = filmLayoutOptions.emptyImageDensity;
		}
		if (this.minDensity == null) {
			this.minDensity = filmLayoutOptions.minDensity;
		}
		if (this.maxDensity == null) {
			this.maxDensity = filmLayoutOptions.maxDensity;
		}
		if (this.trim == null) {
			this.trim = filmLayoutOptions.trim;
		}
		if (this.requestedResolutionID == null) {
			this.requestedResolutionID = filmLayoutOptions.requestedResolutionID;
		}
	}

	/**
	 * Each entry below 1 becomes 1, and each entry above maxValue becomes maxValue. A null or
	 * empty list becomes [1]. For example, [0, 3, 7] with a maximum of 4 gives [1, 3, 4].
	 */
	public List<Integer> updateImageDisplayFormatNumber(List<Integer> numbers, int maxValue) {
		var newList = new ArrayList<Integer>();

		if (!ObjectUtils.isEmpty(numbers)) {
			for (final var number : numbers) {
				if (number < 1) {
					newList.add(1);
				} else {
					newList.add(Math.min(number, maxValue));
				}
			}
		} else {
			newList.add(1);
		}

		return newList;
	}
}
