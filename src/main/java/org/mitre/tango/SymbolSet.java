/*
 * Immutable holder of a link symbol's direction, symbol name and position, fixed by the
 * constructor; ALink.setSymbology reads only its direction.
 */
package org.mitre.tango;

public class SymbolSet {

  /**
   * Any of the three values may be null, as in ALink's SYMBOLS entries.
   */
  private Boolean direction;
  private String symbol;
  private Boolean position;
  
  public SymbolSet(Boolean direction, String symbol, Boolean position) {
    this.direction = direction;
    this.symbol = symbol;
    this.position = position;
  }
  
  public Boolean getDirection() { return direction; }
  public String getSymbol() { return symbol; }
  public Boolean getPosition() { return position; }
}
