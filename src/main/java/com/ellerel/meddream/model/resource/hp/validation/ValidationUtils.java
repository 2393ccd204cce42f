/*
 * Static helpers shared by the constraint validators. They replace the default violation with a
 * composed message, and they round-trip an object through Jackson into a typed class. They also
 * check field names, attribute paths and operator sets against the lists that the model types
 * supply. Validators call these checks and return false when one fails.
 */
package com.ellerel.meddream.model.resource.hp.validation;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.model.resource.hp.v2.CustomPath;
import com.ellerel.meddream.model.resource.hp.v2.CustomTagName;
import com.ellerel.meddream.model.resource.hp.v2.condition.InputType;
import com.ellerel.meddream.model.resource.hp.v2.condition.Operation;

import jakarta.validation.ConstraintValidatorContext;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;

import org.springframework.util.StringUtils;

public class ValidationUtils {

    /**
     * Accepts "attribute." followed by one or more groups of exactly eight uppercase hex digits
     * joined by "/". For example "attribute.0020000D/00080018" matches, but lowercase hex or a
     * group of seven digits does not.
     */
    private static final String ATTRIBUTE_PATH_REGEX = "^attribute\\.[A-F0-9]{8}(/[A-F0-9]{8})*$";

    private ValidationUtils() {
    }

    /**
     * The default violation is disabled first; otherwise it would be reported next to the custom
     * one. The first part is used unescaped so it can be an interpolation template such as the
     * default message. Later parts are escaped so that values taken from input are not
     * interpolated. Parts are joined with single spaces, so ("Bad name", "[x]") becomes "Bad name
     * [x]".
     */
    public static void setCustomValidationMessage(ConstraintValidatorContext context, String... message) {
        context.disableDefaultConstraintViolation();
        var template = new StringJoiner(" ");
        for (int i = 0; i < message.length; i++) {
            template.add(i == 0 ? message[i] : escapeMessageText(message[i]));
        }
        context.buildConstraintViolationWithTemplate(template.toString())
               .addConstraintViolation();
    }

    private static String escapeMessageText(String text) {
        if (text == null) {
            return null;
        }
        // The backslash is escaped first so the backslashes added before braces and dollar signs
        // are not doubled again: "${a}" becomes "\$\{a\}".
        return text.replace("\\", "\\\\")
                   .replace("{", "\\{")
                   .replace("}", "\\}")
                   .replace("$", "\\$");
    }

    /**
     * Serializes the object to JSON and reads it back as cls, turning a loosely typed value into a
     * typed one. Any mapping failure, such as an unknown property under the default mapper
     * settings, gives an empty Optional instead of an exception. ConditionRulesValidator relies on
     * this to tell nested conditions from rules.
     */
    public static <T> Optional<T> convert(Object obj, Class<T> cls) {
        var objectMapper = new ObjectMapper();
        try {
            return Optional.of(objectMapper.readValue(objectMapper.writeValueAsString(obj), cls));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static boolean isOperationsValidByInputType(InputType inputType, Set<Operation> operations) {
        return switch (inputType) {
            // containsAll passes an empty set and fails if any single operation is outside the
            // input type's list.
            case STRING -> Operation.getStringOperations().containsAll(operations);
            case NUMERIC -> Operation.getNumericOperations().containsAll(operations);
            case DATETIME -> Operation.getDateTimeOperations().containsAll(operations);
        };
    }

    public static boolean isFieldNameValid(final String fieldName) {
        // Blank names are rejected. Otherwise any name beginning with "study.", "series." or
        // "instance." passes whatever follows, and other names must match a custom tag name
        // exactly.
        if (!StringUtils.hasText(fieldName.strip())) {
            return false;
        }
        return fieldName.startsWith("study.")
               || fieldName.startsWith("series.")
               || fieldName.startsWith("instance.")
               || CustomTagName.getNameList().contains(fieldName);
    }

    public static List<String> validatePaths(Set<String> paths) {
        // Returns the offending paths, not the valid ones. A path is kept if it is blank, or if it
        // neither matches the attribute pattern nor appears in the custom path list. An empty
        // result means every path passed.
        return paths.stream()
                    .filter(path -> !StringUtils.hasText(path)
                                    || !path.matches(ATTRIBUTE_PATH_REGEX)
                                       && !CustomPath.getNameList().contains(path))
                    .toList();
    }
}
