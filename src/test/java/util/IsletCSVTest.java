/*
 * Checks that the islet CSV starts with its header row and holds one row per islet above the
 * threshold. With a 50 µm threshold the 40 µm disc is left out, so two data rows follow the
 * header.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zaltetra.Masks;

public class IsletCSVTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheHeaderAndOnlyIsletsAboveTheThreshold() throws IOException {
        File out = Masks.folders(tmp);
        String filename = IsletCSV.writeHeader();
        IsletCSV.saveIsletData("run", Masks.table(50, new int[] {40, 60, 120}), 50, 1, filename);
        assertEquals("run_islets.csv", filename);
        List<String> lines = Files.readAllLines(new File(out, filename).toPath());
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("Image,Date,Time,ZalteTra version,Pixel size [\u00B5m],Diameter >\u00B5m,Valid,Islet index"));
        // The eighth column is the islet index, which counts every measured disc from 1, so the
        // skipped first disc leaves the kept ones at 2 and 3.
        assertEquals("2", lines.get(1).split(",")[7]);
        assertEquals("3", lines.get(2).split(",")[7]);
    }
}
