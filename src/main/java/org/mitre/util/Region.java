/*
 * Holds a start and stop int pair whose size is stop minus start. Nothing is checked on
 * construction or set, so callers test a region with isRegionValid and isRegionEmpty.
 */
package org.mitre.util;

import java.io.Serializable;

public class Region implements Cloneable, Serializable {
  private int regionStart = 0;
  private int regionStop = 0;
  public Region() {}
  public Region(int regionStart, int regionStop) {
    this.regionStart = regionStart;
    this.regionStop = regionStop;
  }
  public int getRegionStart() { return this.regionStart; }
  public void setRegionStart(int regionStart) { this.regionStart = regionStart; }
  public int getRegionStop() { return this.regionStop; }
  public void setRegionStop(int regionStop) { this.regionStop = regionStop; }
  public int getRegionSize() {
    return this.regionStop - this.regionStart;
  }
  /**
   * Region(3,7) is valid with size 4. Region(5,2) has size -3, fails this check, and also counts
   * as empty, since isRegionEmpty tests only size <= 0.
   */
  public boolean isRegionValid() {
    boolean isValid = true;
    isValid &= this.regionStart >= 0;
    isValid &= this.regionStop >= 0;
    isValid &= this.regionStop >= this.regionStart;
    return isValid;
  }
  public boolean isRegionEmpty() { return getRegionSize() <= 0; }
  public String toString() {
    StringBuffer tsb = new StringBuffer();
    tsb.append(Strings.className(this));
    tsb.append('[');
    tsb.append(this.regionStart);
    tsb.append(',');
    tsb.append(this.regionStop);
    tsb.append(']');
    return tsb.toString();
  }
}
