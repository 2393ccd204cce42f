/*
 * Flattens one DeviceOptions into the settings a print dialog offers: id, description, color flag,
 * session priority, film size and supported sizes, orientation, and image display format limits
 * and choices. The constructor first applies defaults to the DeviceOptions it is given, which
 * changes that object, and only then reads its nested session and film options. Empty fields are
 * left out of JSON.
 */
package com.ellerel.meddream.print.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.meddream.print.model.options.FilmOrientationOptions;
import com.ellerel.meddream.print.model.options.FilmSizeOptions;
import com.ellerel.meddream.print.model.options.ImageDisplayFormatOptions;
import com.ellerel.meddream.print.model.options.PrintPriorityOption;
import com.ellerel.meddream.print.util.Utils;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class DialogDeviceSettings {
    private String id;
    private String description;

    private PrintPriorityOption priority;

    private FilmSizeOptions filmSizeId;
    private Set<FilmSizeOptions> filmSizeIdList;
    private FilmOrientationOptions filmOrientation;
    private Integer imageDisplayFormatMaxCol;
    private Integer imageDisplayFormatMaxRow;
    /**
     * Typed as Object because it holds whatever Utils.getSingleOrMultipleOption returns.
     */
    private Object imageDisplayFormatCols;
    private Object imageDisplayFormatRows;

    private boolean allowColorPrint;

    public DialogDeviceSettings(DeviceOptions deviceOptions) {
        // Mutates the argument: unset settings get defaults and missing session and film options
        // are created. The getSessionOptions and getFilmOptions calls below rely on this to get
        // non-null objects.
        deviceOptions.updateWithDefault();

        this.id = deviceOptions.getId();
        this.description = deviceOptions.getDescription();
        this.allowColorPrint = deviceOptions.isAllowColorPrint();

        this.priority = deviceOptions.getSessionOptions().getPriority();

        PrintFilmOptions filmOptions = deviceOptions.getFilmOptions();

        this.filmSizeId = filmOptions.getFilmSizeId();
        this.filmSizeIdList = filmOptions.getSupportedFilmSizeIds();
        this.filmOrientation = filmOptions.getFilmOrientation();

        ImageDisplayFormatOptions imageDisplayFormat = filmOptions.getImageDisplayFormat();
        // The max column and row are copied only when the matching combine value is positive. For
        // example, getCombineWithC() of 0 leaves imageDisplayFormatMaxCol null, so NON_EMPTY omits
        // it from JSON.
        if (imageDisplayFormat != null) {
            if (imageDisplayFormat.getCombineWithC() > 0) {
                this.imageDisplayFormatMaxCol = filmOptions.getImageDisplayFormatMaxCol();
            }
            if (imageDisplayFormat.getCombineWithR() > 0) {
                this.imageDisplayFormatMaxRow = filmOptions.getImageDisplayFormatMaxRow();
            }
        }
        // With no display format, null is passed as the second argument rather than calling its
        // getters.
        this.imageDisplayFormatCols = Utils.getSingleOrMultipleOption(filmOptions.getImageDisplayFormatCols(), imageDisplayFormat == null ? null : imageDisplayFormat.getCombineWithC());
        this.imageDisplayFormatRows = Utils.getSingleOrMultipleOption(filmOptions.getImageDisplayFormatRows(), imageDisplayFormat == null ? null : imageDisplayFormat.getCombineWithR());
    }
}
