package zaltetra;

import ij.plugin.filter.Analyzer;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Table containing quantitative output and some utility methods.
 *
 */
public class IsletsTable extends StatsTable {
  /**
   * Column names below are appended by addValue whenever an area value arrives, so every row added
   * through the area column carries them.
   */
  public static final String IEQ_SPHERE = "IEQSph";
  public static final String IEQ_PROLATE = "IEQEll";
  public static final String VOL_SPHERE = "Vol. Spherical";  //!< equivalent spherical volume
  public static final String VOL_PROLATE = "Vol. Elliptical";  //!< equivalent prolate volume

  public static final String VOL_SPHERE_nl = "Vol. Spherical nl";  //!< equivalent spherical volume (nl)
  public static final String VOL_PROLATE_nl = "Vol. Elliptical nl";  //!< equivalent prolate volume (nl)

  public static final String DIAMETER = "Diameter";  //!< equivalent diameter
  public static final String BIN = "Bin";  //!< bin

  public static final String TYPE = "Type";

  // histogram parameters
  private final int nBins;
  private final int offset;
  private final int binWidth;
  private final int[] isletX;
  private final List<String> labels;
  private double thrDiam = 0;
  /**
   * Volume of a sphere with diameter 150 (radius 75), about 1,767,146; the IEQ columns divide by
   * it, so a 150-diameter object gives 1.0. The 4/3 factor is evaluated in float before widening.
   */
  private final double volSp150 = 4.0f/3.0f * Math.pow(75, 3) * Math.PI;

  public IsletsTable() {
    // Default edges are 0, 50, ..., 700; the last label is "700-inf".
    this(15, 50, 0);
    Analyzer.setResultsTable(this);
  }

  /** Set the threshold diameter.
   * @param thr Threshold diameter
   */
  public void setDThreshold(double thr) {
    thrDiam = thr;
  }

  public IsletsTable(int nBins, int binWidth, int offset) {
    super();
    Analyzer.setResultsTable(this);
    this.nBins = nBins;
    this.binWidth = binWidth;
    this.offset = offset;
    // Example: nBins 3, binWidth 50, offset 20 gives edges 20, 70, 120.
    this.isletX = IntStream.range(0, nBins).map(idx -> binWidth*idx + offset).toArray();  // bin edges
    // Must follow the isletX assignment, because getLabels reads it.
    labels = this.getLabels();
  }

  /** Get the labels of the histogram.
   * @return Labels of the histogram:"x-y"
   */
  private List<String> getLabels() {
    List<String> labels = new ArrayList<String>();
    // Needs nBins of at least 1, otherwise the last-label lookup indexes isletX at -1.
    for (int i = 0; i<isletX.length-1; i++) {
      String label = isletX[i] + "-" + isletX[i+1];
      labels.add(label);
    }
    String label = isletX[isletX.length - 1] + "-inf";
    labels.add(label);
    return labels;
  }

  /** Get the diameter in the given row.
   * @param row Table row
   * @return Diameter
   */
  public double getDiameter(int row) {
    return this.getValue(DIAMETER, row);
  }

  /** List rows of valid objects with diameter above threshold.
   * @return List rows of valid objects with diameter above threshold.
   */
  private int[] idxGreaterThanThr() {
    // Strict comparison: an object exactly at the threshold diameter is excluded.
    return IntStream.range(0, this.size())
      .filter(i -> isValidRow(i))
      .filter(i -> getDiameter(i) > thrDiam)
      .toArray();
  }

  /** Testing whether the diameter is greater than the threshold.
   * @param row Zero-based row index
   * @return True if the diameter is greater than the threshold
   */
  public boolean isGreaterThanThr(int row) {
    if (row > this.size()-1) {throw new InvalidParameterException("row exceeds table size");}
    if (this.getDiameter(row) > thrDiam) {return true;}
    else {return false;}
  }

  @Override
  public void addValue(int column, double value) {
    // The base value goes in first so the derived columns land on the same, current row.
    super.addValue(column, value);
    // Columns AREA, MAJOR and MINOR are the area and the fitted ellipse's major and minor axes.
    switch (column) {
      case AREA:
        double area = value;
        // Diameter of the circle with the same area: area 7854 gives about 100, bin 1 with the
        // defaults.
        double diam = 2 * Math.sqrt(area / Math.PI);
        this.addValue(DIAMETER, diam);
        this.addValue(BIN, bin(diam));
        this.addValue(VALID, 1.0f);
        double eqRadius = Math.sqrt(area / Math.PI);
        // Radius 50 gives about 523,599, and an IEQ of about 0.296.
        double volSph = 4.0f / 3.0f * Math.PI * Math.pow(eqRadius, 3);
        this.addValue(VOL_SPHERE, volSph);
        this.addValue(VOL_SPHERE_nl, volSph * 1e-6);
        this.addValue(IEQ_SPHERE, volSph / volSp150);
        break;
      case MAJOR:
      case MINOR:
        // On whichever axis arrives second, the values written here overwrite those from the
        // first, so the row ends up with both axes. An exception here only skips the prolate
        // columns for this call.
        try {
          int row = this.size() - 1;
          double axisA = this.getValueAsDouble(MAJOR, row);
          double axisB = this.getValueAsDouble(MINOR, row);
          // Prolate ellipsoid with semi-axes a/2, b/2, b/2: major 200 and minor 100 give about
          // 1,047,198, an IEQ of about 0.593.
          double volProlate = 4.0f / 3.0f * (axisA / 2) * (axisB / 2) * (axisB / 2) * Math.PI;
          this.addValue(VOL_PROLATE, volProlate);
          this.addValue(VOL_PROLATE_nl, volProlate * 1e-6);
          this.addValue(IEQ_PROLATE, volProlate / volSp150);
        } catch (Exception e) {
          // the other axis column is not filled yet
        }
        break;
    }
  }

  /** Get a histogram for all slices or just for one slice.
   * @param predicate Functor evaluating rows to include in the histogram
   * @return Histogram
   */
  private int[] getHistogram(Predicate<Integer> predicate) {
      Map<Integer, Long> h =
        IntStream.range(0, this.size())
          .filter(e -> predicate.test(e))
          .mapToObj(row -> (int) this.getValue(BIN, row))
          .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
      // Yields exactly one count per label, with 0 for bins that no row fell into.
      return IntStream
        .range(0, labels.size())
        .map(e -> {
          Long x = h.get(e); return (x != null) ? x.intValue() : 0;
        })
        .toArray();
  }

  /** Get a histogram for the given image
   * @param slice Image number; 0 means that a sum histogram is computed
   * @return Histogram counts, one per bin
   */
  public int[] getHistogram(int slice) {
    // Returns before any column lookup, so an empty table gives nBins zeros.
    if (this.size() == 0) {
      return new int[nBins];
    }
    // A nonzero slice filters on column SLICE only, with no validity or threshold test. Slice 0
    // counts valid rows, or rows above the threshold when there is no VALID column.
    return(getHistogram(row ->
      (slice != 0) ?
        (this.getValueAsDouble(SLICE, row) == slice) :  // slice h.
        ((this.getColumnIndex(VALID) != COLUMN_NOT_FOUND) ?  // valid object if VALID column exists;
          (this.getValue(VALID, row) == 1.0f) :
          (this.getValue(DIAMETER, row) > this.thrDiam)
    )));
  }

  /** Get a histogram for the last image
   * @return Histogram
   */
  public int[] getHistogram() {
    int lastImage = this.getNSlices();
    return(getHistogram(lastImage));
  }

  /** Get sum histogram.
   * @return Sum histogram
   */
  public int[] getSumHistogram() {
    return(getHistogram(row -> this.isValidRow(row) && this.getValue(DIAMETER, row)>this.thrDiam));
  }

  /** Computes the mean number of islets.
   *  Not thread safe!
   *  @return Mean number of islets
   */
  public double getNMean() {
    // Takes the slice count from the last row, so it needs a non-empty table whose last row holds
    // the highest slice number. Only valid slices enter the average.
    int slices = (int) this.getValueAsDouble(SLICE, this.size() - 1);
    double nMean = IntStream.range(0, slices).filter(slice -> isValidSlice(slice + 1)).mapToDouble(slice -> this.getNIslets(slice + 1)).average().orElse(0.0);
    return(nMean);
  }

  /** Square of the difference.
   *
   * @param val Number
   * @param mean Reference number
   * @return Square of the difference
   */
  private double diffSquared(double val, double mean) {
    double diff = val-mean;
    return(diff*diff);
  }

  /** Computes the standard deviation of the number of islets.
   * Not thread safe!
   * @return Standard deviation
   */
  public double getNStd() {
    double mean = getNMean();
    double count = getNValidSlices();
    double diff2 = IntStream.range(0,getNSlices())
        .filter(slice -> isValidSlice(slice + 1))
        .map(slice -> getNIslets(slice+1))
        .mapToDouble(e -> diffSquared(e, mean))
        .sum();
    // With no spread, gives 0 if there is at least one valid slice and a positive mean, otherwise
    // NaN.
    if ((count > 1)&&(diff2 > 0)) {
      return(Math.sqrt(diff2 / (count-1)));
    } else { if ((count > 0)&&(mean > 0)) {return 0;} else {return Double.NaN;} }
  }

  /** Number of detected and above the threshold islets in a slice.
   *  Not thread safe!
   * @param slice Number of slice
   * @return Number of islets
   */
  public int getNIslets(int slice) {
    int nIslets = 0;
    if (slice==0) { // all in sum histogram
      nIslets = idxGreaterThanThr().length;
    } else if (this.isValidSlice(slice)) {
      // Uses only the slice number and threshold, while slice 0 also requires isValidRow.
      nIslets = (int) IntStream.range(0, this.size())    // slower, no array
        .filter(row -> (int)this.getValueAsDouble(SLICE, row) == slice)
        .filter(row -> this.isGreaterThanThr(row))
        .count();
    } else {
      nIslets = 0;
    }
    return nIslets;
  }

  /** Double into Integer.
   *
   * @param row Table row
   * @return Integer value of the bin column
   */
  private int getBin(int row) {
    // Truncates toward zero.
    return (int) this.getValue(BIN, row);
  }

  /** Get the mean values of a histogram table.
   * @param nBins Number of columns in the histogram table
   * @param histogram Histogram table
   * @return Means
   */
  private List<Double> getHistogramMeans(int nBins, StatsTable histogram) {
    // Histogram columns are named by bin index, "0" to nBins-1.
    List<Double> means = IntStream.range(0, nBins)
        .mapToDouble(bin -> histogram.getColMean(String.valueOf(bin)))
        .boxed()
        .collect(Collectors.toList());
    return(means);
  }

  /** Puts a value into a histogram table.
   * @param getBin Functor that returns the table column
   * @param addVal Functor that returns the value to add to the table
   *
   * @return Histogram as a StatsTable
   */
  private StatsTable getHistogramTable(Function<Integer,String> getBin, Function<Integer,Double> addVal ) {
    StatsTable histogram = new StatsTable();
    // One row per valid slice, so slices without islets still count in means and standard
    // deviations.
    IntStream.range(0, getNValidSlices())
      .forEach(i -> histogram.incrementCounter());
    histogram.setValid();
    // A slice's row is its place among the valid slices.
    int[] validSlices = IntStream.rangeClosed(1, getNSlices()).filter(this::isValidSlice).toArray();
    IntStream.range(0, this.size())
      .filter(row -> this.isValidRow(row))
      .filter(row -> this.isGreaterThanThr(row))
      .forEach(row -> histogram.addValue(getBin.apply(row), Arrays.binarySearch(validSlices, (int) this.getValueAsDouble(SLICE, row)), addVal.apply(row)));
    return(histogram);
  }

  /** Gets histogram means.
   * AKA sum histogram.
   * Not thread safe!
   *
   * @return Means
   */
  public List<Double> getHistogramMeans() {
    StatsTable histogram = getHistogramTable(row -> String.valueOf(getBin(row)), row -> 1.0);  // sum shp, adds 1 to a bin corresponding to the value
    return(getHistogramMeans(nBins, histogram));
  }

  /** Get standard deviations of every bin over slices.
   * Not thread safe!
   *
   * @return Standard deviations of every bin over slices
   */
  public List<Double> getHistogramStd() {
    StatsTable histogram = getHistogramTable(row -> String.valueOf(getBin(row)), row -> 1.0);  // sum shp, adds 1 to a bin corresponding to the value
    List<Double> means = getHistogramMeans(nBins,histogram);
    List<Double> std = IntStream.range(0, nBins)
      .mapToDouble(bin -> histogram.getColStd(String.valueOf(bin),means.get(bin)))
      .boxed()
      .collect(Collectors.toList());
    return(std);
  }

  /** Sums the values for each slice.
   * @param col Column name
   * @param slice Slice number
   * @return Sum
   */
  public double getSliceSum(String col, int slice) {
    return IntStream.range(0, this.size())
        .filter(row -> (int) this.getValueAsDouble(SLICE, row) == slice)
        .filter(row -> this.isGreaterThanThr(row))
        .mapToDouble(row -> this.getValue(col, row))
        .sum();
  }

  /** Means of the whole volume column.
   * @param col Column name
   * @return Mean
   */
  public double getMeanOfSlices(String col) {
    // Every value goes into column "0", giving one sum per slice; the mean is taken over slices.
    StatsTable table = getHistogramTable(row -> "0", row -> this.getValue(col, row));
    return( table.getColMean("0") );
  }

  /** Sum of the whole volume column.
   * @param col Column name
   * @return Sum
   */
  public double getSumOfSlices(String col) {
    StatsTable table = getHistogramTable(row -> "0", row -> this.getValue(col, row));
    return (table.getColSum("0"));
  }

  /** Standard deviation of the whole volume column.
   * @param col Column name
   * @return Standard deviation
   */
  public double getStdOfSlices(String col) {
    StatsTable table = getHistogramTable(row -> "0", row -> this.getValue(col, row));
    List<Double> means = getHistogramMeans(1, table);
    double std = table.getColStd("0",means.get(0));
    return(std);
  }

  /** Compute the bin index for a given diameter.
  *
  * @param d Diameter
  * @return histogram bin index
  */
  private int bin(double d) {
      // Upper edges are inclusive: with the defaults, 50 goes to bin 0, 100 to bin 1 and 100.2 to
      // bin 2. Large diameters are capped at the last bin. With a positive offset, small diameters
      // can give negative indices, which getHistogram never counts.
      return Math.min(((int) Math.ceil(d) - offset - 1) / binWidth, nBins - 1);
  }
}
