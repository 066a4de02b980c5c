/*
 * Tests that HistogramChart saves its images under names built from the analysed folder name, and
 * that excluding an image renames its histogram file. Masks.folders sets the input to a folder
 * named run and the output to a new folder, so every expected file name starts with run_. The
 * masks are disc images measured at 1 µm per pixel with a 50 µm threshold.
 */
package histogram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.XChartPanel;

import zaltetra.IsletsTable;
import zaltetra.Masks;

public class HistogramChartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    @SuppressWarnings("unchecked")
    public void chartsSavePngAndReturnTheirImageOrPanel() throws IOException {
        File out = Masks.folders(tmp);
        // Two images: image1 holds 60 and 120 µm discs, and image2 holds one 80 µm disc.
        IsletsTable table = Masks.table(50, new int[] {60, 120}, new int[] {80});
        HistogramChart chart = new HistogramChart(new HistogramChart.Params(), 2, 50);
        // Only one single-image histogram is drawn, for the table's last image, so image2 is the
        // only per-image file listed.
        assertEquals(800, chart.singleImageHistogram(table).getWidth());
        assertNotNull(chart.getSumGraph(table));
        assertNotNull(chart.getMeanStdGraph(table));
        // A count chart drawn after the mean-SD chart has no error bars.
        XChartPanel<CategoryChart> sum = (XChartPanel<CategoryChart>) chart.getSumGraph(table);
        assertNull(sum.getChart().getSeriesMap().get("diameter").getExtraValues());
        String[] written = out.list();
        Arrays.sort(written);
        // Three files: the sum chart, image2's histogram and the mean-SD chart; calling
        // getSumGraph twice leaves a single file.
        assertArrayEquals(new String[] {"run_histogram.png", "run_image2_histogram.png", "run_mean-std.png"}, written);
        assertNotNull(ImageIO.read(new File(out, "run_mean-std.png")));
    }

    @Test
    public void setInvalidThenSetValidRenamesTheImageHistogramAndBack() throws IOException {
        File out = Masks.folders(tmp);
        new HistogramChart(new HistogramChart.Params(), 1, 50).singleImageHistogram(Masks.table(50, new int[] {60}));
        File plain = new File(out, "run_image1_histogram.png");
        File excluded = new File(out, "run_image1_histogram_excl.png");
        // The image is named by its label, and the _excl suffix marks the histogram of an excluded
        // image.
        HistogramChart.setInvalid("image1");
        assertTrue(excluded.exists() && !plain.exists());
        HistogramChart.setValid("image1");
        assertTrue(plain.exists());
        assertFalse(excluded.exists());
    }
}
