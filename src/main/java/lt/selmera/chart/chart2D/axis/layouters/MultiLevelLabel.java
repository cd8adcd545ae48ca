/*
 * Lists the multi-level label modes, each holding a fixed integer that getValue returns: 0, 1, 3
 * or 5.
 */
package lt.selmera.chart.chart2D.axis.layouters;

public enum MultiLevelLabel {
  NULL (0),
  RAISE(1),
  RAISE_AND_CENTER_FIXED_ON_RIGHT_RANGE(3),
  RAISE_AND_CENTER_FLOATING_ON_RIGHT_RANGE(5);
  private final int value;
  private MultiLevelLabel(int value) {
    this.value = value;
  }
  public int getValue() {
    return this.value;
  }
}
