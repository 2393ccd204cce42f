package com.ellerel.meddream.model.export;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One study to export: its UID and the storage it is kept in.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ExportStudy {

    private String uid;

    private String storageId;
}
