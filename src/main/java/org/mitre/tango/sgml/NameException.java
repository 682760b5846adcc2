package org.mitre.tango.sgml;

import java.io.Serializable;

/** A runtime exception for errors involving characters names.  In general, the
  * toString() method of this exception provides a detailed explanation of the
  * error. */
public class NameException extends RuntimeException
  implements Serializable
  {

  /** The name being created. */
  private String name;

  /** The illegal character's position in the named being created. */
  private int position;

  /** The illegal character. */
  private char character;

  /** Creates a new exception. This constructor does not accept a message for
    * the exception and implies the use of the toString() method to describe the
    * error. */
  public NameException(String name, int position, char character)
    {
    // No message is passed to super, so getMessage is null and toString falls back to the generic
    // text.
    this.name = name;
    this.position = position;
    this.character = character; }

  /** Creates a new exception with the specified message.
    * @param message  The message to deliver with the exception.
    * @param name     The name of the token/classification being created.
    * @param position The position of the illegal character within the name.
    * @param character The illegal character in the name. */
  public NameException(String message, String name, int position, char character)
    {
    super(message);
    this.name = name;
    this.position = position;
    this.character = character; }

  /** Returns the text of the name being created.
    * @return the name being created. */
  public String getName()
    { return name; }

  /** Returns the position of the illegal character in the name.
    * @return the position of the illegal character in the name. */
  public int getPosition()
    { return position; }

  /** Returns the illegal character.
    * @return the illegal character. */
  public char getCharacter()
    { return character; }

  /** A string descrption of the exception. If the message intialized in the 
    * public constructor is null, then "Illegal name character" is used for
    * a generic message. */
  public String toString()
    {
    /* Generate a generic message as necessary. */
    StringBuffer tsb = new StringBuffer();
    // Example: name "ab c", position 2, character ' ' with no message gives: Illegal name
    // character ["ab c",2,' '].
    String message = getMessage();
    tsb.append((message != null) ? message : "Illegal name character");

    /* Note the nature of the illegal character. */
    tsb.append(" [\""); tsb.append(name);
    tsb.append("\","); tsb.append(position);
    tsb.append(",\'"); tsb.append(character);
    tsb.append("\'].");
    return tsb.toString(); }
  }
