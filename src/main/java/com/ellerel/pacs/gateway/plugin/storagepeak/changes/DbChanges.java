/*
 * Holds one level of a study's change snapshot: a uid, a map of named Long parameters, and two
 * sticky flags, archived and changed, that are kept out of JSON. Subclasses add child lists to it.
 * dataChanged compares two snapshots by uid, ignoring case, and by parameter map. merge adopts
 * another snapshot's uid and parameters and reports whether they differed.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.changes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.CommonUtil;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

public class DbChanges<T> {
    @JsonIgnore
    @Getter
    @Setter
    protected boolean archived = false;
    @JsonIgnore
    @Getter
    @Setter
    protected boolean changed = false;
    @JsonProperty("u")
    @Getter
    @Setter
    protected String uid="";
    /**
     * Serialized as "p" and left out when empty; the field is final, so merge refills this map in
     * place rather than swapping it.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("p")
    @Getter
    protected final Map<String, Long> parameters;

    public DbChanges() {
        parameters = new ConcurrentHashMap<>();
    }

    public DbChanges(String uid) {
        this();
        this.uid = uid;
    }

    /**
     * Sets archived once any non-null argument equals 2 and never clears it; for (1L, null, 2L)
     * the loop stops at 2L. A null array or a flag that is already set skips the loop.
     */
    public void setIsArchived(Long... archived) {
        if(!this.archived && archived!=null) {
            for (Long item : archived) {
                if(item != null && item == 2) {
                    this.archived = true;
                    break;
                }
            }
        }
    }

    /**
     * Objects.equals treats two nulls as equal, so (null, null) leaves the flag alone while (5L,
     * 7L) or (5L, null) sets it; like archived, it only ever goes from false to true.
     */
    public void setIsChanged(Long dbId, Long dbIdCurrent) {
        if(!this.changed && !Objects.equals(dbId, dbIdCurrent)) {
            this.changed = true;
        }
    }
    public void addParameter(String key, Long value) {
        parameters.put(key, value);
    }
    @JsonIgnore
    public boolean isArchivedOrChanged() {
        return isArchived() || isChanged();
    }

    public boolean dataChanged(DbChanges<T> item) {
        return !item.uid.equalsIgnoreCase(uid) || !CommonUtil.theSameMap(item.parameters, parameters);
    }


    /**
     * The difference is computed before the copy, because afterwards both sides would match.
     * Clearing first drops keys that newValue lacks; the archived and changed flags are not
     * touched.
     */
    public boolean merge(DbChanges<T> newValue) {
        boolean result = dataChanged(newValue);
        uid = newValue.getUid();
        parameters.clear();
        parameters.putAll(newValue.parameters);

        return result;
    }
}
