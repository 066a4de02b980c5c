package zaltetra;

import ij.measure.ResultsTable;

import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

/** Results table with a validity column and column statistics over the valid rows.
 *
 */
public class StatsTable extends ResultsTable {
  /** Column that holds 1 on a valid row and 0 on an excluded one. */
  public static final String VALID = "Valid";

  /** Testing whether a row is valid.
   * @param row Zero-based row index
   * @return True if the row's Valid is 1
   */
  public boolean isValidRow(int row) {
    // Any value other than exactly 1 counts as excluded.
    return this.getValue(VALID, row) == 1;
  }

  /** Get the number of slices.
   * @return Highest number in the Slice column, 0 for an empty table
   */
  public int getNSlices() {
    // Slice numbers below the maximum that have no rows still count as slices.
    return IntStream.range(0, this.size()).map(row -> (int) this.getValueAsDouble(SLICE, row)).max().orElse(0);
  }

  /** Testing whether a slice is valid.
   * @param slice Slice number as in the Slice column
   * @return False if the slice has rows and all of them are invalid
   */
  public boolean isValidSlice(int slice) {
    int[] rows = IntStream.range(0, this.size())
      .filter(row -> (int) this.getValueAsDouble(SLICE, row) == slice)
      .toArray();
    // A slice without rows counts as valid, so an image with no islets stays in the slice count.
    return rows.length == 0 || IntStream.of(rows).anyMatch(this::isValidRow);
  }

  /** Get the number of valid slices.
   * @return Number of valid slices among 1..getNSlices()
   */
  public int getNValidSlices() {
    // For example, slices 1 to 3 with every row of slice 1 excluded gives 2.
    return (int) IntStream.rangeClosed(1, getNSlices()).filter(this::isValidSlice).count();
  }

  /** Set Valid 1 on every row.
   */
  public void setValid() {
    IntStream.range(0, this.size()).forEach(row -> this.setValue(VALID, row, 1));
  }

  /** Add a value to a cell; a new column starts at 0.
   * @param column Column name
   * @param row Zero-based row index
   * @param value Value to add
   */
  public void addValue(String column, int row, double value) {
    // The value accumulates. Adding 4 then 2 to a new column gives 6.
    double old = this.columnExists(column) ? this.getValue(column, row) : 0;
    this.setValue(column, row, old + value);
  }

  /** Values of a column in the valid rows; a missing column gives zeros.
   * @param column Column name
   * @return Values
   */
  private DoubleStream validValues(String column) {
    int col = this.getColumnIndex(column);
    return IntStream.range(0, this.size())
      .filter(this::isValidRow)
      .mapToDouble(row -> (col == COLUMN_NOT_FOUND) ? 0 : this.getValueAsDouble(col, row));
  }

  /** Sum of a column over the valid rows.
   * @param column Column name
   * @return Sum
   */
  public double getColSum(String column) {
    return validValues(column).sum();
  }

  /** Mean of a column over the valid rows.
   * @param column Column name
   * @return Mean, 0 without valid rows
   */
  public double getColMean(String column) {
    return validValues(column).average().orElse(0.0);
  }

  /** Sample standard deviation of a column over the valid rows.
   * @param column Column name
   * @param mean Mean of the column
   * @return Standard deviation, 0 with fewer than two valid rows
   */
  public double getColStd(String column, double mean) {
    // The mean is not recomputed, so the caller must pass the mean over the same valid rows.
    double[] values = validValues(column).toArray();
    if (values.length < 2) {
      return 0;
    }
    double diff2 = DoubleStream.of(values).map(v -> (v - mean) * (v - mean)).sum();
    // Sample deviation with n-1. Values 2 and 6 about mean 4 give sqrt(8/1).
    return Math.sqrt(diff2 / (values.length - 1));
  }
}
