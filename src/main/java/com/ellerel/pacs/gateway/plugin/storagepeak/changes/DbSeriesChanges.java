/*
 * Series level of the snapshot: the base uid and parameters plus a list of instance snapshots.
 * dataChanged also treats a different instance count as a change. dataChangedSingle does not, so a
 * new value carrying only some instances is judged only on those. Both run their checks in a fixed
 * order, stop at the first hit and log why at debug level, while merge folds a newer series into
 * this one by instance uid.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.changes;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DbSeriesChanges extends DbChanges<DbInstanceChanges> {
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("c")
    @Getter
    protected final List<DbInstanceChanges> changes;

    public DbSeriesChanges() {
        super();
        changes = new CopyOnWriteArrayList<>();
    }

    public DbSeriesChanges(String uid) {
        super(uid);
        changes = new CopyOnWriteArrayList<>();
    }

    public void addChanges(DbInstanceChanges instanceChanges) {
        changes.add(instanceChanges);
    }

    @Override
    public boolean isArchivedOrChanged() {
        if (super.isArchivedOrChanged()) {
            return true;
        }
        return changes.stream().anyMatch(DbInstanceChanges::isArchivedOrChanged);
    }

    public boolean dataChanged(String studyUid, DbSeriesChanges newValue) {
        if (checkGeneralChanged(studyUid, newValue)) {
            return true;
        }
        if (checkAddChanges(studyUid, newValue)) {
            return true;
        }
        if (checkSizeChanges(studyUid, newValue)) {
            return true;
        }

        // Example: stored instances A, B, C and new A, B, C with equal uids and parameters pass
        // every check and return false; a new value with A and B alone is stopped by the size
        // check.
        return instanceChanged(studyUid, newValue);

    }

    /**
     * With stored A, B, C and a new value holding only a matching A, this returns false where
     * dataChanged returns true; instances missing from newValue are never reported here.
     */
    public boolean dataChangedSingle(String studyUid, DbSeriesChanges newValue) {
        if (checkGeneralChanged(studyUid, newValue)) {
            return true;
        }
        if (checkAddChanges(studyUid, newValue)) {
            return true;
        }
        return instanceChanged(studyUid, newValue);
    }

    /**
     * Walks only newValue's instances and looks each one up by uid, ignoring case; an instance
     * unknown here, or one whose uid or parameters differ, ends the walk with true.
     */
    private boolean instanceChanged(String studyUid, DbSeriesChanges newValue){
        for (DbInstanceChanges newInstance : newValue.getChanges()) {

            DbInstanceChanges storedInstance = changes.stream()
                    .filter(item -> item.getUid().equalsIgnoreCase(newInstance.getUid())).findFirst().orElse(null);
            if (storedInstance == null) {
                log.debug("Study {} series {} do not have instance:{}", studyUid, uid, newInstance);
                return true;
            }
            if (storedInstance.dataChanged(newInstance)) {
                log.debug("Study {} series {} instance changed:{} -> {}", studyUid, uid, storedInstance, newInstance);
                return true;
            }
        }
        return false;
    }

    private boolean checkGeneralChanged(String studyUid, DbSeriesChanges newValue){
        if (super.dataChanged(newValue)) {
            log.debug("Study {} series changed:{}, {} -> {}, {}", studyUid, uid, parameters, newValue.uid, newValue.parameters);
            return true;
        }
        return false;
    }

    private boolean checkSizeChanges(String studyUid, DbSeriesChanges newValue){
        if (changes.size() != newValue.getChanges().size()) {
            if (log.isDebugEnabled()) {
                log.debug("Study {} series {} instance size changed:{} -> {}", studyUid, uid, changes.size(), newValue.getChanges().size());
            }
            return true;
        }
        return false;
    }

    private boolean checkAddChanges(String studyUid, DbSeriesChanges newValue) {
        // Catches a series stored without instances that now has some; in dataChangedSingle this
        // is the only count-based test.
        if (changes.isEmpty() && !newValue.getChanges().isEmpty()) {
            log.debug("Study {} series {} has empty instance - should add:{}", studyUid, uid, newValue.getChanges());
            return true;
        }
        return false;
    }

    /**
     * The AtomicBoolean is a mutable holder that the forEach lambda can set. Stored instances that
     * newValue lacks are kept, so the list only grows, and the added instances are newValue's own
     * objects. An empty list takes all of newValue's instances at once, and addAll returns true
     * only if there were any.
     */
    public boolean merge(DbSeriesChanges newValue) {
        AtomicBoolean result = new AtomicBoolean(super.merge(newValue));
        if (changes.isEmpty()) {
            if (changes.addAll(newValue.getChanges())) {
                result.set(true);
            }
        } else {
            newValue.getChanges().forEach(item -> {
                DbInstanceChanges foundItem = changes.stream().filter(item1 -> item1.getUid().equalsIgnoreCase(item.getUid())).findFirst().orElse(null);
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
        return "DbSeriesChanges{" +
                "archived=" + archived +
                ", changed=" + changed +
                ", uid=" + uid +
                ", parameters=" + parameters +
                ", changes=" + changes +
                '}';
    }
}
