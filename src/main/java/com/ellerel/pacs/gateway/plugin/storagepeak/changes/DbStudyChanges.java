/*
 * Root of the snapshot tree: study uid and parameters plus a list of series snapshots, each
 * holding instances. It mirrors the series level one step up. isArchivedOrChanged rolls flags up
 * from series and instances, and dataChanged and dataChangedSingle hand each matching series to
 * the series method of the same name, passing the study uid for its logs. merge folds a newer
 * study into this one by series uid and merges the series that both sides hold.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.changes;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DbStudyChanges extends DbChanges<DbSeriesChanges> {
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("c")
    @Getter
    protected final List<DbSeriesChanges> changes;

    public DbStudyChanges() {
        super();
        changes = new CopyOnWriteArrayList<>();
    }

    public DbStudyChanges(String uid) {
        super(uid);
        changes = new CopyOnWriteArrayList<>();
    }

    public void addChanges(DbSeriesChanges seriesChanges) {
        changes.add(seriesChanges);
    }

    @Override
    public boolean isArchivedOrChanged() {
        if (super.isArchivedOrChanged()) {
            return true;
        }
        return changes.stream().anyMatch(DbSeriesChanges::isArchivedOrChanged);
    }

    /**
     * The order decides which reason is logged: own uid and parameters, then an empty stored list
     * gaining series, then a different series count, then each new series in turn. Stored series
     * that are absent from newValue are caught only by the count check.
     */
    public boolean dataChanged(DbStudyChanges newValue) {
        if (checkGeneralChanged(newValue)) {
            return true;
        }
        if (checkAddChanges(newValue)) {
            return true;
        }

        if (checkSizeChanges(newValue)) {
            return true;
        }


        for (DbSeriesChanges newItem : newValue.getChanges()) {
            DbSeriesChanges item = changes.stream().filter(item1 -> item1.getUid().equalsIgnoreCase(newItem.getUid())).findFirst().orElse(null);

            // A new series uid not found here, ignoring case, counts as a change, so the
            // requireNonNull below only ever sees a found series.
            if (checkDoNotHaveChanges(item, newItem)) {
                return true;
            }

            if (Objects.requireNonNull(item).dataChanged(uid, newItem)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Skips the series count check and uses the series' single comparison, so a new value holding
     * one matching series out of three stored returns false.
     */
    public boolean dataChangedSingle(DbStudyChanges newValue) {
        if (checkGeneralChanged(newValue)) {
            return true;
        }
        if (checkAddChanges(newValue)) {
            return true;
        }

        for (DbSeriesChanges newSItem : newValue.getChanges()) {
            DbSeriesChanges item = changes.stream().filter(item1 -> item1.getUid().equalsIgnoreCase(newSItem.getUid())).findFirst().orElse(null);

            if (checkDoNotHaveChanges(item, newSItem)) {
                return true;
            }

            if (Objects.requireNonNull(item).dataChangedSingle(uid, newSItem)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkGeneralChanged(DbStudyChanges newValue) {
        if (super.dataChanged(newValue)) {
            log.debug("Study changed:{}, {} -> {}, {}", uid, parameters, newValue.uid, newValue.parameters);
            return true;
        }
        return false;
    }

    private boolean checkSizeChanges(DbStudyChanges newValue) {
        if (changes.size() != newValue.getChanges().size()) {
            if (log.isInfoEnabled()) {
                log.debug("Study {} series size changed:{} -> {}", uid, changes.size(), newValue.getChanges().size());
            }
            return true;
        }
        return false;
    }

    private boolean checkAddChanges(DbStudyChanges newValue) {
        if (changes.isEmpty() && !newValue.getChanges().isEmpty()) {
            log.debug("Study {} has empty series - should add:{}", uid, newValue.getChanges());
            return true;
        }
        return false;
    }

    private boolean checkDoNotHaveChanges(DbSeriesChanges item, DbSeriesChanges newItem) {
        if (item == null) {
            log.debug("Study {} do not have series:{}", uid, newItem);
            return true;
        }
        return false;

    }

    /**
     * Same pattern as the series merge: the base merge result seeds the holder, and unknown series
     * are appended as newValue's own objects. Known series merge their instances, and stored
     * series not in newValue stay.
     */
    public boolean merge(DbStudyChanges newValue) {
        AtomicBoolean result = new AtomicBoolean(super.merge(newValue));
        if (changes.isEmpty()) {
            if (changes.addAll(newValue.getChanges())) {
                result.set(true);
            }
        } else {
            newValue.getChanges().forEach(item -> {
                DbSeriesChanges foundItem = changes.stream().filter(item1 -> item1.getUid().equalsIgnoreCase(item.getUid())).findFirst().orElse(null);
                if (foundItem == null) {
                    changes.add(item);
                    result.set(true);
                } else {
                    if (foundItem.merge(item)) {
                        result.set(true);
                    }
                }
            });
        }

        return result.get();
    }

    @Override
    public String toString() {
        return "DbStudyChanges{" +
                "archived=" + archived +
                ", changed=" + changed +
                ", uid=" + uid +
                ", parameters=" + parameters +
                ", changes=" + changes +
                '}';
    }
}
