/*
 * Base for the Robolectric tests. Before each test it empties the Firebase tree and the database's
 * listener list; seedCompany then writes company C1. Each helper that acts on the UI idles the
 * main looper afterwards, so queued database callbacks and posted UI work have run before the test
 * checks anything. The helpers start screens, follow the intents those screens fire, click views,
 * dialog buttons and grid rows, answer the API ID prompt, log in, and pick days in the applandeo
 * calendar picker.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.applandeo.materialcalendarview.CalendarView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Shared test helpers: a company seeded into the database stand-in and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Phone-number Uids of the two seeded users; their passwords are pass1 and admin1.
     */
    static final String SALESMAN = "+911111111111", ADMIN = "+912222222222";
    final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
    /**
     * Every test uses key C1, the same ID that saveClientID stores.
     */
    final DatabaseReference company = root.child("Companies/C1");

    @Before
    public void emptyDatabase() throws Exception {
        // Reaches the instance's private listeners list by reflection and clears it before the
        // root is wiped, so a test starts with no listeners left over from an earlier one.
        Field listeners = FirebaseDatabase.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(FirebaseDatabase.getInstance())).clear();
        root.setValue(null);
        idle();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        // Reads the arguments in key, value pairs and sorts the keys. An odd count throws at i +
        // 1, and a key that is not a String throws ClassCastException.
        Map<String, Object> m = new TreeMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** Day key as the app writes it: y-M-d without zero padding. */
    static String dayKey(Calendar c) {
        // The month gets 1 added because Calendar.MONTH starts at 0. March 5 gives "3-5" after the
        // year, with no leading zeros.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
    }

    static Calendar daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    /** Company C1: details, a salesman with VAN1 and an admin, two customers, two items, two orders. */
    void seedCompany() {
        // setValue replaces the whole C1 subtree. SubEndDate is 30 days after today in yyyyMMdd
        // form.
        company.setValue(map(
                "Details", map("DecimalPoint", "2", "CurrencyIcon", "U+20B9", "CompanyName", "Jallara Traders",
                        "Address", "1 Main Road", "PhoneNumber", "0400000000",
                        "SubEndDate", new SimpleDateFormat("yyyyMMdd").format(daysFromToday(30).getTime())),
                "USERS", map(
                        SALESMAN, map("Password", "pass1", "NAME", "Ravi", "VehicleNO", "VAN1", "Type", "SalesMan",
                                "RatePrivilege", "Enable", "StockVisibiltyPrivilege", "Enable",
                                "GenerateInvoicePrivilege", "Enable", "SalesReportPrivilege", "Enable",
                                "ReceiptCalendarPrivilege", "Enable", "ReceiptPortalPrivilege", "Enable",
                                "AdminPrivilege", "Disable"),
                        ADMIN, map("Password", "admin1", "NAME", "Asha", "Type", "Admin", "AdminPrivilege", "Enable")),
                "Customers", map(
                        "CU1", map("Name", "Arun Stores", "CustomerID", "CU1", "Balance", 250),
                        "CU2", map("Name", "Bala Mart", "CustomerID", "CU2", "Balance", 0)),
                "Items", map(
                        "IT1", map("ItemName", "Rice", "TotalStock", 100, "Tax", 5, "RateAndStock", map(
                                "bag", map("Rate", 50, "Stock", map("VAN1", 10)),
                                "kg", map("Rate", 2, "Stock", map("VAN1", 40)))),
                        "IT2", map("ItemName", "Sugar", "TotalStock", 50, "Tax", 0, "RateAndStock", map(
                                "kg", map("Rate", 40, "Stock", map("VAN1", 20))))),
                "Order", map("VAN1", map(
                        "1700000000001", order("Arun Stores", "CU1", "Rice", "IT1", "bag", 3, 50),
                        "1700000000002", order("Bala Mart", "CU2", "Sugar", "IT2", "kg", 2, 40)))));
        idle();
    }

    static Map<String, Object> order(String customer, String customerID, String item, String itemID, String unit, int qty, int rate) {
        // Both dates are this moment in milliseconds. Amount is qty × rate: 3 bags at 50 give 150.
        // The top-level Qty is 1, while the item keeps its own Qty and Total as text.
        long now = new Date().getTime();
        return map("CustomerName", customer, "CustomerID", customerID, "Amount", qty * rate, "Qty", 1, "TaxAmount", 0,
                "OrderingDate", now, "DeliveryDate", now,
                "Items", map("1700000000100", map("ItemName", item, "ItemID", itemID, "Rate", String.valueOf(rate),
                        "Unit", unit, "Qty", String.valueOf(qty), "Total", String.valueOf(qty * rate), "TaxAmount", "0")));
    }

    void saveClientID() {
        // commit writes synchronously, so the ID is in place before any screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ClientApiID", Context.MODE_PRIVATE)
                .edit().putString("ClientID", "C1").commit();
    }

    void clearClientID() {
        // Removing every key makes each screen show its API ID prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("ClientApiID", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    static void idle() {
        // Runs every task queued on the paused main looper; read and each UI helper depend on this
        // to get their callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value at a path, read through the app's own database API. */
    Object read(String path) {
        // The callback writes into an array because the anonymous listener can only capture final
        // locals. The result stays null if no callback ran.
        final Object[] value = {null};
        root.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible; the idle
        // that follows lets its first database reads arrive.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that the given one started last, with the extras it was given. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so a second call sees the one started after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen starts with the same intent, so its extras carry over.
        return start(screen, intent);
    }

    static AlertDialog dialog() {
        // The cast fails if the latest dialog is not an androidx AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return (AlertDialog) dialog;
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void clickDialog(int whichButton) {
        click(dialog().getButton(whichButton));
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first and returns the first view of the type, or null if there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types an API ID into the screen's prompt and presses SAVE. */
    static void enterApiId(String id) {
        // The prompt's only EditText sits inside its TextInputLayout.
        find(dialog().getWindow().getDecorView(), EditText.class).setText(id);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** Answers the screen's API ID prompt with an unknown ID, then with C1: each answer starts the screen anew and closes the old one. */
    static <T extends Activity> T throughTheApiIdPrompt(T screen, Class<T> type) {
        // C9 is not a key under Companies, so SAVE shows the error dialog instead of saving.
        enterApiId("C9");
        assertEquals("Enter a valid ID number", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        screen = next(screen, type);
        enterApiId("C1");
        assertTrue(screen.isFinishing());
        return next(screen, type);
    }

    /** The row view at a position of a grid or list, laid out as the screen shows it. */
    static View row(AdapterView<?> grid, int position) {
        // A grid creates no row views until it is measured and laid out; 1080 × 1920 fixes how
        // many rows are visible.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Children are indexed from the first visible position, so a row off the screen comes back
        // as null.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static void clickRow(AdapterView<?> grid, int position) {
        // The position is also passed as the item id.
        grid.performItemClick(row(grid, position), position, position);
        idle();
    }
    /** Logs in through the launcher's form. */
    static LogInPage logIn(String uid, String password) {
        LogInPage page = start(LogInPage.class, new Intent());
        ((EditText) page.findViewById(R.id.PhoneNumber)).setText(uid);
        ((EditText) page.findViewById(R.id.Password)).setText(password);
        click(page.findViewById(R.id.LogInButton));
        return page;
    }

    static OrderList logInAsSalesman() {
        return next(logIn(SALESMAN, "pass1"), OrderList.class);
    }

    static int month(Calendar c) {
        // Turns a date into one count of months, so year boundaries compare correctly: December of
        // one year is one below January of the next.
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    static Calendar calendarOf(Object date) {
        Calendar c = Calendar.getInstance();
        // The item must be a Date, or the cast throws.
        c.setTime((Date) date);
        return c;
    }

    /** In the open date picker: turns to each day's month and taps the day, then presses OK. */
    static void pickDays(Calendar... days) {
        Dialog picker = ShadowDialog.getLatestDialog();
        CalendarView calendar = (CalendarView) ((ViewGroup) picker.findViewById(
                com.applandeo.materialcalendarview.R.id.calendarContainer)).getChildAt(0);
        for (Calendar day : days) {
            int month = month(day);
            // Steps back or forward one page at a time until the shown month is the day's month.
            while (month(calendar.getCurrentPageDate()) != month) {
                click(picker.findViewById(month(calendar.getCurrentPageDate()) > month
                        ? com.applandeo.materialcalendarview.R.id.previousButton : com.applandeo.materialcalendarview.R.id.forwardButton));
            }
            ViewGroup pages = calendar.findViewById(com.applandeo.materialcalendarview.R.id.calendarViewPager);
            boolean tapped = false;
            for (int p = 0; p < pages.getChildCount() && !tapped; p++) {
                AdapterView<?> grid = (AdapterView<?>) pages.getChildAt(p);
                // The pager holds pages for nearby months as well. Item 15 lies mid-grid, so it is
                // in the page's own month and not in the spill-over days at either edge.
                if (month(calendarOf(grid.getItemAtPosition(15))) != month) {
                    continue;
                }
                for (int i = 0; i < grid.getCount() && !tapped; i++) {
                    // Days are matched by their y-M-d key, so the time of day does not matter.
                    if (dayKey(calendarOf(grid.getItemAtPosition(i))).equals(dayKey(day))) {
                        clickRow(grid, i);
                        tapped = true;
                    }
                }
            }
            assertTrue("day not in the picker", tapped);
        }
        // OK confirms every day tapped above as the selection.
        click(picker.findViewById(com.applandeo.materialcalendarview.R.id.positiveButton));
    }
}
