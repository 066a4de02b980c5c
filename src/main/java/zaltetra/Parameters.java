package zaltetra;

import java.util.EnumMap;
import java.util.Map;

/** Paths of the current run.
 *
 */
public class Parameters {
  /**
   * Static, so one set of paths is shared by the whole JVM; every run or test overwrites it.
   */
  private static final Map<Key, String> paths = new EnumMap<>(Key.class);

  /** Get a path.
   * @param key Key of the path
   * @return Path, null if not set
   */
  public static String getPath(Key key) {
    return paths.get(key);
  }

  /** Set a path.
   * @param key Key of the path
   * @param path Path
   */
  public static void setPath(Key key, String path) {
    paths.put(key, path);
  }
}
