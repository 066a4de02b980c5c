/*
 * Saves a category chart as a PNG in the output folder held in Parameters, naming it from a base
 * name and a suffix.
 */
package util;

import zaltetra.Key;
import zaltetra.Parameters;

import java.io.IOException;
import java.nio.file.Paths;

import org.knowm.xchart.BitmapEncoder;
import org.knowm.xchart.BitmapEncoder.BitmapFormat;
import org.knowm.xchart.CategoryChart;

public class ImageWriter {
    /**
     * Saves the chart as PNG <OUTPUT_DIR>/<fn>_<suffix>.png.
     */
    public static void saveChart(CategoryChart chart, String fn, String suffix) throws IOException {
        // The encoder adds the .png extension, so fn run with suffix histogram gives
        // run_histogram.png.
        String path = Paths.get(Parameters.getPath(Key.OUTPUT_DIR), fn + "_" + suffix).toString();
        BitmapEncoder.saveBitmap(chart, path, BitmapFormat.PNG);
    }
}
