package com.ellerel.report.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A user's report template, kept in a group (node). A template marked as default gives the content of a
 * study that has no report yet.
 */
@Getter
@Setter
@Entity
@Table(name = "templates")
public class TemplateEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "name")
    private String name;

    @Column(name = "node")
    private String node;

    @Column(name = "content")
    private String content;

    @Column(name = "user_name")
    private String user;

    @Column(name = "is_default")
    private boolean defaultTemplate;
}
