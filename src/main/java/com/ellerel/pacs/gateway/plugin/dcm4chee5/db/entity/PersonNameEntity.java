/*
 * Maps a person_name row through fifteen component columns: family, given, middle, prefix and
 * suffix names, each in a plain, an i_ and a p_ variant. getName builds one string per variant and
 * hands the three to CommonUtil.combineNameItems. The component order fixed in getName therefore
 * decides the output layout.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

@Setter
@Entity
@Table(name = "person_name")
public class PersonNameEntity {

    @Id
    @Column(name = "pk", unique = true, insertable = false, updatable = false)
    private Long pk;

    @Column(name = "family_name", insertable = false, updatable = false)
    @Getter
    private String familyName;

    @Column(name = "given_name", insertable = false, updatable = false)
    @Getter
    private String givenName;

    @Column(name = "middle_name", insertable = false, updatable = false)
    @Getter
    private String middleName;

    @Column(name = "name_prefix", insertable = false, updatable = false)
    @Getter
    private String namePrefix;

    @Column(name = "name_suffix", insertable = false, updatable = false)
    @Getter
    private String nameSuffix;

    @Column(name = "i_family_name", insertable = false, updatable = false)
    @Getter
    private String familyNameI;

    @Column(name = "i_given_name", insertable = false, updatable = false)
    @Getter
    private String givenNameI;

    @Column(name = "i_middle_name", insertable = false, updatable = false)
    @Getter
    private String middleNameI;

    @Column(name = "i_name_prefix", insertable = false, updatable = false)
    @Getter
    private String namePrefixI;

    @Column(name = "i_name_suffix", insertable = false, updatable = false)
    @Getter
    private String nameSuffixI;

    @Column(name = "p_family_name", insertable = false, updatable = false)
    @Getter
    private String familyNameP;

    @Column(name = "p_given_name", insertable = false, updatable = false)
    @Getter
    private String givenNameP;

    @Column(name = "p_middle_name", insertable = false, updatable = false)
    @Getter
    private String middleNameP;

    @Column(name = "p_name_prefix", insertable = false, updatable = false)
    @Getter
    private String namePrefixP;

    @Column(name = "p_name_suffix", insertable = false, updatable = false)
    @Getter
    private String nameSuffixP;

    public String getName(boolean dicomPN) {
        String alphabetic = combinePersonName(Arrays.asList(familyName, givenName, middleName, namePrefix, nameSuffix), dicomPN);
        String ideographic = combinePersonName(Arrays.asList(familyNameI, givenNameI, middleNameI, namePrefixI, nameSuffixI), dicomPN);
        String phonetic = combinePersonName(Arrays.asList(familyNameP, givenNameP, middleNameP, namePrefixP, nameSuffixP), dicomPN);
        return CommonUtil.combineNameItems(alphabetic, ideographic, phonetic, dicomPN, true);
    }

    /**
     * Each item goes through CommonUtil.getStringVal before joining. With dicomPN, the five items
     * are joined with ^ and not trimmed, so empty components keep their place: mapped values Doe,
     * John and three empty strings give Doe^John^^^. Otherwise the items are joined with spaces
     * and trimmed, giving Doe John. Inner gaps left by empty middle items are kept.
     */
    private String combinePersonName(List<String> items, boolean dicomPN) {
        if (dicomPN) {
            return items.stream().map(CommonUtil::getStringVal).collect(Collectors.joining("^"));
        } else {
            return items.stream().map(CommonUtil::getStringVal).collect(Collectors.joining(" ")).trim();
        }
    }

    public Long getPk() {
        return pk == null ? -1 : pk;
    }
}
