/*
 * Tests how IsletsTable gets the diameter, bin and islet equivalents from ImageJ measurements, how
 * the threshold and the Valid column filter its counts and histograms, and the StatsTable
 * statistics over valid rows. Masks.table measures at 1 µm per pixel, so pixel diameters are µm.
 */
package zaltetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ij.measure.ResultsTable;

import java.util.stream.IntStream;

import org.junit.Test;

public class IsletsTableTest {

  @Test
  public void derivesDiameterBinAndIeqFromImageJMeasurements() {
    int[] diameters = {30, 80, 160};
    IsletsTable table = Masks.table(0, diameters);
    assertEquals(3, table.size());
    // Bins are 50 µm wide: 30 falls in bin 0, 80 in bin 1 and 160 in bin 3.
    assertArrayEquals(new double[] {0, 1, 3}, table.getColumn(IsletsTable.BIN), 0);
    for (int row = 0; row < 3; row++) {
      double d = table.getDiameter(row);
      // Discs drawn on pixels measure within 1.5 µm of their nominal diameter.
      assertEquals(diameters[row], d, 1.5);
      // Sphere IEQ is (d/150)³, and prolate IEQ is major·minor²/150³.
      assertEquals(Math.pow(d / 150, 3), table.getValue(IsletsTable.IEQ_SPHERE, row), 1e-9);
      double major = table.getValueAsDouble(ResultsTable.MAJOR, row);
      double minor = table.getValueAsDouble(ResultsTable.MINOR, row);
      assertEquals(major * minor * minor / Math.pow(150, 3), table.getValue(IsletsTable.IEQ_PROLATE, row), 1e-9);
    }
  }

  @Test
  public void binUpperEdgesAreInclusiveAndTheLastBinIsOpen() {
    IsletsTable table = new IsletsTable();
    for (double d : new double[] {49.9, 50.1, 100.2, 1000}) {
      table.incrementCounter();
      // The area of an exact circle, so the diameter taken from it equals d.
      table.addValue(ResultsTable.AREA, Math.PI * d * d / 4);
    }
    // 49.9 goes to bin 0, 50.1 to bin 1 and 100.2 to bin 2, so upper edges belong to the lower
    // bin; 1000 lies far past 750 and still lands in the last bin, 14.
    assertArrayEquals(new double[] {0, 1, 2, 14}, table.getColumn(IsletsTable.BIN), 0);
  }

  @Test
  public void countsValidIsletsStrictlyAboveTheThreshold() {
    IsletsTable table = Masks.table(0, new int[] {20, 60, 90}, new int[] {60, 120});
    table.setDThreshold(table.getDiameter(1));  // the 60 discs stand exactly at the threshold
    table.setValue(StatsTable.VALID, 2, 0);  // the 90 disc is excluded
    // The 120 disc is the only islet counted: the 60 discs sit exactly at the threshold, the 20
    // disc is below it and the 90 disc is invalid.
    assertEquals(1, table.getNIslets(0));
    assertEquals(1, table.getNIslets(2));
    assertArrayEquals(new int[] {0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, table.getSumHistogram());
    // Image1's own histogram still holds all three of its discs, 20 in bin 0 and 60 and 90 in bin
    // 1, whatever their threshold or validity.
    assertArrayEquals(new int[] {1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, table.getHistogram(1));
  }

  @Test
  public void columnStatisticsTakeValidRowsAndMissingColumnsAsZeros() {
    StatsTable table = new StatsTable();
    IntStream.range(0, 3).forEach(i -> table.incrementCounter());
    table.setValid();
    // A new column starts at 0, and row 1 adds up to 4 + 2 = 6.
    table.addValue("x", 0, 2);
    table.addValue("x", 1, 4);
    table.addValue("x", 1, 2);
    table.addValue("x", 2, 100);
    table.setValue(StatsTable.VALID, 2, 0);
    // Row 2 is invalid, so the sum is 2 + 6 = 8, the mean is 4, and the SD is sqrt(((2−4)² +
    // (6−4)²) / 1) = sqrt(8).
    assertEquals(8, table.getColSum("x"), 1e-9);
    assertEquals(4, table.getColMean("x"), 1e-9);
    assertEquals(Math.sqrt(8), table.getColStd("x", 4), 1e-9);
    // A missing column gives 0 on each valid row, so its mean and SD are both 0.
    assertEquals(0, table.getColMean("missing"), 0);
    assertEquals(0, table.getColStd("missing", 0), 0);
  }

  @Test
  public void anExcludedImageLeavesMeanAndSdToTheOthers() {
    int[] first = {110, 110, 110, 110};
    int[] second = {40, 80, 120};
    int[] third = {160};
    IsletsTable all = Masks.table(50, first, second, third);
    // Marking every row of image1 invalid must give the same statistics as a table built without
    // image1.
    IntStream.range(0, first.length).forEach(row -> all.setValue(StatsTable.VALID, row, 0));
    IsletsTable others = Masks.table(50, second, third);
    // Image1 has rows but none of them is valid, so two of the three slices count.
    assertEquals(2, all.getNValidSlices());
    assertEquals(others.getNMean(), all.getNMean(), 1e-9);
    assertEquals(others.getNStd(), all.getNStd(), 1e-9);
    assertEquals(others.getHistogramMeans(), all.getHistogramMeans());
    assertEquals(others.getMeanOfSlices(IsletsTable.IEQ_SPHERE), all.getMeanOfSlices(IsletsTable.IEQ_SPHERE), 1e-9);
  }
}
