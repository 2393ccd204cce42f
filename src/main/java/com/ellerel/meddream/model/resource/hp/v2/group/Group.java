/*
 * Abstract base holding the id, name, description, creation time and active flag shared by the
 * group types, with Lombok generating accessors and toString. The three-argument constructor sets
 * the creation time to a fixed instant parsed from a constant, while the no-argument constructor
 * keeps the time of construction.
 */
package com.ellerel.meddream.model.resource.hp.v2.group;

import com.fasterxml.jackson.annotation.JsonFormat;

import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public abstract class Group {
    @NotNull
    private String id;
    @NotNull
    private String name;
    @NotNull
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    private Date creationDateTime = new Timestamp(System.currentTimeMillis());
    @NotNull
    private String description;
    @NotNull
    private boolean active = false;

    protected Group(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
        // fixed creation timestamp; falls back to the current time if parsing fails
        try {
            // Only a parse failure falls back to the current time; otherwise every group built
            // through this constructor shares one creation instant.
            this.creationDateTime = makeCreationDateTime();
        } catch (ParseException e) {
            this.creationDateTime = new Timestamp(System.currentTimeMillis());
        }
    }

    private Date makeCreationDateTime() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse("2019-04-04T14:14:59.335Z");
    }
}
