-- The tables of the cache database (profile mariadb-cache-db) that CacheDbEventService and CleanService read and write.
CREATE TABLE t_cacheh (f_id BIGINT AUTO_INCREMENT PRIMARY KEY, f_study_uid_or_search_key VARCHAR(255) NOT NULL,
  f_storage_id VARCHAR(64) NOT NULL, f_access_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, f_status INT NOT NULL DEFAULT 1,
  f_status_time TIMESTAMP NULL, UNIQUE KEY (f_study_uid_or_search_key, f_storage_id));
CREATE TABLE t_cached (f_id BIGINT AUTO_INCREMENT PRIMARY KEY, f_hid BIGINT NOT NULL, f_path VARCHAR(768) NOT NULL,
  f_series_instance_uid VARCHAR(64), f_sop_instance_uid VARCHAR(64), f_sop_class_uid VARCHAR(64), f_modality VARCHAR(16),
  f_transfer_syntax_uid VARCHAR(64), f_number_of_frames INT, f_image_rows INT, f_size BIGINT, f_file_suffix VARCHAR(64),
  f_status INT NOT NULL, f_status_message VARCHAR(1024), UNIQUE KEY (f_hid, f_path, f_file_suffix));
