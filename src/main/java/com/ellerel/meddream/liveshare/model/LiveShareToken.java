package com.ellerel.meddream.liveshare.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * What a LiveShare guest link carries, as JSON before encryption: the studies and roles of the guest
 * (SIMPLE_HIS), or the token issued by the HIS token service (TOKENIZED_HIS).
 */
@Getter
@Setter
@ToString
public class LiveShareToken {
    private String[] studies;
    private String[] roles;
    private String token;
}
