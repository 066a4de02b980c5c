package zaltetra;

import ij.ImagePlus;
import ij.gui.OvalRoi;
import ij.process.ByteProcessor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.rules.TemporaryFolder;

/** Test masks: filled white discs on black, measured as the example measures its images.
 *
 */
public class Masks {

  /** A mask with one disc per diameter, side by side.
   * @param title Image title, the row label
   * @param diameters Disc diameters in pixels
   * @return Mask
   */
  public static ImagePlus mask(String title, int... diameters) {
    // Each disc takes its diameter plus a 10-pixel gap, plus a 10-pixel margin at the end. Discs
    // {60, 120} give 210 by 140.
    ByteProcessor ip = new ByteProcessor(Arrays.stream(diameters).map(d -> d + 10).sum() + 10,
        Arrays.stream(diameters).max().getAsInt() + 20);
    ip.setColor(255);
    int x = 10;
    for (int d : diameters) {
      // Discs are filled with 255, the only value that measure thresholds as islet.
      ip.fill(new OvalRoi(x, 10, d, d));
      x += d + 10;
    }
    return new ImagePlus(title, ip);
  }

  /** A table of images "image1", "image2", ..., measured at 1 µm per pixel.
   * @param thr Threshold diameter
   * @param images Disc diameters of each image
   * @return Table
   */
  public static IsletsTable table(double thr, int[]... images) {
    IsletsTable table = new IsletsTable();
    table.setDThreshold(thr);
    for (int i = 0; i < images.length; i++) {
      // At 1 µm per pixel, pixel diameters read directly as µm.
      Example.measure(table, mask("image" + (i + 1), images[i]), i + 1, 1);
    }
    return table;
  }

  /** Points IN_ANALYSIS at tmp/run and OUTPUT_DIR at tmp/out.
   * @param tmp Temporary folder
   * @return Output folder
   * @throws IOException if a folder is not created
   */
  public static File folders(TemporaryFolder tmp) throws IOException {
    // TemporaryFolder refuses an existing name, so this can run only once per test.
    Parameters.setPath(Key.IN_ANALYSIS, tmp.newFolder("run").getPath());
    File out = tmp.newFolder("out");
    Parameters.setPath(Key.OUTPUT_DIR, out.getPath());
    return out;
  }
}
