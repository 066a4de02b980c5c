package zaltetra;

/** Keys of the paths held by Parameters.
 *
 */
public enum Key {
  /**
   * The last element of this path prefixes the output file names.
   */
  IN_ANALYSIS,  //!< folder of the analysed images
  OUTPUT_DIR  //!< folder where results go
}
