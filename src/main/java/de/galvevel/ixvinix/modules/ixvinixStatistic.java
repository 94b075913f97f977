package de.galvevel.ixvinix.modules;

/**
 * @brief POJO for ixvinix statistics.
 */
public class ixvinixStatistic {
  /**
   * Primitive long, so an unset server ID reads as 0 rather than null.
   */
  private long serverId;
  private String name;
  private Long value;
  /**
   * Each value constructor fills only one of value and valueString and leaves the other null.
   */
  private String valueString;

  /**
   * Leaves serverId 0 and name, value and valueString null.
   */
  public ixvinixStatistic() {}

  /**
   * @brief Create a ixvinixStatistic instance with a Long as value to be provided for the statistic parameter.
   */
  public ixvinixStatistic(long serverId, String name, Long value) {
    this.serverId = serverId;
    this.name = name;
    this.value = value;
  }

  /**
   * @brief Create a ixvinixStatistic instance with a String as value to be provided for the statistic parameter.
   */
  public ixvinixStatistic(long serverId, String name, String valueString) {
    this.serverId = serverId;
    this.name = name;
    this.valueString = valueString;
  }

  /**
   * @brief Get the server instance ID corresponding to the server from which the statistical data has been aggregated.
   */
  public long getServerId() {
    return serverId;
  }

  /**
   * @brief Get the name of the statistic parameter.
   */
  public String getName() {
    return name;
  }

  /**
   * @brief Get the value of the statistic parameter as Long.
   */
  public Long getValue() {
    return value;
  }

  /**
   * @brief See {@linkplain #getValue()}.
   */
  public String getValueString() {
    return valueString;
  }

  /**
   * @brief Set the value of the statistic parameter as Long.
   */
  public void setValue(Long value) {
    this.value = value;
  }

  /**
   * @brief See {@linkplain #setValue(Long)}.
   */
  public void setValueString(String valueString) {
    this.valueString = valueString;
  }

}
