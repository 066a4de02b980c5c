/*
 * Exports per-islet measurements from an IsletsTable as CSV rows through ResultWriter in analysis
 * mode. The header labels, the cell processors and the row values are matched only by position, so
 * all three must keep the same 16-column order. saveIsletData picks the rows and builds one value
 * list per row with csvData, and writeHeader supplies the matching header text.
 */
package util;

import ij.measure.ResultsTable;

import zaltetra.IsletsTable;
import zaltetra.RunningMode;
import zaltetra.StrDefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import org.supercsv.cellprocessor.FmtDate;
import org.supercsv.cellprocessor.FmtNumber;
import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ift.CellProcessor;

public class IsletCSV {
    private static char mikro = '\u00B5';
    /**
     * Column order here fixes the index that csvCellProcessors and csvData use for each column.
     */
    private static String[] ISLET_HEADER = { "Image", "Date", "Time", "ZalteTra version", 
        "Pixel size ["+mikro+"m]", "Diameter >"+mikro+"m",
        "Valid", "Islet index", "Islet size ["+mikro+"m]", "Area ["+mikro+"m]", "Semi-major ["+mikro+"m]", "Semi-minor ["+mikro+"m]",
        "Volume (Prolate) nl", "Volume (Sphere) nl", "Volume (Prolate) [IE]", "Volume (Sphere) [IE]"};

    /**
     * Every column starts as Optional, and then the date, time and Valid columns get their own
     * formats.
     */
    private static CellProcessor[] csvCellProcessors() {
        CellProcessor[] processor = new CellProcessor[ISLET_HEADER.length];

        // all columns are optional (default)
        for (int i = 0; i < processor.length; i++)
            processor[i] = new Optional();

        processor[0] = new Optional();
        // Columns 1 and 2 receive the same Date from csvData and show it as day-month-year and as
        // hour-minute.
        processor[1] = new FmtDate("dd.MM.yyyy");
        processor[2] = new FmtDate("HH:mm");
        processor[3] = new Optional();
        processor[5] = new Optional();
        processor[6] = new FmtNumber("0.");

        return processor;
    }
    
    /**
     * Builds one row, with the threshold and pixel size repeated on every row.
     */
    private static List<Object> csvData(String label, IsletsTable rt, int row, double thrDiam, double dXpixNorm) {
        List<Object> list = new ArrayList<>();
        // One Date instance keeps the date and time columns from the same moment.
        Date date = new Date();
        list.add(label);
        list.add(date);
        list.add(date);
        list.add(StrDefs.VERSION);
        list.add(dXpixNorm);
        list.add(thrDiam);
        list.add(rt.getValue("Valid", row)); // Valid
        // The index is one-based over the whole table, so filtered rows leave gaps: skipping row 1
        // gives indices 1, 3.
        list.add(row+1); // Islet index
        // The "Islet size" column is filled from Diameter.
        list.add(rt.getValue("Diameter", row)); // Diameter
        list.add(rt.getValueAsDouble(ResultsTable.AREA, row)); // Area
        // Columns MAJOR and MINOR are halved because the header reports semi-axes, e.g. a value of 40
        // gives a semi-major of 20.
        list.add(rt.getValueAsDouble(ResultsTable.MAJOR, row)/2); // Semi-major
        list.add(rt.getValueAsDouble(ResultsTable.MINOR, row)/2); // Semi-minor
        list.add(rt.getValue("Vol. Elliptical nl", row)); // Volume (Prolate)
        list.add(rt.getValue("Vol. Spherical nl", row)); // Volume (Sphere)
        list.add(rt.getValue("IEQEll", row)); // Volume (Prolate) [IE]
        list.add(rt.getValue("IEQSph", row)); // Volume (Sphere) [IE]
        return list;
    }
    
    public static void saveIsletData(String label, IsletsTable rt, double thrDiam, double dXpixNorm, String filename) {
        CellProcessor[] cProc = csvCellProcessors();
        // Only diameters strictly above thrDiam are written, in row order. An empty table writes
        // nothing.
        IntStream.range(0, rt.size()).filter(row-> rt.getDiameter(row) > thrDiam).forEachOrdered(row -> {
            List<Object> data = csvData(label, rt, row, thrDiam, dXpixNorm);
            ResultWriter.csvWrite(cProc, data, RunningMode.ANALYSIS, filename);
        });
    }

    /**
     * Returns the header text and does not write it itself.
     */
    public static String writeHeader() {
        return ResultWriter.csvHeader(Arrays.asList(ISLET_HEADER), RunningMode.ANALYSIS, StrDefs.ISLETS_PREFIX);
    }

}
