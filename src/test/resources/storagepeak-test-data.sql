-- The StoragePeak archive tables and columns that the plugin's queries read.
-- deleted: 0 present, 1 deleted, 2 archived (files only by C-MOVE).
CREATE TABLE patient (id BIGINT PRIMARY KEY, person_name VARCHAR(64), patient_id VARCHAR(64),
  patient_birth_date VARCHAR(8), patient_sex VARCHAR(16), deleted INT);
CREATE TABLE physician (id BIGINT PRIMARY KEY, person_name VARCHAR(64));
CREATE TABLE study (id BIGINT PRIMARY KEY, study_uid VARCHAR(64), study_date_time DATETIME,
  accession_number VARCHAR(16), study_description VARCHAR(64), study_id VARCHAR(16), created_time DATETIME,
  patient_id BIGINT, patient_id_current BIGINT, referring_physician_id BIGINT, referring_physician_id_current BIGINT,
  deleted INT);
CREATE TABLE series (id BIGINT PRIMARY KEY, series_uid VARCHAR(64), study_id BIGINT, study_id_current BIGINT,
  modality VARCHAR(16), series_description VARCHAR(64), series_date_time DATETIME, source_ae VARCHAR(16),
  series_number INT, deleted INT);
CREATE TABLE instance (id BIGINT PRIMARY KEY, instance_uid VARCHAR(64), series_id BIGINT, sop_class_id BIGINT,
  number_of_frames INT, instance_number INT, deleted INT);
CREATE TABLE sop_class (id BIGINT PRIMARY KEY, sop_class_uid VARCHAR(64));
CREATE TABLE location (id BIGINT PRIMARY KEY, instance_id BIGINT, path_id BIGINT, file_name VARCHAR(255));
CREATE TABLE path (id BIGINT PRIMARY KEY, path VARCHAR(255));

INSERT INTO patient VALUES (1, 'DOE^JANE', 'P1', '19700102', 'F', 0),
  (2, 'ROE^RICHARD', 'P2', '19800304', 'M', 0), (3, 'DOE^JOHN', 'P3', '', NULL, 0);
INSERT INTO physician VALUES (1, 'SMITH^ANNA');
-- study 10 present, 11 archived, 12 deleted, 13 present without series
INSERT INTO study VALUES
  (10, '1.2.3.1', '2024-01-05 10:15:00', 'ACC-001', 'CT CHEST', 'S1', '2024-01-06 09:00:00', 1, 1, 1, 1, 0),
  (11, '1.2.3.2', '2024-02-10 08:00:00', 'ACC-002', 'MR HEAD', 'S2', '2024-02-10 09:00:00', 2, 2, NULL, NULL, 2),
  (12, '1.2.3.3', '2024-03-01 12:00:00', 'ACC-003', 'CT ABDOMEN', 'S3', '2024-03-01 13:00:00', 3, 3, NULL, NULL, 1),
  (13, '1.2.3.4', '2023-12-24 18:30:00', 'ACC-004', 'XR HAND', 'S4', '2023-12-25 09:00:00', 3, 3, NULL, NULL, 0);
INSERT INTO series VALUES
  (100, '1.2.3.1.1', 10, 10, 'CT', 'AXIAL', '2024-01-05 10:16:00', 'CT_SCANNER', 1, 0),
  (101, '1.2.3.1.2', 10, 10, 'SR', 'REPORT', '2024-01-05 11:00:00', 'REPORTER', 2, 0),
  (110, '1.2.3.2.1', 11, 11, 'MR', 'T1', '2024-02-10 08:01:00', 'MR_SCANNER', 1, 2),
  (120, '1.2.3.3.1', 12, 12, 'CT', 'AXIAL', '2024-03-01 12:01:00', 'CT_SCANNER', 1, 1);
INSERT INTO sop_class VALUES (1, '1.2.840.10008.5.1.4.1.1.2'), (2, '1.2.840.10008.5.1.4.1.1.88.11'),
  (3, '1.2.840.10008.5.1.4.1.1.4');
INSERT INTO instance VALUES (1000, '1.2.3.1.1.1', 100, 1, 1, 1, 0), (1001, '1.2.3.1.1.2', 100, 1, 3, 2, 0),
  (1010, '1.2.3.1.2.1', 101, 2, 1, 1, 0), (1100, '1.2.3.2.1.1', 110, 3, 1, 1, 2), (1200, '1.2.3.3.1.1', 120, 1, 1, 1, 1);
INSERT INTO path VALUES (1, '/storagepeak/archive/');
INSERT INTO location VALUES (1, 1000, 1, '1.2.3.1/1.dcm'), (2, 1001, 1, '1.2.3.1/2.dcm'), (3, 1010, 1, '1.2.3.1/3.dcm');
