-- Before 5.23: the patient points at its identifier, the source AE is src_aet, names have a column per component.
ALTER TABLE patient ADD patient_id_fk bigint;
UPDATE patient SET patient_id_fk = pk;
ALTER TABLE series ADD src_aet varchar(64);
UPDATE series SET src_aet = CASE pk WHEN 11 THEN 'CT_SCANNER' WHEN 12 THEN 'WORKSTATION' WHEN 21 THEN 'MR_SCANNER' ELSE 'CT_ROOM2' END;
CREATE TABLE person_name (pk bigint PRIMARY KEY, family_name varchar(64), given_name varchar(64), middle_name varchar(64),
  name_prefix varchar(64), name_suffix varchar(64), i_family_name varchar(64), i_given_name varchar(64),
  i_middle_name varchar(64), i_name_prefix varchar(64), i_name_suffix varchar(64), p_family_name varchar(64),
  p_given_name varchar(64), p_middle_name varchar(64), p_name_prefix varchar(64), p_name_suffix varchar(64));
INSERT INTO person_name VALUES (1, 'Doe', 'John', '', '', '', '', '', '', '', '', '', '', '', '', ''),
  (2, 'Roe', 'Jane', '', '', '', '', '', '', '', '', '', '', '', '', ''),
  (3, 'Smith', 'Anna', '', '', '', '', '', '', '', '', '', '', '', '', ''),
  (4, 'New', 'Name', '', '', '', '', '', '', '', '', '', '', '', '', '');
