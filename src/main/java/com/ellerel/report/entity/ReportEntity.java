package com.ellerel.report.entity;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.PrePersist;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One version of a study's report. Each save stores a new version; a version shares its attachments
 * with the versions made from it, so they are linked through a join table.
 */
@Getter
@Setter
@Entity
@Table(name = "reports")
public class ReportEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "study_uid")
    private String studyUid;

    @Column(name = "storage_id")
    private String storageId;

    @Column(name = "content")
    private String content;

    @Column(name = "user_name")
    private String user;

    @Column(name = "created")
    private LocalDateTime created;

    // Read after the EntityManager is closed, so loaded with the report; new ones are stored with it.
    @ManyToMany(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    @JoinTable(name = "report_attachments",
            joinColumns = @JoinColumn(name = "report_id"),
            inverseJoinColumns = @JoinColumn(name = "attachment_id"))
    @OrderBy("id")
    private List<AttachmentEntity> attachments = new ArrayList<>();

    @PrePersist
    void onCreate() {
        created = LocalDateTime.now();
    }

    public void addAttachment(AttachmentEntity attachment) {
        attachments.add(attachment);
    }

    public void removeAttachment(AttachmentEntity attachment) {
        attachments.remove(attachment);
    }
}
