/*
 * Version 1 of the request payload: a list of Items, a list of permission strings and a
 * Restrictions object, serialized by Jackson with nulls omitted. The no-argument constructor
 * passes version 1 to BaseRequest, while the int constructor passes any given number. Restrictions
 * holds patient strings and per-study Series entries. Its nested Builder creates each list on
 * first use, and it is the only code here that fills series.
 */
package com.ellerel.token.model.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.token.model.BaseRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Request extends BaseRequest {

    private static final long serialVersionUID = -2648358871398176526L;

    protected List<Item> items;
    protected List<String> permissions;
    protected Restrictions restrictions;

    /**
     * Fixes the version at 1 for a plain v1 request.
     */
    public Request() {
        super(1);
    }

    /**
     * Lets a caller or subclass pass a different version number to BaseRequest.
     */
    public Request(int version) {
        super(version);
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * Overrides a BaseRequest accessor and returns the stored list itself, or null if none was
     * set.
     */
    @Override
    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public Restrictions getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Restrictions restrictions) {
        this.restrictions = restrictions;
    }

    @Override
    public String toString() {
        return "Request{" +
                "items=" + items +
                ", permissions=" + permissions +
                ", restrictions=" + restrictions +
                '}';
    }

    public static class Restrictions implements Serializable {

        private static final long serialVersionUID = 567708601706935011L;

        List<String> patient;
        /**
         * series has no setter. Builder.withSeries fills it by writing the field directly, which
         * is allowed because the Builder is nested in this class.
         */
        private List<Series> series;

        public List<String> getPatient() {
            return patient;
        }

        public List<Series> getSeries() {
            return series;
        }

        public void setPatient(List<String> patient) {
            this.patient = patient;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Restrictions that)) return false;
            return Objects.equals(patient, that.patient) && Objects.equals(series, that.series);
        }

        @Override
        public int hashCode() {
            return Objects.hash(patient, series);
        }

        @Override
        public String toString() {
            return "Restrictions{" +
                    "patient=" + patient +
                    ", series=" + series +
                    '}';
        }

        public static class Builder {

            /**
             * Each Builder holds one Restrictions instance. Every with call mutates it and build
             * returns that same object, so calls made after build still change the returned
             * Restrictions.
             */
            private Restrictions restrictions;

            public Builder() {
                restrictions = new Restrictions();
            }

            /**
             * Creates the patient list on the first call, then appends; duplicates are kept. For
             * example, withPatient("a").withPatient("a") yields patient [a, a].
             */
            public Builder withPatient(String patient) {
                if (restrictions.getPatient() == null) {
                    restrictions.setPatient(new ArrayList<>());
                }

                restrictions.getPatient().add(patient);

                return this;
            }

            /**
             * Uses the same lazy creation as withPatient, but for series; a null argument is added
             * as a null element.
             */
            public Builder withSeries(Series series) {
                if (restrictions.series == null) {
                    restrictions.series = new ArrayList<>();
                }

                restrictions.series.add(series);

                return this;
            }

            /**
             * Any list whose with method was never called stays null in the result rather than
             * empty.
             */
            public Restrictions build() {
                return restrictions;
            }

        }

        /**
         * Series pairs one study with the list of series strings for it. It has no setters, so the
         * two-argument constructor is the only method that assigns its fields.
         */
        public static class Series implements Serializable{

            private static final long serialVersionUID = 4019955565384455245L;

            private String study;
            private List<String> series;

            public Series() {
            }

            public Series(String study, List<String> series) {
                this.study = study;
                this.series = series;
            }

            public String getStudy() {
                return study;
            }

            public List<String> getSeries() {
                return series;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof Series series1)) return false;
                // List comparison is order-sensitive, so the same series strings in another order
                // make two Series unequal.
                return Objects.equals(study, series1.study) && Objects.equals(series, series1.series);
            }

            @Override
            public int hashCode() {
                return Objects.hash(study, series);
            }

            @Override
            public String toString() {
                return "Series{" +
                        "study='" + study + '\'' +
                        ", series=" + series +
                        '}';
            }
        }

    }
}
