/*
 * Describes one requested page: film size and orientation, grid column and row counts, image
 * references as strings, and annotation data. PrintFilmParameters copies the layout fields from
 * it.
 */
package com.ellerel.meddream.print.model;

import com.ellerel.meddream.print.model.options.FilmOrientationOptions;
import com.ellerel.meddream.print.model.options.FilmSizeOptions;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class PrintPage {
    private FilmSizeOptions filmSizeId;
    private FilmOrientationOptions filmOrientation;
    private List<Integer> imageDisplayFormatCols;
    private List<Integer> imageDisplayFormatRows;
    /**
     * Starts as an empty list, so a page built without images never has a null list.
     */
    private List<String> images = new ArrayList<>();
    private AnnotationData annotation;

    /**
     * Unlike PrintFilmParameters, null or unrecognised input is ignored here, and the field keeps
     * its previous value, which starts as null. An Integer is wrapped in a one-element list.
     */
    public void setImageDisplayFormatCols(Object imageDisplayFormatCols) {
        if (imageDisplayFormatCols != null) {
            if (imageDisplayFormatCols instanceof Integer) {
                this.imageDisplayFormatCols = List.of((Integer)imageDisplayFormatCols);
            } 
            if (imageDisplayFormatCols instanceof List<?>) {
                this.imageDisplayFormatCols = (List<Integer>)imageDisplayFormatCols;
            }
        }
    }

    public void setImageDisplayFormatRows(Object imageDisplayFormatRows) {
        if (imageDisplayFormatRows != null) {
            if (imageDisplayFormatRows instanceof Integer) {
                this.imageDisplayFormatRows = List.of((Integer)imageDisplayFormatRows);
            }
            if (imageDisplayFormatRows instanceof List<?>) {
                this.imageDisplayFormatRows = (List<Integer>)imageDisplayFormatRows;
            }
        }
    }
}
