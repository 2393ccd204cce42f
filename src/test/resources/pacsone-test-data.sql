-- The PacsOne tables and columns the plugin reads, with three studies of two patients.
-- Files live under /pacsone/archive (the test maps that prefix to a temp folder) or in S3.
CREATE TABLE patient (
    origid VARCHAR(64) PRIMARY KEY,
    lastname VARCHAR(64), firstname VARCHAR(64), middlename VARCHAR(64), prefix VARCHAR(64), suffix VARCHAR(64),
    ideographic VARCHAR(64), phonetic VARCHAR(64), birthdate DATE
);
CREATE TABLE study (
    uuid VARCHAR(64) PRIMARY KEY,
    patientid VARCHAR(64), id VARCHAR(16), studydate DATE, studytime VARCHAR(16), accessionnum VARCHAR(16),
    referringphysician VARCHAR(64), readingphysician VARCHAR(64), description VARCHAR(64),
    private TINYINT(1) NOT NULL DEFAULT 0, sourceae VARCHAR(16), received DATETIME, modalities VARCHAR(64)
);
CREATE TABLE series (
    uuid VARCHAR(64) PRIMARY KEY,
    studyuid VARCHAR(64) NOT NULL, modality VARCHAR(16), seriesnumber INT, description VARCHAR(64)
);
CREATE TABLE image (
    uuid VARCHAR(64) PRIMARY KEY,
    seriesuid VARCHAR(64) NOT NULL, path VARCHAR(255), sopclass VARCHAR(64), xfersyntax VARCHAR(64), numberofframes INT
);
CREATE TABLE dbjob (
    id INT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(64), aetitle VARCHAR(16), type VARCHAR(16), priority SMALLINT, class VARCHAR(16), uuid VARCHAR(64),
    submittime DATETIME, schedule SMALLINT, status VARCHAR(16), retries TINYINT, retryinterval TINYINT, details VARCHAR(255)
);
CREATE TABLE aeassigneduser (
    aetitle VARCHAR(16), username VARCHAR(64), assigned TINYINT(1) NOT NULL DEFAULT 0, PRIMARY KEY (aetitle, username)
);
CREATE TABLE groupmember (
    groupname VARCHAR(64), username VARCHAR(64), PRIMARY KEY (groupname, username)
);
CREATE TABLE amazons3bucket (
    bucket VARCHAR(64) PRIMARY KEY, region VARCHAR(32), accesskey VARCHAR(64), secretkey VARCHAR(64), endpoint VARCHAR(255)
);

INSERT INTO patient VALUES
    ('P1', 'DOE', 'JANE', '', '', '', '', '', '1970-01-02'),
    ('P2', 'ROE', 'RICHARD', '', '', '', '', '', '1980-03-04');
INSERT INTO study VALUES
    ('1.2.3.1', 'P1', 'S1', '2024-01-05', '101500', 'ACC-001', 'SMITH^ANNA', 'BROWN^TOM', 'CT CHEST', 0, 'CT_SCANNER', '2024-01-05 10:20:00', 'CT SR'),
    ('1.2.3.2', 'P1', 'S2', '2024-02-10', '083000', 'ACC-002', 'SMITH^ANNA', 'BROWN^TOM', 'MR BRAIN', 1, 'MR_SCANNER', '2024-02-10 08:40:00', 'MR'),
    ('1.2.3.3', 'P2', 'S3', '2024-03-20', '140000', 'ACC-003', 'JONES^PAUL', 'BROWN^TOM', 'CT ABDOMEN', 0, 'CT_SCANNER', '2024-03-20 14:05:00', 'CT');
INSERT INTO series VALUES
    ('1.2.3.1.1', '1.2.3.1', 'CT', 1, 'Axial'),
    ('1.2.3.1.2', '1.2.3.1', 'SR', 2, 'Report'),
    ('1.2.3.2.1', '1.2.3.2', 'MR', 1, 'T1'),
    ('1.2.3.3.1', '1.2.3.3', 'CT', 1, 'Portal');
INSERT INTO image VALUES
    ('1.2.3.1.1.1', '1.2.3.1.1', '/pacsone/archive/1.2.3.1/1.dcm', '1.2.840.10008.5.1.4.1.1.2', '1.2.840.10008.1.2.1', 1),
    ('1.2.3.1.1.2', '1.2.3.1.1', '/pacsone/archive/1.2.3.1/2-missing.dcm', '1.2.840.10008.5.1.4.1.1.2', '1.2.840.10008.1.2.1', 1),
    ('1.2.3.1.2.1', '1.2.3.1.2', 's3://pacsone-bucket/1.2.3.1/report.dcm', '1.2.840.10008.5.1.4.1.1.88.11', '1.2.840.10008.1.2.1', NULL),
    ('1.2.3.2.1.1', '1.2.3.2.1', '/pacsone/archive/1.2.3.2/1.dcm', '1.2.840.10008.5.1.4.1.1.4', '1.2.840.10008.1.2.1', 3),
    ('1.2.3.3.1.1', '1.2.3.3.1', '/pacsone/archive/1.2.3.3/1.dcm', '1.2.840.10008.5.1.4.1.1.2', '1.2.840.10008.1.2.1', 1);
INSERT INTO aeassigneduser VALUES ('CT_SCANNER', 'alice', 1), ('MR_SCANNER', 'radiology', 1);
INSERT INTO groupmember VALUES ('radiology', 'bob');
INSERT INTO amazons3bucket VALUES ('pacsone-bucket', 'us-east-1', 'S3RVER', 'S3RVER', NULL);
