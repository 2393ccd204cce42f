/*
 * Adds the allowed film sizes and display formats, plus row and column maxima, to the inherited
 * film parameters. updateWithDefault fills every unset one from the class defaults. merge fills
 * them from an older object through Utils.requireNonNullElse before the parent merges its own
 * fields. validate drops unknown film sizes, replaces a chosen size or format that
 * Utils.isSupportedData rejects with Utils.getFirst's pick, then passes rows and columns with
 * their limits to updateImageDisplayFormatNumber.
 */
package com.ellerel.meddream.print.model;

import com.ellerel.meddream.print.model.options.FilmSizeOptions;
import com.ellerel.meddream.print.model.options.ImageDisplayFormatOptions;
import com.ellerel.meddream.print.util.Utils;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString(callSuper = true)
public class PrintFilmOptions extends PrintFilmParameters {

    /**
     * Fallback row and column limits when no maximum is set.
     */
    public static final int DEFAULT_IMAGE_DISPLAY_FORMAT_MAX_COL = 6;
    public static final int DEFAULT_IMAGE_DISPLAY_FORMAT_MAX_ROW = 6;
    public static final Set<ImageDisplayFormatOptions> DEFAULT_SUPPORTED_IMAGE_DISPLAY_FORMATS = EnumSet.of(ImageDisplayFormatOptions.STANDARD);
    /**
     * The known film sizes; validate removes any configured size outside this set.
     */
    public static final Set<FilmSizeOptions> DEFAULT_SUPPORTED_FILM_SIZE_IDS =
            EnumSet.of(FilmSizeOptions.IN8X10, FilmSizeOptions.IN10X12, FilmSizeOptions.IN10X14, FilmSizeOptions.IN11X14,
                    FilmSizeOptions.IN11X17, FilmSizeOptions.IN14X14, FilmSizeOptions.IN14X17, FilmSizeOptions.CM24X24,
                    FilmSizeOptions.CM24X30, FilmSizeOptions.A3, FilmSizeOptions.A4);
    /**
     * Null until configured; updateWithDefault replaces null sets with copies of the defaults and
     * null maxima with 6.
     */
    private LinkedHashSet<ImageDisplayFormatOptions> supportedImageDisplayFormats;
    private LinkedHashSet<FilmSizeOptions> supportedFilmSizeIds;
    private Integer imageDisplayFormatMaxCol;
    private Integer imageDisplayFormatMaxRow;

    /**
     * Order matters: unknown sizes are pruned first so the film-size check and its fallback see
     * only known sizes, and the maxima are validated before they serve as row and column limits.
     */
    public void validate() {
        // drop film sizes that are not known defaults
        if (supportedFilmSizeIds != null && !supportedFilmSizeIds.isEmpty()) {
            // This changes the set object the field holds in place, including one passed in
            // through the setter or constructor.
            supportedFilmSizeIds.removeIf(e -> !DEFAULT_SUPPORTED_FILM_SIZE_IDS.contains(e));
        }

        // A null film size or display format stays null; only a set value is checked and possibly
        // replaced.
        if (filmSizeId != null && !Utils.isSupportedData(filmSizeId, supportedFilmSizeIds, DEFAULT_SUPPORTED_FILM_SIZE_IDS)) {
            filmSizeId = Utils.getFirst(supportedFilmSizeIds, DEFAULT_SUPPORTED_FILM_SIZE_IDS);
        }

        if (imageDisplayFormat != null && !Utils.isSupportedData(imageDisplayFormat, supportedImageDisplayFormats, DEFAULT_SUPPORTED_IMAGE_DISPLAY_FORMATS)) {
            imageDisplayFormat = Utils.getFirst(supportedImageDisplayFormats, DEFAULT_SUPPORTED_IMAGE_DISPLAY_FORMATS);
        }

        imageDisplayFormatMaxCol = Utils.validateIntValue(imageDisplayFormatMaxCol, 1, null);
        imageDisplayFormatMaxRow = Utils.validateIntValue(imageDisplayFormatMaxRow, 1, null);

        // Example: if imageDisplayFormatMaxRow is null after validation, the rows are passed a
        // limit of 6.
        imageDisplayFormatRows = updateImageDisplayFormatNumber(imageDisplayFormatRows, Objects.requireNonNullElse(imageDisplayFormatMaxRow, DEFAULT_IMAGE_DISPLAY_FORMAT_MAX_ROW));
        imageDisplayFormatCols = updateImageDisplayFormatNumber(imageDisplayFormatCols, Objects.requireNonNullElse(imageDisplayFormatMaxCol, DEFAULT_IMAGE_DISPLAY_FORMAT_MAX_COL));
    }

    /**
     * Values already on this object go first to Utils.requireNonNullElse, with oldData's as the
     * alternative; a null oldData leaves everything unchanged.
     */
    public void merge(PrintFilmOptions oldData) {
        if (oldData == null) {
            return;
        }

        this.supportedImageDisplayFormats = Utils.requireNonNullElse(this.supportedImageDisplayFormats, oldData.supportedImageDisplayFormats);
        this.supportedFilmSizeIds = Utils.requireNonNullElse(this.supportedFilmSizeIds, oldData.supportedFilmSizeIds);

        this.imageDisplayFormatMaxCol = Utils.requireNonNullElse(this.imageDisplayFormatMaxCol, oldData.imageDisplayFormatMaxCol);
        this.imageDisplayFormatMaxRow = Utils.requireNonNullElse(this.imageDisplayFormatMaxRow, oldData.imageDisplayFormatMaxRow);

        // The inherited film parameters are merged last, by the parent class.
        super.merge(oldData);
    }

    public void updateWithDefault() {
        // Fresh sets are made so that pruning in validate cannot change the shared static
        // defaults; EnumSet iterates in declaration order, so the copies keep that order.
        if (this.supportedImageDisplayFormats == null) {
            this.supportedImageDisplayFormats = new LinkedHashSet<>();
            this.supportedImageDisplayFormats.addAll(DEFAULT_SUPPORTED_IMAGE_DISPLAY_FORMATS);
        }
        if (this.supportedFilmSizeIds == null) {
            this.supportedFilmSizeIds = new LinkedHashSet<>();
            this.supportedFilmSizeIds.addAll(DEFAULT_SUPPORTED_FILM_SIZE_IDS);
        }

        this.imageDisplayFormatMaxCol = Objects.requireNonNullElse(this.imageDisplayFormatMaxCol, DEFAULT_IMAGE_DISPLAY_FORMAT_MAX_COL);
        this.imageDisplayFormatMaxRow = Objects.requireNonNullElse(this.imageDisplayFormatMaxRow, DEFAULT_IMAGE_DISPLAY_FORMAT_MAX_ROW);

        // The limits are filled in first, so rows and columns always get a non-null limit here.
        this.imageDisplayFormatRows = updateImageDisplayFormatNumber(this.imageDisplayFormatRows, this.imageDisplayFormatMaxRow);
        this.imageDisplayFormatCols = updateImageDisplayFormatNumber(this.imageDisplayFormatCols, this.imageDisplayFormatMaxCol);

        // Runs after the supported formats are known to be non-null; an existing display format is
        // kept, though Objects.requireNonNullElse still evaluates the getFirst argument.
        this.imageDisplayFormat = Objects.requireNonNullElse(this.imageDisplayFormat, Utils.getFirst(supportedImageDisplayFormats, DEFAULT_SUPPORTED_IMAGE_DISPLAY_FORMATS));
    }
}
