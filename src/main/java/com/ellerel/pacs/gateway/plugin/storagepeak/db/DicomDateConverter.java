package com.ellerel.pacs.gateway.plugin.storagepeak.db;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A date kept as DICOM DA text, e.g. "19700102", read as midnight of that day. Blank text, which
 * the queries compare with '', is no date.
 */
@Converter
public class DicomDateConverter implements AttributeConverter<LocalDateTime, String> {

    private static final DateTimeFormatter DA = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Override
    public String convertToDatabaseColumn(LocalDateTime value) {
        return value == null ? null : value.format(DA);
    }

    @Override
    public LocalDateTime convertToEntityAttribute(String value) {
        return value == null || value.isBlank() ? null : LocalDate.parse(value.trim(), DA).atStartOfDay();
    }
}
