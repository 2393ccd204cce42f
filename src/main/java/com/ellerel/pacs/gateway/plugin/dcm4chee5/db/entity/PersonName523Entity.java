/*
 * Maps a person_name row through three pre-combined columns: alphabetic, ideographic and phonetic.
 * It is an alternative to PersonNameEntity, which maps fifteen component columns of the same
 * table.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Setter
@Entity
@Table(name = "person_name")
public class PersonName523Entity {

   @Id
   @Column(name = "pk", unique = true, insertable = false, updatable = false)
   private Long pk;

   @Column(name = "alphabetic_name", insertable = false, updatable = false)
   @Getter
   private String alphabeticName;

   @Column(name = "ideographic_name", insertable = false, updatable = false)
   @Getter
   private String ideographicName;

   @Column(name = "phonetic_name", insertable = false, updatable = false)
   @Getter
   private String phoneticName;
   
   /**
    * Passes the three stored groups to CommonUtil.combineNameItems with the caller's dicomPN flag
    * and false as the last argument, where PersonNameEntity passes true.
    */
   public String getName(boolean dicomPN) {
      return CommonUtil.combineNameItems(alphabeticName, ideographicName, phoneticName, dicomPN, false);
   }
   
   public Long getPk() {
      return pk == null ? -1 : pk;
   }
   
}
