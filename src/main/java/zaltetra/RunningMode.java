package zaltetra;

/** Running modes and the folder each writes its results to.
 *
 */
public enum RunningMode {
  /**
   * Results go to the folder stored under this key in Parameters.
   */
  ANALYSIS(Key.OUTPUT_DIR);

  public final Key outputDir;

  RunningMode(Key outputDir) {
    this.outputDir = outputDir;
  }
}
