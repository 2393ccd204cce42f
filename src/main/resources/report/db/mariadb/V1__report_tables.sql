CREATE TABLE ${reports} (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    study_uid VARCHAR(255) NOT NULL,
    storage_id VARCHAR(255) NOT NULL,
    content LONGTEXT,
    user_name VARCHAR(255),
    created DATETIME(6) NOT NULL
);
CREATE INDEX ${reports}_study_idx ON ${reports} (study_uid, storage_id);

CREATE TABLE ${attachments} (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    file_name VARCHAR(255),
    mime_type VARCHAR(255),
    file_size BIGINT NOT NULL,
    content LONGBLOB
);

CREATE TABLE ${report_attachments} (
    report_id BIGINT NOT NULL,
    attachment_id BIGINT NOT NULL,
    PRIMARY KEY (report_id, attachment_id),
    FOREIGN KEY (report_id) REFERENCES ${reports} (id) ON DELETE CASCADE,
    FOREIGN KEY (attachment_id) REFERENCES ${attachments} (id) ON DELETE CASCADE
);

CREATE TABLE ${templates} (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    node VARCHAR(64),
    content LONGTEXT,
    user_name VARCHAR(255),
    is_default BOOLEAN DEFAULT FALSE NOT NULL
);
