/*
 * Builds XChart category bar charts of islet diameter histograms from an IsletsTable: one for a
 * single image, one summed over images and one of per-bin means with standard deviations. Each
 * public chart method writes a title, a y-axis label and bar heights into shared fields, then
 * calls getChart, which turns them into bars over the bin labels from Params. The method then
 * saves the chart through ImageWriter and returns it as a bitmap or a Swing panel. The static
 * helpers rename a saved per-image histogram between its plain and "_excl" names in the output
 * directory.
 */
package histogram;

import ij.IJ;
import ij.measure.ResultsTable;

import zaltetra.IsletsTable;
import zaltetra.Key;
import zaltetra.Parameters;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JPanel;

import org.knowm.xchart.BitmapEncoder;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.demo.charts.ExampleChart;
import org.knowm.xchart.style.CategoryStyler;

import util.ImageWriter;

/**
 * Each chart method sets title, yAxisTitle and values before calling getChart, which reads those
 * fields. getMeanStdGraph sets std for its own chart only and clears it afterwards, so later
 * charts from the same instance are drawn without error bars.
 */
public class HistogramChart implements ExampleChart<CategoryChart> {

    /**
     * values gives one bar height per bin label, in bin order; std, when set, gives one error bar
     * per bar in the same order.
     */
    private List<Double> values,std;
    private int nImages;
    /**
     * thr appears only in the x-axis title, formatted to one decimal.
     */
    private double thr;
    private Params params;
    private String title,yAxisTitle;

    /**
     * Each constant pairs the text printed after an IE total with the column name passed to the
     * table's sum, mean and std lookups.
     */
    private enum Shape {
        PROLATE("(prolate)","IEQEll"),
        SPHERE("(sphere)","IEQSph");

        private final String text;
        private final String colSelector;

        Shape(String description, String colSelector) {
            this.text = description;
            this.colSelector = colSelector;
        }

        public String description() {
            return text;
        }

        public String colSelector() {return colSelector;}
    }

    /**
     * The joiner's " " prefix and delimiter give " IE (prolate)", so a number can be written
     * directly in front, as in "3.3 IE (prolate)".
     */
    private final String ieProlate = new StringJoiner(" "," ","").add("IE").add(Shape.PROLATE.description()).toString();
    private final String ieSphere = new StringJoiner(" "," ","").add("IE").add(Shape.SPHERE.description()).toString();

    /**
     * Plus-minus sign placed between a mean and its SD in the titles.
     */
    private static char PM = '\u00B1';

    /**
     * Fluent settings for the bin layout; each setter returns this so calls can be chained. The
     * defaults are 15 bins of width 50 starting at 0.
     */
    public static class Params {

        private int nBins = 15;
        private int binWidth = 50;
        private int offset = 0;

        public Params setNBins(int nBins) {
            this.nBins = nBins;
            return this;
        }

        public Params setBinWidth(int binWidth) {
            this.binWidth = binWidth;
            return this;
        }

        public Params setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        /**
         * Lower limit of each bin, offset plus i times binWidth; with the defaults this gives 0,
         * 50, ..., 700.
         */
        private int[] getBinLimits() {
            return IntStream.range(0,nBins).map(i -> i*binWidth+offset).toArray();
        }

        /**
         * Each label runs from a bin's limit to the next one, and the last bin is open-ended, so
         * the defaults give "0-50" up to "650-700" and then "700-inf". nBins must be at least 1,
         * otherwise binLimit[nBins-1] is out of range.
         */
        public List<String> binLabels() {
            List<String> labels = new ArrayList<>();
            int[] binLimit = getBinLimits();

            for (int i=0; i<nBins-1; i++) {
                String label = String.format("%d-%d",binLimit[i],binLimit[i+1]);
                labels.add(label);
            }

            String label = String.format("%d-inf",binLimit[nBins-1]);
            labels.add(label);

            return labels;
        }
    }


    /**
     * Only title gets a default here; yAxisTitle stays null until one of the chart methods sets
     * it.
     */
    public HistogramChart(Params hParams, int nImages, double thr) {
        this.params = hParams;
        this.nImages = nImages;
        this.thr = thr;
        title = "Histogram of Islet diameters";

    }

    /**
     * Turns integer bin counts into doubles in the same order, as the chart series needs.
     */
    private ArrayList<Double> arrayToList(int[] input) {
        return  IntStream.of(input)
                .mapToDouble(e -> e)
                .boxed()
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Values below 0.05 print as "0", and negative values do too. Values below 10 keep one
     * decimal, so 3.27 gives "3.3", and larger ones are rounded, so 123.6 gives "124".
     * String.format uses the default locale, so the decimal mark can be a comma.
     */
    private String ieqFormatter(Function<String,Double> f, Shape selector) {
        double value = f.apply(selector.colSelector());
        String format;
        if (value < 0.05) {
            return "0";
        } else {
            if (value < 10) {
                format = "%.1f";
            } else {
                format = "%.0f";
            }
            return String.format(format,value);
        }
    }

    /**
     * Same rounding rules as the other overload, but the value is looked up for one slice of the
     * table.
     */
    private String ieqFormatter(BiFunction<String,Integer,Double> f, Shape selector, int slice) {
        double value = f.apply(selector.colSelector(), slice);
        String format;
        if (value < 0.05) {
            return "0";
        } else {
            if (value < 10) {
                format = "%.1f";
            } else {
                format = "%.0f";
            }
            return String.format(format,value);
        }
    }

    /**
     * Builds the chart from the last row of the table. The slice number is read from column SLICE of
     * that row and truncated to an int. A failed save is thrown to the caller, unlike in the
     * summary charts.
     */
    public BufferedImage singleImageHistogram(IsletsTable rt) throws IOException {
        final String filename = rt.getLabel(rt.size()-1);
        StringJoiner sj = new StringJoiner(", ");
        //Compute header
        int slice = (int) rt.getValueAsDouble(ResultsTable.SLICE,rt.size()-1);
        final String prolate = ieqFormatter(rt::getSliceSum,Shape.PROLATE,slice);
        final String sphere = ieqFormatter(rt::getSliceSum,Shape.SPHERE,slice);
        // Gives a title such as "img.tif: 42 islets, 3.3 IE (prolate), 2.9 IE (sphere)".
        title = sj.add(String.format("%s: %d islets",filename,rt.getNIslets(slice)))
                .add(prolate+ieProlate)
                .add(sphere+ieSphere)
                .toString();
        yAxisTitle = "Frequency";
        values = arrayToList(rt.getHistogram());
        CategoryChart chart = getChart();
        chart.getStyler().setYAxisTickMarkSpacingHint(100); //whole number on y-axes
        // The analysis input folder's name plus "_" is the same prefix that setInvalid and
        // setValid rebuild to find this image's file.
        String fn = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString() +"_"+ filename;
        ImageWriter.saveChart(chart, fn,"histogram");
        // The chart is rendered to a bitmap only after the save has succeeded.
        return BitmapEncoder.getBufferedImage(chart);
    }

    public JPanel getSumGraph(IsletsTable rt) {
        //Compute header
        StringJoiner sj = new StringJoiner(", ");
        int nValid = rt.getNValidSlices();

        String t1;
        // With several images, the title and axis report how many of them were valid, as in "Sum
        // (3 of 4 images):".
        if (nImages>1) {
            t1 = String.format("Sum (%d of %d images):",nValid,nImages);
            yAxisTitle = String.format("Frequency (%d of %d images)",nValid,nImages);
        } else {
            t1 = String.format("1 image:");
            yAxisTitle = String.format("Frequency (%d of 1 image)",nValid);
        }

        // The islet count is read with slice 0, whereas the single-image chart passes the image's
        // own slice.
        final String t2 = sj.add(String.format(" %d islets",rt.getNIslets(0)))
                        .add(ieqFormatter(rt::getSumOfSlices,Shape.PROLATE)+ieProlate)
                        .add(ieqFormatter(rt::getSumOfSlices,Shape.SPHERE)+ieSphere)
                        .toString();
        title = t1+t2;
        values = arrayToList(rt.getSumHistogram());
        CategoryChart chart = getChart();
        chart.getStyler().setYAxisTickMarkSpacingHint(100); //whole number on y-axes
        String fn = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString();
        // A failed save shows an ImageJ error dialog, and the panel is still returned.
        try {
            ImageWriter.saveChart(chart, fn,"histogram");
        } catch (IOException e) {
            IJ.error("Histogram not saved");
        }
        return new XChartPanel<>(chart);
    }

    public JPanel getMeanStdGraph(IsletsTable rt) {
        int nValid = rt.getNValidSlices();
        StringJoiner sj = new StringJoiner(", ");
        String nImagesStr, nIsletsStr;
        // With more than one valid image the title shows mean±SD, for example "Mean±SD (3 of 4
        // images): 40±5 islets, 3.3±0.4 IE (prolate), 2.9±0.3 IE (sphere)"; the trailing comma in
        // prolate separates the two IE parts.
        if (nValid>1) {
            nImagesStr = String.format("Mean%cSD (%d of %d images): ",PM,nValid,nImages);
            String prolate = String.format("%s%c%s IE (prolate),",ieqFormatter(rt::getMeanOfSlices,Shape.PROLATE),PM,ieqFormatter(rt::getStdOfSlices,Shape.PROLATE));
            String sphere = String.format("%s%c%s IE (sphere)",ieqFormatter(rt::getMeanOfSlices,Shape.SPHERE),PM,ieqFormatter(rt::getStdOfSlices,Shape.SPHERE));
            nIsletsStr = String.format("%.0f%c%.0f islets, %s %s",rt.getNMean(),PM,rt.getNStd(),prolate,sphere);
        } else {
            if (nImages>1) {
                nImagesStr = String.format("Num islets (%d of %d images):",nValid,nImages);
            } else {
                nImagesStr = String.format("Num islets (1 image):");
            }
            final String prolate = ieqFormatter(rt::getSumOfSlices,Shape.PROLATE);
            final String sphere = ieqFormatter(rt::getSumOfSlices,Shape.SPHERE);
            nIsletsStr = sj.add(String.format(" %.0f islets",rt.getNMean()))
                    .add(prolate+" IE (prolate)")
                    .add(sphere+" IE (sphere)")
                    .toString();
        }
        title = nImagesStr+nIsletsStr;
        // The axis says "1 image" both when no image is valid and when only one image was given.
        if (nValid<1 || nImages<=1) {
            yAxisTitle = String.format("Mean frequency (1 image)");
        } else {
            yAxisTitle = String.format("Mean frequency (%d of %d images)",nValid,nImages);
        }

        values = rt.getHistogramMeans();
        std = rt.getHistogramStd();
        CategoryChart chart = getChart();
        std = null;
        chart.getStyler().setYAxisTickMarkSpacingHint(100); //whole number on y-axes
        String fn = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString();
        try {
            ImageWriter.saveChart(chart, fn,"mean-std");
        } catch (IOException e) {
            IJ.error("Mean-std chart not saved");
        }
        return new XChartPanel<>(chart);
    }

    /**
     * Clears the target name first, because Files.move without REPLACE_EXISTING fails if the
     * target exists. A symbolic link at that name is deleted as the link itself. If the delete
     * fails, the trace is printed and the later move then fails.
     */
    private static void staleFileCheck(String name) {
        Path path = Paths.get(Parameters.getPath(Key.OUTPUT_DIR), name);
        if (Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            try {
                Files.delete(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For input folder "run1" and filename "a.tif", this renames "run1_a.tif_histogram.png" to
     * "run1_a.tif_histogram_excl.png" in the output directory.
     */
    public static void setInvalid(String filename) {
        final String prefix = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString()+"_";
        final String old = prefix+filename+"_histogram.png";
        final String newName = prefix+filename+"_histogram_excl.png";
        staleFileCheck(newName);
        renameFile(old,newName);
    }

    /**
     * Reverses setInvalid, moving the "_excl" file back to the plain histogram name.
     */
    public static void setValid(String filename) {
        final String prefix = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString()+"_";
        final String old = prefix+filename+"_histogram_excl.png";
        final String newName = prefix+filename+"_histogram.png";
        staleFileCheck(newName);
        renameFile(old,newName);
    }

    private static void renameFile(String old, String newName) {
        Path oldPath = Paths.get(Parameters.getPath(Key.OUTPUT_DIR), old);
        try {
            // resolveSibling keeps the renamed file in the same directory. A missing source file
            // raises IOException, which shows an error dialog.
            Files.move(oldPath, oldPath.resolveSibling(newName));
        } catch (IOException e) {
            IJ.error("Could not rename file");
        }
    }


    @Override
    public CategoryChart getChart() {
        // Micro sign used for micrometre units in the axis title.
        char micro = '\u00B5';

        List<String> xData = params.binLabels();
        // The bar heights are copied into a new list before being handed to the chart.
        List<Double> yData = new ArrayList<>();
        for (double val : values) {
            yData.add(val);
        }

        // English symbols force a decimal point whatever the default locale, so a thr of 20 prints
        // as "20.0".
        String thrs = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(thr);
        String xTitle = "Islet Diameter Range [" + micro + "m] (islet size > "+thrs+" "+micro + "m)";

        // Create Chart
        CategoryChart chart =
                new CategoryChartBuilder().title(title).xAxisTitle(xTitle)
                        .yAxisTitle(yAxisTitle).build();
        // Makes the bars take the full width of each category.
        chart.getStyler().setPlotContentSize(1.0);

        if (std != null) {
            List<Double> error = new ArrayList<>();
            for (double err : std) {
                error.add(err);
            }
            // The series names differ between the two branches, but the legend is hidden, so
            // neither name is displayed.
            chart.addSeries("diameters", xData, yData, error);
        } else {
            chart.addSeries("diameter", xData, yData);
        }

        // The bin labels are rotated 45 degrees so that long ones such as "650-700" do not
        // overlap.
        chart.getStyler().setXAxisLabelRotation(45);
        chart.getStyler().setLegendVisible(false);

        return chart;
    }

}
