/*
 * Contract for finding studies. Callers build a Query of integer-tag filters, requested fields and
 * sort orders, then pass it with ExtraParameters to the find methods, which throw until an
 * implementation overrides them. Query keeps its state in mutable collections that the builder and
 * getters expose directly. Static helpers turn integer tags back into Tags objects and create
 * placeholder tags for numbers that are not known.
 */
package com.ellerel.gateway.sdk.common;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

public interface SearchAPI extends BaseAPI {

    String CLASS_PROPERTY = "Search-API-Class";

    /**
     * Mutable search request: filters are keyed by tag, fields keep insertion order with
     * duplicates, and sort orders are deduplicated by tag.
     */
    final class Query {

        public static final class Builder {

            /**
             * The builder owns a single Query and build returns that same object, so builder calls
             * made after build still change it.
             */
            private final Query query;

            public Builder() {
                query = new Query();
            }

            /**
             * A later filter on the same tag replaces the earlier value.
             */
            public Query.Builder withFilter(int tag, Object value) {
                this.query.addFilter(tag, value);
                return this;
            }

            public Query.Builder withFilter(Tags tag, Object value) {
                this.query.addFilter(tag, value);
                return this;
            }

            /**
             * Fields are appended to a list, so adding a tag twice requests it twice.
             */
            public Query.Builder withField(int tag) {
                this.query.addField(tag);
                return this;
            }

            public Query.Builder withField(Tags tag) {
                this.query.addField(tag);
                return this;
            }

            /**
             * Sort order follows insertion. A second order on a tag already present is ignored
             * even if its direction differs, because equality looks only at the tag.
             */
            public Query.Builder withSort(Query.Order order) {
                this.query.addSort(order);
                return this;
            }

            public Query build() {
                return query;
            }
        }

        public static final class Order {
            public final OrderType type;
            public final int tag;

            public enum OrderType {ASC, DESC}

            public static Order asc(int tag) {
                return new Order(OrderType.ASC, tag);
            }

            public static Order desc(int tag) {
                return new Order(OrderType.DESC, tag);
            }

            private Order(OrderType type, int tag) {
                this.type = type;
                this.tag = tag;
            }

            /**
             * Equality and hashing use only the tag and ignore direction, so asc(5) equals
             * desc(5).
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if(o == null || getClass() != o.getClass()) {
                    return false;
                }
                Order order = (Order) o;
                return tag == order.tag;
            }

            @Override
            public int hashCode() {
                return Objects.hash(tag);
            }
        }

        private final Map<Integer, Object> filters;
        private final List<Integer> fields;
        private final Set<Order> sort;

        public Query() {
            this.filters = new HashMap<>();
            this.fields = new ArrayList<>();
            this.sort = new LinkedHashSet<>();
        }

        /**
         * Returns the live map, so the caller's changes alter the query.
         */
        public Map<Integer, Object> getFilters() {
            return this.filters;
        }

        public void addFilter(int tag, Object value) {
            this.filters.put(tag, value);
        }

        public void addFilter(Tags tag, Object value) {
            this.filters.put(tag.getTag(), value);
        }

        public List<Integer> getFields() {
            return this.fields;
        }

        public void addField(int tag) {
            this.fields.add(tag);
        }

        public void addField(Tags tag) {
            this.fields.add(tag.getTag());
        }

        public Set<Order> getSort() {
            return sort;
        }

        public void addSort(Order order) {
            this.sort.add(order);
        }

        /**
         * Converts the integer-keyed filters to Tags keys, in the HashMap's iteration order.
         */
        public Map<Tags, Object> getTagsFilters() {
            return mapTagsFilters(filters);
        }

        public Set<Tags> getTagsFields() {
            return mapTagsFields(fields);
        }

        /**
         * Null input yields an empty map. Each integer key is resolved through findOrNewTag, so
         * unknown tags still appear in the result.
         */
        public static Map<Tags, Object> mapTagsFilters(Map<Integer, Object> data) {
            final Map<Tags, Object> result = new LinkedHashMap<>();
            if (data != null) {
                data.forEach((key, value) -> result.put(findOrNewTag(key), value));
            }
            return result;
        }

        /**
         * Keeps the collection's iteration order; null input gives an empty set.
         */
        public static Set<Tags> mapTagsFields(Collection<Integer> data) {
            final Set<Tags> result = new LinkedHashSet<>();
            if (data != null) {
                data.forEach(item -> result.add(findOrNewTag(item)));
            }
            return result;
        }

        /**
         * Looks the number up among the known tags. When none matches, it returns a new Tags
         * carrying the number and the name unknown, so 12345 becomes a Tags of 12345 named
         * unknown.
         */
        public static Tags findOrNewTag(int item) {
            Tags tag = Tags.getTagsByTag(item);
            if (tag == null) {
                return new Tags(item, "unknown");
            }
            return tag;
        }
    }

    /**
     * The default throws; implementations override it to return the studies that match the query.
     */
    default Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
        throw new PacsGatewayMethodNotImplementedException("findStudies with extra parameters not implemented");
    }

    default Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        throw new PacsGatewayMethodNotImplementedException("findStudy with extra parameters not implemented");
    }

    default Optional<Study> findStudy(
            String uid,
            Collection<Integer> fields,
            ExtraParameters extraParameters
    ) {
        throw new PacsGatewayMethodNotImplementedException("findStudy with extra parameters not implemented");
    }

    /**
     * Unlike the other find methods, the default returns empty instead of throwing, so callers see
     * an absent result rather than an exception.
     */
    default Optional<Study> findStudyAttributes(String uid, ExtraParameters extraParameters) {
        return Optional.empty();
    }

    @Override
    default void configure(Map<String, Properties> propertiesMap) {
    }

    @Override
    default boolean isApiEnabled(Configuration configuration) {
        return configuration.isSearchApiEnabled();
    }

    @Override
    default String getName() {
        return "SearchAPI";
    }
}
