/*
 * Holds one edit record: its ID, time stamp, user and whether it is the current version, with the
 * time stamp sent through custom LocalDateTime converters. getEditInfoString builds a two-line
 * display text, and compareTo orders records by time stamp with missing stamps last. equals and
 * hashCode both use all four fields, so records that differ only in currentVersion are unequal.
 */
package de.galvevel.ixvinix.entity.editinfo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.ixvinix.util.TimeUtil;
import de.galvevel.ixvinix.json.serializer.LocalDateTimeDeserializer;
import de.galvevel.ixvinix.json.serializer.LocalDateTimeSerializer;

import java.time.LocalDateTime;
import java.util.Objects;

/**
 * @brief An edit info element for request payload generation.
 */
public class EditInfo {
  private Long editId;
  @JsonDeserialize(using = LocalDateTimeDeserializer.class)
  @JsonSerialize(using = LocalDateTimeSerializer.class)
  private LocalDateTime editTimeStamp;
  private String editUser;
  private boolean currentVersion;

  public EditInfo(Long editId, LocalDateTime editTimeStamp, String editUser) {
    // Defaults currentVersion to true, while the no-arg constructor leaves it false.
    this(editId, editTimeStamp, editUser, true);
  }

  public EditInfo(Long editId, LocalDateTime editTimeStamp, String editUser, boolean currentVersion) {
    this.editId = editId;
    this.editTimeStamp = editTimeStamp;
    this.editUser = editUser;
    this.currentVersion = currentVersion;
  }

  public EditInfo() {}

  public Long getEditId() {
    return editId;
  }

  public void setEditId(Long editId) {
    this.editId = editId;
  }

  public LocalDateTime getEditTimeStamp() {
    return editTimeStamp;
  }

  public void setEditTimeStamp(LocalDateTime editTimeStamp) {
    this.editTimeStamp = editTimeStamp;
  }

  public String getEditUser() {
    return editUser;
  }

  public void setEditUser(String editUser) {
    this.editUser = editUser;
  }

  /**
   * Derived display text, kept out of JSON. When both user and stamp are null it reads "not yet
   * edited". When only the stamp is null, the current time is formatted in its place. Otherwise it
   * is the user, a newline, then the formatted stamp.
   */
  @JsonIgnore
  public String getEditInfoString() {
    String editInfoString;
    if ((editUser == null) && (editTimeStamp == null)) {
      editInfoString = "not yet edited";
    } else {
      String lastEditTimeStampString = (editTimeStamp != null) ? TimeUtil.format(editTimeStamp)
          : TimeUtil.format(LocalDateTime.now());
      editInfoString = editUser + "\n" + lastEditTimeStampString;
    }
    return editInfoString;
  }

  public boolean isCurrentVersion() {
    return currentVersion;
  }

  @Override
  public boolean equals(Object object) {
    if ((object == null) || (getClass() != object.getClass())) {
      return false;
    } else {
      EditInfo editInfo = (EditInfo) object;
      return (this.currentVersion == editInfo.currentVersion) && (Objects.equals(this.editId, editInfo.editId))
          && (Objects.equals(this.editTimeStamp, editInfo.editTimeStamp))
          && (Objects.equals(this.editUser, editInfo.editUser));
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(editId, editTimeStamp, editUser, currentVersion);
  }

  /**
   * A null own stamp returns 1 before the argument is looked at, so a record without a stamp sorts
   * after any other record, even another one without a stamp.
   */
  @JsonIgnore
  public int compareTo(EditInfo editInfo) {
    if (this.getEditTimeStamp() == null)
      return 1;
    else if (editInfo.getEditTimeStamp() == null)
      return -1;
    else
      return this.getEditTimeStamp().compareTo(editInfo.getEditTimeStamp());
  }

}
