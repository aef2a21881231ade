/*
 * Runs the Configuration service against a config node written to the test database, and checks
 * which values end up in which named SharedPreferences files. The first test writes floors,
 * kitchens, a billing address, POINT numbers, settings and a file: URL to a small red PNG. It then
 * runs the service from the intent LogInPage starts and polls until the logo is stored before it
 * checks anything. The second test gives POINT without its numbers and points the logo URL at
 * plain text. It records any exception thrown on background threads and checks that the remaining
 * values are still saved.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

/** The Configuration service LogInPage starts copies config into its preference files. */
public class ConfigurationTest extends AppTest {

    /**
     * Opens a named preference file in private mode. The service writes each kind of value to its
     * own file (FloorNames, FloorIP, POINT, Settings and so on), and the tests read them back
     * through this helper.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Builds one floor entry in which only the name, the three IPs and KitchenPrint vary. The
     * three consolidation flags are fixed, so NikalaSeparated is "Yes" for every floor built here,
     * and the NikalaSeparated check depends on that.
     */
    static Map<String, Object> floor(String name, String ip, String nip, String cip, String kitchenPrint) {
        return map("Name", name, "IP", ip, "NIP", nip, "CIP", cip, "KitchenPrint", kitchenPrint,
                "FloorConsolidated", "Yes", "NikalaConsolidated", "No", "NikalaSeparated", "Yes");
    }

    @Test
    public void copiesConfigFloorsKitchenAddressPointSettingsAndLogo() throws Exception {
        // The logo is an 8x6 PNG filled with red, written to the cache directory so the service
        // can fetch it through a file: URL.
        File logo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(logo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // POINT mixes a numeric string ("2.5") with a real double (0.5), and both must come back
        // as floats in the POINT file.
        root.child("config").setValue(map(
                "Floors", map("F1", floor("Ground", "127.0.0.11", "127.0.0.12", "127.0.0.1", "Yes"),
                        "F2", floor("Terrace", "127.0.0.21", "127.0.0.22", "127.0.0.2", "No")),
                "Kitchens", map("K1", map("Name", "Main Kitchen", "IP", "127.0.0.31",
                        "KitchenConsolidated", "Yes", "KitchenSeparated", "No")),
                "BillingAddress", map("Line1", "1 Main Road", "Phone", "0400000000"),
                "POINT", map("BCA", "2.5", "SENDER", "JALLARA", "VALUE", 0.5),
                "DailySalary", "500", "SMS", "Enable",
                "LogoURL", logo.toURI().toURL().toString()));
        // Lets the database write settle before the service reads config.
        idle();

        // The service is started from the intent LogInPage itself issued, so the test also covers
        // what that intent carries.
        LogInPage page = start(LogInPage.class, new Intent());
        Intent service = shadowOf(page).getNextStartedService();
        Robolectric.buildService(Configuration.class, service).create().startCommand(0, 1);
        // The other checks also depend on this wait for the logo key. The loop gives up after 10
        // seconds and runs the looper between 20 ms sleeps so posted callbacks get delivered.
        for (long end = System.currentTimeMillis() + 10000;
             !prefs("LogoImage").contains("Logo") && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }

        // Each floor field lands in its own file keyed by floor id: name in FloorNames, IP in
        // FloorIP, NIP in NikalaIP, CIP in CounterIP.
        assertEquals("Ground", prefs("FloorNames").getString("F1", null));
        assertEquals("Terrace", prefs("FloorNames").getString("F2", null));
        assertEquals("127.0.0.11", prefs("FloorIP").getString("F1", null));
        assertEquals("127.0.0.22", prefs("NikalaIP").getString("F2", null));
        assertEquals("127.0.0.1", prefs("CounterIP").getString("F1", null));
        assertEquals("No", prefs("FloorKitchenPrint").getString("F2", null));
        assertEquals("Yes", prefs("NikalaSeparated").getString("F1", null));
        assertEquals("Main Kitchen", prefs("KitchenNames").getString("K1", null));
        assertEquals("127.0.0.31", prefs("KitchenIP").getString("K1", null));
        assertEquals("No", prefs("KitchenSeparated").getString("K1", null));
        assertEquals("1 Main Road", prefs("BillingAddress").getString("Line1", null));
        // BCA was the text "2.5" and reads back as the float 2.5, so numeric strings are parsed.
        assertEquals(2.5f, prefs("POINT").getFloat("BCA", 0), 0);
        assertEquals(0.5f, prefs("POINT").getFloat("VALUE", 0), 0);
        assertEquals("JALLARA", prefs("POINT").getString("SENDER", null));
        assertEquals("500", prefs("Settings").getString("DailySalary", null));
        assertEquals("Enable", prefs("Settings").getString("SMS", null));
        // a setting config lacks is kept as the text "null"
        assertEquals("null", prefs("Settings").getString("CRM", null));
        String stored = prefs("LogoImage").getString("Logo", null);
        assertNotNull("logo not stored", stored);
        // The stored logo is Base64 text of re-encoded bytes. Decoding it must give the same 8x6
        // size, and the centre pixel is checked loosely (red above 200, green below 60) because
        // re-encoding need not keep exact colours.
        byte[] jpeg = Base64.decode(stored, Base64.DEFAULT);
        Bitmap copy = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(8, copy.getWidth());
        assertEquals(6, copy.getHeight());
        assertTrue(Color.red(copy.getPixel(4, 3)) > 200 && Color.green(copy.getPixel(4, 3)) < 60);
    }

    @Test
    public void pointWithoutNumbersAndALogoThatIsNoImageStillSaveTheRest() throws Exception {
        // A text file behind LogoURL makes decoding the image fail.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        // POINT holds only SENDER, so BCA and VALUE are absent. HotelName is the marker the wait
        // loop watches for.
        root.child("config").setValue(map("POINT", map("SENDER", "JALLARA"), "HotelName", "Atlanta",
                "LogoURL", text.toURI().toURL().toString()));
        idle();
        // An exception on a background thread does not fail a JUnit test on its own. The default
        // handler is therefore swapped to record the first throwable in a one-slot array that the
        // lambda can write to.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            // Snapshots the threads alive before the service starts, so that only threads it
            // spawns are joined below.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            Robolectric.buildService(Configuration.class).create().startCommand(0, 1);
            for (long end = System.currentTimeMillis() + 5000;
                 !prefs("Settings").contains("HotelName") && crash[0] == null && System.currentTimeMillis() < end; ) {
                idle();
                Thread.sleep(20);
            }
            // Joins each new thread with the default Thread-N name for up to 5 s, so a late
            // failure in the logo work is caught before the assertions run and before the old
            // handler is restored.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(5000);
            }
        } finally {
            // Restored in finally, so the original handler comes back even if waiting throws.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertNull(crash[0]);
        assertEquals("Atlanta", prefs("Settings").getString("HotelName", null));
        assertEquals("JALLARA", prefs("POINT").getString("SENDER", null));
        // BCA is missing rather than defaulted, so absent numbers are skipped, not stored as zero.
        assertFalse(prefs("POINT").contains("BCA"));
        assertFalse(prefs("LogoImage").contains("Logo"));
    }
}
