-- 5.23: the source AE is the sending AE title, names have a column per group.
ALTER TABLE patient ADD patient_id_fk bigint;
UPDATE patient SET patient_id_fk = pk;
ALTER TABLE series ADD sending_aet varchar(64);
UPDATE series SET sending_aet = CASE pk WHEN 11 THEN 'CT_SCANNER' WHEN 12 THEN 'WORKSTATION' WHEN 21 THEN 'MR_SCANNER' ELSE 'CT_ROOM2' END;
CREATE TABLE person_name (pk bigint PRIMARY KEY, alphabetic_name varchar(255), ideographic_name varchar(255), phonetic_name varchar(255));
INSERT INTO person_name VALUES (1, 'Doe^John', '', ''), (2, 'Roe^Jane', '', ''), (3, 'Smith^Anna', '', ''), (4, 'New^Name', '', '');
