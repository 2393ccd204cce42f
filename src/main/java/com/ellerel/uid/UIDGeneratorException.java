package com.ellerel.uid;

public class UIDGeneratorException extends RuntimeException {

    public UIDGeneratorException(String message) {
        super(message);
    }
}
