/*
 * Runs the example on the masks folder at 2 µm per pixel with a 50 µm threshold and checks every
 * file it writes. Each name starts with masks, the input folder's name, and each image's histogram
 * is named after its file name.
 */
package zaltetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExampleTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void analysesTheShippedMasks() throws IOException {
    File out = tmp.newFolder();
    // The two returned panels are the sum chart and the mean-SD chart.
    assertEquals(2, Example.analyse(new File("masks"), out, 2, 50).length);
    String[] written = out.list();
    Arrays.sort(written);
    assertArrayEquals(new String[] {"masks_histogram.png", "masks_islets.csv", "masks_islets1.png_histogram.png",
        "masks_islets2.png_histogram.png", "masks_islets3.png_histogram.png", "masks_mean-std.png"}, written);
    // header and the 7 islets above 50 µm
    assertEquals(8, Files.readAllLines(new File(out, "masks_islets.csv").toPath()).size());
  }
}
