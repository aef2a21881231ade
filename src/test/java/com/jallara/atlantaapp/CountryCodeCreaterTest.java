/*
 * Checks that CountryCodeCreater opens a chooser for GET_CONTENT as soon as it starts. A picked
 * file that is not an .xls workbook is ignored and the screen stays open, while rows of a real
 * workbook are stored as code-to-country pairs. Test files are written to the cache directory and
 * returned as file: URIs in the activity result.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Country codes imported from an .xls picked in the system chooser. */
public class CountryCodeCreaterTest extends AppTest {

    /**
     * Writes raw bytes under the given name; used for the file that is not a workbook.
     */
    static Uri file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    /**
     * Builds an .xls with Apache POI HSSF, one row per array and one cell per element. Double
     * elements become numeric cells and every other element is cast to String, so only those two
     * types may appear. Each call overwrites the same codes.xls.
     */
    static Uri sheet(Object[][] rows) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "codes.xls");
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = book.createSheet("Codes");
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    if (rows[r][c] instanceof Double) {
                        row.createCell(c).setCellValue((Double) rows[r][c]);
                    } else {
                        row.createCell(c).setCellValue((String) rows[r][c]);
                    }
                }
            }
            book.write(out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void picksAnXlsAndStoresTheCompleteRowsButRefusesOtherFiles() throws Exception {
        CountryCodeCreater screen = start(CountryCodeCreater.class, new Intent());
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1234, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A comma-separated text file is refused: nothing is stored and the screen does not
        // finish.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(file("codes.txt", "Name,Code\nIndia,91\n".getBytes())));
        idle();
        assertNull(read("CountryCodes"));
        assertFalse(screen.isFinishing());

        // The header row is skipped and the one-cell row is dropped. The numeric 91.0 is stored as
        // "91", the same as the text "61", so keys are codes and values are country names.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(sheet(new Object[][]{
                {"Country", "Code"}, {"India", 91.0}, {"Nowhere"}, {"Australia", "61"}})));
        idle();
        assertEquals(map("91", "India", "61", "Australia"), read("CountryCodes"));
    }
}
