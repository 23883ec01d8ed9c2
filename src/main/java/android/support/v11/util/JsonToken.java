package android.support.v11.util;

/**
 * A structure, name, or value type in a JSON-encoded string.
 */
public enum JsonToken {

  /** The opening of a JSON array. */
  BEGIN_ARRAY,

  /** The closing of a JSON array. */
  END_ARRAY,

  /** The opening of a JSON object. */
  BEGIN_OBJECT,

  /** The closing of a JSON object. */
  END_OBJECT,

  /**
   * A JSON property name. Within objects, tokenizing
   * alternates between names and their values.
   */
  NAME,

  /** A string value. */
  STRING,

  /** A number value. */
  NUMBER,

  /** A boolean value. */
  BOOLEAN,

  /** A null value. */
  NULL,

  /** The end of the document has been reached. */
  END_DOCUMENT,

}
