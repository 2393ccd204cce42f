package com.ellerel.uid;

public enum UIDLevel {

    STUDY(1),
    SERIES(2),
    IMAGE(3);

    public final int value;

    UIDLevel(int value) {
        this.value = value;
    }
}
