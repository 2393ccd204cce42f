-- Archive tables and rows shared by every schema version (PostgreSQL); the version files add the rest.
-- Studies: S1 CT+PR (patient Doe), S2 MR (Roe), S3 CT (patient updated in the archive), S4 no series, no name.
CREATE TABLE dicomattrs (pk bigint PRIMARY KEY, attrs bytea NOT NULL);
CREATE TABLE patient (pk bigint PRIMARY KEY, pat_birthdate varchar(16) NOT NULL, pat_sex varchar(16) NOT NULL,
  pat_name_fk bigint, dicomattrs_fk bigint NOT NULL);
CREATE TABLE patient_id (pk bigint PRIMARY KEY, pat_id varchar(64) NOT NULL);
CREATE TABLE study (pk bigint PRIMARY KEY, study_iuid varchar(64) NOT NULL, study_id varchar(64), study_desc varchar(64),
  study_date varchar(16), study_time varchar(16), accession_no varchar(64), created_time timestamp NOT NULL,
  patient_fk bigint NOT NULL, ref_phys_name_fk bigint);
CREATE TABLE series (pk bigint PRIMARY KEY, study_fk bigint NOT NULL, modality varchar(16), series_iuid varchar(64) NOT NULL,
  series_desc varchar(64), series_no integer);
CREATE TABLE instance (pk bigint PRIMARY KEY, series_fk bigint NOT NULL, sop_cuid varchar(64) NOT NULL,
  sop_iuid varchar(64) NOT NULL, inst_no integer, num_frames integer);
CREATE TABLE location (pk bigint PRIMARY KEY, instance_fk bigint, storage_id varchar(64) NOT NULL,
  storage_path varchar(255) NOT NULL, tsuid varchar(64), object_type integer NOT NULL);
-- Patient 3 carries an Original Attributes Sequence: Attribute Modification DateTime 20250101120000.
INSERT INTO dicomattrs VALUES (1, ''), (2, ''), (3, decode('10001000504e08004e65775e4e616d65100020004c4f08005049442d30303320000461055351000042000000feff00e03a000000000450055351000018000000feff00e01000000010001000504e08004f6c645e4e616d650004620544540e003230323530313031313230303030', 'hex')), (4, '');
INSERT INTO patient VALUES (1, '19800102', 'M', 1, 1), (2, '19900305', 'F', 2, 2), (3, '19700707', 'M', 4, 3), (4, '*', '*', NULL, 4);
INSERT INTO patient_id VALUES (1, 'PID-001'), (2, 'PID-002'), (3, 'PID-003'), (4, 'PID-004');
INSERT INTO study VALUES
  (1, '1.2.40.0.13.1.1', 'S1', 'CT Chest', '20240115', '101500.000', 'ACC-1001', '2024-01-15 10:20:00', 1, 3),
  (2, '1.2.40.0.13.1.2', 'S2', 'MR Brain', '20230610', '083000', 'ACC-2002', '2023-06-10 08:40:00', 2, NULL),
  (3, '1.2.40.0.13.1.3', 'S3', 'CT Abdomen', '20250101', '090000', 'ACC-3003', '2025-01-01 09:10:00', 3, NULL),
  (4, '1.2.40.0.13.1.4', 'S4', 'XR Hand', '20220101', '120000', 'ACC-4004', '2022-01-01 12:10:00', 4, NULL);
INSERT INTO series VALUES (11, 1, 'CT', '1.2.40.0.13.1.1.1', 'Axial', 1), (12, 1, 'PR', '1.2.40.0.13.1.1.2', 'Presentation', 2),
  (21, 2, 'MR', '1.2.40.0.13.1.2.1', 'T1 sagittal', 1), (31, 3, 'CT', '1.2.40.0.13.1.3.1', 'Abdomen', 1);
INSERT INTO instance VALUES (112, 11, '1.2.840.10008.5.1.4.1.1.2', '1.2.40.0.13.1.1.1.2', 2, 1),
  (111, 11, '1.2.840.10008.5.1.4.1.1.2', '1.2.40.0.13.1.1.1.1', 1, 1),
  (121, 12, '1.2.840.10008.5.1.4.1.1.11.1', '1.2.40.0.13.1.1.2.1', 1, NULL),
  (211, 21, '1.2.840.10008.5.1.4.1.1.4.1', '1.2.40.0.13.1.2.1.1', 1, 25),
  (311, 31, '1.2.840.10008.5.1.4.1.1.2', '1.2.40.0.13.1.3.1.1', 1, 1);
-- object_type 1 is a metadata copy; fs9 is a storage the plugin is not told of; the file of 211 is missing.
INSERT INTO location VALUES (1, 111, 'fs1', '2024/0115/I111.dcm', '1.2.840.10008.1.2.1', 0),
  (2, 111, 'fs1', 'metadata/I111.json', NULL, 1),
  (3, 112, 'fs1', '2024/0115/with%20space.dcm', '1.2.840.10008.1.2.4.70', 0),
  (4, 121, 'fs9', '2024/0115/I121.dcm', '1.2.840.10008.1.2.1', 0),
  (5, 211, 'fs1', '2023/0610/I211.dcm', '1.2.840.10008.1.2.1', 0),
  (6, 311, 'fs1', '2025/0101/I311.dcm', '1.2.840.10008.1.2.1', 0);
