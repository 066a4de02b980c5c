package zaltetra;

import histogram.HistogramChart;
import ij.IJ;
import ij.ImagePlus;
import ij.measure.Calibration;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.process.ImageProcessor;
import util.IsletCSV;

import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPanel;

/** Example: analyses a folder of binary islet masks (islets 255 on 0, one image per file) and
 * writes the histograms and the islet CSV into the output folder.
 *
 */
public class Example {

  public static void main(String[] args) throws IOException {
    // Exits with status 2 unless exactly four arguments are given.
    if (args.length != 4) {
      System.err.println("usage: Example <mask folder> <output folder> <pixel size µm> <threshold diameter µm>");
      System.exit(2);
    }
    File outDir = new File(args[1]);
    outDir.mkdirs();
    JPanel[] charts = analyse(new File(args[0]), outDir, Double.parseDouble(args[2]), Double.parseDouble(args[3]));
    File[] written = outDir.listFiles();
    // Sorted so the printed listing has a stable order.
    Arrays.sort(written);
    Arrays.stream(written).forEach(System.out::println);
    JFrame frame = new JFrame(StrDefs.PANE_TITLE);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setLayout(new GridLayout(1, 2));
    Arrays.stream(charts).forEach(frame::add);
    frame.pack();
    frame.setVisible(true);
  }

  /** Measures every mask of the folder, in name order, and saves all results.
   * @param inDir Folder of masks
   * @param outDir Output folder
   * @param pixelSize Pixel size in µm
   * @param thr Threshold diameter in µm
   * @return Sum and mean±SD charts
   * @throws IOException if a single-image histogram is not saved
   */
  public static JPanel[] analyse(File inDir, File outDir, double pixelSize, double thr) throws IOException {
    // Both paths must be set before the CSV header and the charts, because they take their folders
    // and name prefix from Parameters.
    Parameters.setPath(Key.IN_ANALYSIS, inDir.getPath());
    Parameters.setPath(Key.OUTPUT_DIR, outDir.getPath());
    // Subfolders are skipped. Sorting fixes the slice numbers to name order.
    File[] files = inDir.listFiles(File::isFile);
    Arrays.sort(files);
    IsletsTable table = new IsletsTable();
    table.setDThreshold(thr);
    // Writing the header truncates any CSV left by an earlier run into the same folder.
    String csv = IsletCSV.writeHeader();
    HistogramChart chart = new HistogramChart(new HistogramChart.Params(), files.length, thr);
    for (int i = 0; i < files.length; i++) {
      int first = table.size();
      // Slice numbers are 1-based, in file order.
      measure(table, IJ.openImage(files[i].getPath()), i + 1, pixelSize);
      // An image with no islets adds no rows, so it gets no single-image histogram.
      if (table.size() > first) {
        chart.singleImageHistogram(table);
      }
    }
    IsletCSV.saveIsletData(inDir.getName(), table, thr, pixelSize, csv);
    return new JPanel[] {chart.getSumGraph(table), chart.getMeanStdGraph(table)};
  }

  /** Measures the islets (255) of a mask into the table, labelled with the image title.
   * @param table Table to add the rows to
   * @param imp Mask
   * @param slice Image number for the Slice column
   * @param pixelSize Pixel size in µm
   */
  public static void measure(IsletsTable table, ImagePlus imp, int slice, double pixelSize) {
    Calibration cal = imp.getCalibration();
    // The file's own calibration is overwritten, so areas and axes are always in µm from the given
    // pixel size.
    cal.pixelWidth = pixelSize;
    cal.pixelHeight = pixelSize;
    cal.setUnit("µm");
    // Only pixels of exactly 255 count as islet. NO_LUT_UPDATE leaves the display unchanged.
    imp.getProcessor().setThreshold(255, 255, ImageProcessor.NO_LUT_UPDATE);
    // The analyser appends to the table, so rows from this index on belong to this image.
    int first = table.size();
    // Size limits of 0 to infinity keep every particle. Filtering by diameter happens in the
    // table.
    new ParticleAnalyzer(ParticleAnalyzer.SHOW_NONE, Measurements.AREA | Measurements.ELLIPSE | Measurements.STACK_POSITION,
        table, 0, Double.POSITIVE_INFINITY).analyze(imp);
    for (int row = first; row < table.size(); row++) {
      // STACK_POSITION gives 1 for a single image, so the running image number replaces it.
      table.setValue(ResultsTable.SLICE, row, slice);
      table.setLabel(imp.getTitle(), row);
    }
  }
}
