/*
 * Writes CSV result files into the folder that a running mode maps to through Parameters.
 * csvHeader must run first: it creates the file with its header row and returns the name that
 * later csvWrite calls append single rows to. Write failures are shown in an ImageJ error dialog
 * instead of being thrown.
 */
package util;

import ij.IJ;

import zaltetra.Key;
import zaltetra.Parameters;
import zaltetra.RunningMode;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvListWriter;
import org.supercsv.io.ICsvListWriter;
import org.supercsv.prefs.CsvPreference;

public class ResultWriter {

    private static Path csvPath(RunningMode mode, String filename) {
        return Paths.get(Parameters.getPath(mode.outputDir), filename);
    }

    /**
     * Creates <analysed folder name>_<prefix>.csv in the mode's output folder with the header row.
     * @return File name to hand to csvWrite
     */
    public static String csvHeader(List<String> header, RunningMode mode, String prefix) {
        // The name comes from the last element of the analysed folder path: folder run with prefix
        // islets gives run_islets.csv.
        String filename = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName() + "_" + prefix + ".csv";
        // Default open options create or truncate, so calling this again throws away rows written
        // earlier.
        try (Writer out = Files.newBufferedWriter(csvPath(mode, filename), StandardCharsets.UTF_8);
             ICsvListWriter writer = new CsvListWriter(out, CsvPreference.STANDARD_PREFERENCE)) {
            writer.writeHeader(header.toArray(new String[0]));
        } catch (IOException e) {
            IJ.error("Could not write " + filename);
        }
        // The name is returned even after a failure, so later appends use the same file.
        return filename;
    }

    /**
     * Appends one row to the file through the processors.
     */
    public static void csvWrite(CellProcessor[] processors, List<Object> row, RunningMode mode, String filename) {
        // APPEND keeps the header and earlier rows, and CREATE lets a row be written even if the
        // header file is missing.
        try (Writer out = Files.newBufferedWriter(csvPath(mode, filename), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
             ICsvListWriter writer = new CsvListWriter(out, CsvPreference.STANDARD_PREFERENCE)) {
            // Each processor handles one cell, so the processors array must be as long as the row.
            writer.write(row, processors);
        } catch (IOException e) {
            IJ.error("Could not write " + filename);
        }
    }
}
