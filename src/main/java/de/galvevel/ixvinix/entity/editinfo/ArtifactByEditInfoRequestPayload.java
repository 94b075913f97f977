package de.galvevel.ixvinix.entity.editinfo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.galvevel.ixvinix.json.serializer.LocalDateTimeDeserializer;
import de.galvevel.ixvinix.json.serializer.LocalDateTimeSerializer;
import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;

import java.time.LocalDateTime;

/**
 * @brief Request payload transferred to retrieve the {@link Artifact} for a given edit time stamp.
 * 
 * The {@link ServerCommand} for which this POJO is used is {@link ServerCommand#READ_ARTIFACT_BY_EDIT_TIME}.
 */
public class ArtifactByEditInfoRequestPayload implements PayloadWithCommand {
  private Long artifactId;
  /**
   * Serializer and deserializer are paired so the time stamp is written and read in one format;
   * changing one without the other breaks the round trip.
   */
  @JsonDeserialize(using = LocalDateTimeDeserializer.class)
  @JsonSerialize(using = LocalDateTimeSerializer.class)
  private LocalDateTime editTimeStamp;

  /**
   * @brief Create an instance of the POJO for request payload pattern matching.
   */
  public ArtifactByEditInfoRequestPayload() {
    // Defaults artifactId to 0 but leaves editTimeStamp null, so a caller must set the time stamp
    // before the request names a version.
    this(0L, null);
  }

  /**
   * @brief Create a request payload for the server command {@link ServerCommand#READ_ARTIFACT_BY_EDIT_TIME} that
   * queries the {@link Artifact} for a given artifact ID and edit time stamp.
   * @param artifactId The ID of the {@link Artifact} to query for.
   * @param editTimeStamp The edit time stamp specifying the version of the artifact.
   */
  public ArtifactByEditInfoRequestPayload(Long artifactId, LocalDateTime editTimeStamp) {
    this.artifactId = artifactId;
    this.editTimeStamp = editTimeStamp;
  }

  /**
   * Always READ_ARTIFACT_BY_EDIT_TIME, independent of the field values.
   */
  @Override
  public ServerCommand getCommandForPayload() {
    return ServerCommand.READ_ARTIFACT_BY_EDIT_TIME;
  }

  public Long getArtifactId() {
    return artifactId;
  }

  public void setArtifactId(Long artifactId) {
    this.artifactId = artifactId;
  }

  public LocalDateTime getEditTimeStamp() {
    return editTimeStamp;
  }

  public void setEditTimeStamp(LocalDateTime editTimeStamp) {
    this.editTimeStamp = editTimeStamp;
  }

}
