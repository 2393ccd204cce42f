package com.ellerel.token.model;

import java.io.Serializable;
import java.util.List;

/**
 * The part every token request version shares: the version number its constructor passes up.
 */
public abstract class BaseRequest implements Serializable {

    private static final long serialVersionUID = 3184520270375532147L;

    protected int version;

    protected BaseRequest(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public abstract List<String> getPermissions();
}
