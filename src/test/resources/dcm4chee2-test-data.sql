-- The dcm4chee 2 tables and columns the plugin reads, with three studies of two patients.
-- ${DATETIME} and ${BLOB} are the database's date-time and binary types (set by the test).
-- File system 1 lies under the storage's defaultStoragePath, file system 2 at an absolute path
-- that the storage maps (mappedStorageLocations) to a local folder.
CREATE TABLE filesystem (pk BIGINT PRIMARY KEY, dirpath VARCHAR(250) NOT NULL);
CREATE TABLE patient (
    pk BIGINT PRIMARY KEY, pat_id VARCHAR(64), pat_name VARCHAR(250), pat_i_name VARCHAR(250), pat_p_name VARCHAR(250),
    pat_birthdate VARCHAR(16), pat_sex VARCHAR(4), created_time ${DATETIME}, updated_time ${DATETIME}
);
CREATE TABLE study (
    pk BIGINT PRIMARY KEY, patient_fk BIGINT NOT NULL REFERENCES patient (pk), study_iuid VARCHAR(64) NOT NULL,
    study_id VARCHAR(16), study_datetime ${DATETIME}, accession_no VARCHAR(16), ref_physician VARCHAR(250),
    ref_phys_i_name VARCHAR(250), ref_phys_p_name VARCHAR(250), study_desc VARCHAR(64), mods_in_study VARCHAR(64),
    num_series INTEGER NOT NULL, num_instances INTEGER NOT NULL, created_time ${DATETIME}
);
CREATE TABLE series (
    pk BIGINT PRIMARY KEY, study_fk BIGINT NOT NULL REFERENCES study (pk), series_iuid VARCHAR(64) NOT NULL,
    series_no VARCHAR(12), modality VARCHAR(16), series_desc VARCHAR(64), src_aet VARCHAR(16)
);
CREATE TABLE instance (
    pk BIGINT PRIMARY KEY, series_fk BIGINT NOT NULL REFERENCES series (pk), sop_iuid VARCHAR(64) NOT NULL,
    sop_cuid VARCHAR(64), inst_no VARCHAR(12), inst_attrs ${BLOB}
);
CREATE TABLE files (
    pk BIGINT PRIMARY KEY, instance_fk BIGINT REFERENCES instance (pk), filesystem_fk BIGINT REFERENCES filesystem (pk),
    filepath VARCHAR(250) NOT NULL, file_tsuid VARCHAR(64), file_md5 VARCHAR(32), created_time ${DATETIME}
);

INSERT INTO filesystem VALUES (1, 'archive'), (2, '/dcm4chee/archive2');

-- Patient 2 was renamed after the archive received the study: updated_time is after created_time.
INSERT INTO patient VALUES
    (1, 'P001', 'Doe^John', NULL, NULL, '19700102', 'M', '2020-01-01 08:00:00', '2020-01-01 08:00:00'),
    (2, 'P002', 'Smith^Anna', 'SMITH^ANNA', NULL, '19851224', 'F', '2020-02-01 08:00:00', '2023-02-01 09:30:00');

INSERT INTO study VALUES
    (1, 1, '1.2.826.0.1.3680043.10.543.1', 'S1 ', '2021-03-04 10:11:12', 'ACC001', 'House^Gregory', NULL, NULL,
        'Chest CT', 'CT\SR', 2, 3, '2021-03-04 11:00:00'),
    (2, 1, '1.2.826.0.1.3680043.10.543.2', 'S2', '2022-06-01 14:00:00', 'ACC002', NULL, NULL, NULL,
        'Brain MR', 'MR', 1, 1, '2022-06-01 15:00:00'),
    (3, 2, '1.2.826.0.1.3680043.10.543.3', 'S3', '2023-01-15 09:00:00', 'ACC003', 'Wilson^James', NULL, NULL,
        'Abdomen CT', 'CT', 1, 2, '2023-01-15 09:30:00');

INSERT INTO series VALUES
    (1, 1, '1.2.826.0.1.3680043.10.543.1.1', '1', 'CT', 'Axial', 'CTSCAN'),
    (2, 1, '1.2.826.0.1.3680043.10.543.1.2', NULL, 'SR', 'Report', 'WORKST'),
    (3, 2, '1.2.826.0.1.3680043.10.543.2.1', '1', 'MR', 'T1', 'MRSCAN'),
    (4, 3, '1.2.826.0.1.3680043.10.543.3.1', '2', 'CT', 'Abdomen', 'CTSCAN');

-- Instance 1 has two files (a copy on each file system); instance 2's attributes say 3 frames.
INSERT INTO instance VALUES
    (1, 1, '1.2.826.0.1.3680043.10.543.1.1.1', '1.2.840.10008.5.1.4.1.1.2', '1', NULL),
    (2, 1, '1.2.826.0.1.3680043.10.543.1.1.2', '1.2.840.10008.5.1.4.1.1.2', '2', NULL),
    (3, 2, '1.2.826.0.1.3680043.10.543.1.2.1', '1.2.840.10008.5.1.4.1.1.88.11', '1', NULL),
    (4, 3, '1.2.826.0.1.3680043.10.543.2.1.1', '1.2.840.10008.5.1.4.1.1.4', '1', NULL),
    (5, 4, '1.2.826.0.1.3680043.10.543.3.1.1', '1.2.840.10008.5.1.4.1.1.2', '1', NULL),
    (6, 4, '1.2.826.0.1.3680043.10.543.3.1.2', '1.2.840.10008.5.1.4.1.1.2', '2', NULL);

-- The MR instance's file (pk 5) is not on disk. A '%20' in a path stands for a space.
INSERT INTO files VALUES
    (1, 1, 1, '2021/3/4/10/A1/0001', '1.2.840.10008.1.2.1', 'aaaa', '2021-03-04 11:00:00'),
    (2, 1, 2, '2021/3/4/10/A1/0001', '1.2.840.10008.1.2.1', 'aaaa', '2021-03-04 11:00:00'),
    (3, 2, 1, '2021/3/4/10/A1/0002', '1.2.840.10008.1.2.4.70', 'bbbb', '2021-03-04 11:00:00'),
    (4, 3, 2, '2021/3/4/sr%20files/0001', '1.2.840.10008.1.2.1', 'cccc', '2021-03-04 11:00:00'),
    (5, 4, 1, '2022/6/1/14/B1/0001', '1.2.840.10008.1.2.1', 'dddd', '2022-06-01 15:00:00'),
    (6, 5, 1, '2023/1/15/9/C1/0001', '1.2.840.10008.1.2.1', 'eeee', '2023-01-15 09:30:00'),
    (7, 6, 1, '2023/1/15/9/C1/0002', '1.2.840.10008.1.2.1', 'ffff', '2023-01-15 09:30:00');
