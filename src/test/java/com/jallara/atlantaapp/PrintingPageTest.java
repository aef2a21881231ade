/*
 * Starts a local receipt printer on port 9100 that records what it receives into a temporary file.
 * It then checks PrintingPage's preview, that nothing is sent while no counter printer address is
 * stored, and the exact bytes sent once one is. Each printed strip's raster data is compared with
 * the dark pixels of the matching bitmap. The test ends by saving the order to Bills.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallara.atlantaapp.printer.ReceiptPrinterStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

/** The receipt preview, printing every strip to the counter printer, and saving to Bills. */
public class PrintingPageTest extends AppTest {
    /**
     * The file the printer started in startPrinter writes to; shared by the class's tests and
     * deleted when the JVM exits.
     */
    static File printed;

    @BeforeClass
    public static void startPrinter() throws Exception {
        printed = File.createTempFile("receipt-printer", ".bin");
        printed.deleteOnExit();
        ReceiptPrinterStandIn.start(printed.getPath(), 9100);
    }

    static byte[] printedBytes() throws Exception {
        return Files.readAllBytes(printed.toPath());
    }

    /**
     * A pixel counts as dark when it is more than half opaque and its red, green and blue are each
     * below 128; the scan returns at the first such pixel.
     */
    static boolean hasDarkPixel(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 127 && Color.red(p) < 128 && Color.green(p) < 128 && Color.blue(p) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void settledOrderIsPreviewedPrintedStripByStripAndMovedToBills() throws Exception {
        saveClientID();
        seedCompany();
        // Settlement figures are written onto the seeded order, and idle() lets them land before
        // the page reads the order.
        company.child("Order/VAN1/1700000000001").updateChildren(map("BillAmount", 157.5, "TaxAmount", 7.5,
                "RoundOff", 0.5, "CashReceived", 100.0, "CardReceived", 50.0, "Balance", 8.0));
        idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintingPage.class)
                .putExtra("Uid", SALESMAN).putExtra("VehicleNO", "VAN1").putExtra("From", "Sale")
                .putExtra("OrderID", "1700000000001").putExtra("Node", "Order");
        PrintingPage page = start(PrintingPage.class, intent);

        // preview: header, party, the customer's balance, one line, the settlement block
        LinearLayout preview = (LinearLayout) page.BaseLayout.getChildAt(0);
        // 24 preview rows but 28 strips to print: the print list holds four more strips than the
        // preview.
        assertEquals(24, page.ViewBitmaps.size());
        assertEquals(page.ViewBitmaps.size(), preview.getChildCount());
        assertTrue(preview.getChildAt(0) instanceof ImageView);
        assertEquals(28, page.Bitmaps.size());

        // no counter printer stored yet: printing sends nothing and the page stays up
        click(page.PrintButton);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The pause gives any send time to happen; afterwards the file must still be empty and the
        // page still open.
        Thread.sleep(300);
        assertEquals(0, printedBytes().length);
        assertFalse(page.isFinishing());

        // the first floor's counter printer, as Configuration stores it
        RuntimeEnvironment.getApplication().getSharedPreferences("CounterIP", Context.MODE_PRIVATE)
                .edit().putString("F1", "127.0.0.1").commit();
        click(page.PrintButton);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Expected length is 2 leading bytes, then for each strip an 8-byte header plus one bit
        // per pixel, with each row rounded up to whole bytes. For example, a 400-pixel-wide strip
        // 30 rows high adds 8 + 50 * 30 = 1508 bytes.
        int expected = 2;
        for (Bitmap strip : page.Bitmaps) {
            expected += 8 + (strip.getWidth() + 7) / 8 * strip.getHeight();
        }
        byte[] got = printedBytes();
        // Bytes may arrive after the click returns, so the file is polled every 50 ms for up to
        // ten seconds.
        for (long end = System.currentTimeMillis() + 10000; got.length < expected && System.currentTimeMillis() < end; got = printedBytes()) {
            Thread.sleep(50);
        }
        assertEquals(expected, got.length);
        assertEquals(0x1B, got[0]);
        assertEquals(0x40, got[1]);
        int at = 2, darkStrips = 0;
        for (Bitmap strip : page.Bitmaps) {
            // Each strip header has four fixed bytes, then the width in bytes and the height, each
            // as a little-endian 16-bit number.
            assertEquals(0x1D, got[at]);
            assertEquals(0x76, got[at + 1]);
            assertEquals(0x30, got[at + 2]);
            assertEquals(0, got[at + 3]);
            int widthBytes = (got[at + 4] & 0xFF) | (got[at + 5] & 0xFF) << 8;
            int height = (got[at + 6] & 0xFF) | (got[at + 7] & 0xFF) << 8;
            // A width of 50 bytes means each strip is between 393 and 400 pixels wide.
            assertEquals(50, widthBytes);
            assertEquals(strip.getHeight(), height);
            boolean dark = false;
            // Any nonzero byte in the strip's data means at least one printed dot, which must
            // match a dark pixel in the bitmap.
            for (int i = at + 8; i < at + 8 + widthBytes * height; i++) {
                dark |= got[i] != 0;
            }
            assertEquals(hasDarkPixel(strip), dark);
            darkStrips += dark ? 1 : 0;
            at += 8 + widthBytes * height;
        }
        // all but the nine blank spacer strips carry text or rules
        assertEquals(19, darkStrips);

        // Saving to history moves the order into Bills under today's day key, removes it from
        // Order and finishes the page.
        click(page.SaveToHistory);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Map<?, ?> bill = (Map<?, ?>) read("Companies/C1/Bills/VAN1/" + dayKey(Calendar.getInstance()) + "/1700000000001");
        assertEquals("Arun Stores", bill.get("CustomerName"));
        assertEquals(157.5, bill.get("BillAmount"));
        assertNull(read("Companies/C1/Order/VAN1/1700000000001"));
        assertTrue(page.isFinishing());
    }
}
