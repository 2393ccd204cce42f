/*
 * Leaf level of the snapshot tree: one instance with a uid and parameters, no children, and a
 * toString that appears in the series debug logs.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.changes;

public class DbInstanceChanges extends DbChanges<DbInstanceChanges> {
    public DbInstanceChanges() {
    }

    public DbInstanceChanges(String uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "DbInstanceChanges{" +
                "archived=" + archived +
                ", uid=" + uid +
                ", parameters=" + parameters +
                '}';
    }
}
