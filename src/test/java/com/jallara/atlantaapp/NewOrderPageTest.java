/*
 * Walks a salesman through NewOrderPage, opened either as a new order from the order list's dialog
 * or by tapping a listed order. It checks what the item editor shows, what it refuses, and what is
 * written under the order's node. Lines are added through a dialog, merged when the same item and
 * unit are saved again, edited by tap and deleted by long press, and the order's Amount and
 * TaxAmount follow every change. The delivery-date picker and the settlement dialog are covered
 * too, with settlement ending in an intent to PrintingPage.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

/** Order lines, delivery date and settlement in NewOrderPage. */
public class NewOrderPageTest extends AppTest {
    /**
     * Orders of van VAN1 in company C1; an order's fields sit under this prefix plus its id.
     */
    static final String ORDERS = "Companies/C1/Order/VAN1/";

    /** A new order for the customer, opened from the order list's NewOrderBtn dialog. */
    NewOrderPage newOrder(String customer) {
        saveClientID();
        seedCompany();
        OrderList orders = logInAsSalesman();
        click(orders.findViewById(R.id.NewOrderBtn));
        ((TextView) dialog().findViewById(R.id.CustomerName)).setText(customer);
        // Saving the customer dialog is what opens NewOrderPage, and the new order's id is then
        // page.OrderID.
        click(dialog().findViewById(R.id.Save));
        return next(orders, NewOrderPage.class);
    }

    /** A listed order, opened by tapping its row in the order list. */
    NewOrderPage listedOrder(int position) {
        saveClientID();
        seedCompany();
        OrderList orders = logInAsSalesman();
        // Position 0 is order 1700000000001 in the tests below.
        clickRow((GridView) orders.findViewById(R.id.gridView), position);
        return next(orders, NewOrderPage.class);
    }

    /**
     * Every lookup goes through the dialog currently showing, so these helpers work only while the
     * item editor or the settlement dialog is open.
     */
    static <T extends View> T in(int id) {
        return dialog().findViewById(id);
    }

    static String text(int id) {
        return ((TextView) in(id)).getText().toString();
    }

    static void type(int id, String value) {
        ((TextView) in(id)).setText(value);
        // Runs anything the text change posted before the next check.
        idle();
    }

    static CharSequence error(int id) {
        return ((TextView) in(id)).getError();
    }

    /** A number as the database gives it back (a whole Double comes back as a Long, as in Firebase). */
    double num(String path) {
        // Parses through String.valueOf, so a Long, a Double or a numeric string all compare as a
        // double. A missing path yields "null" and throws NumberFormatException.
        return num(read(path));
    }

    static double num(Object value) {
        return Double.valueOf(String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> node(String path) {
        return (Map<String, Object>) read(path);
    }

    /** The only line of an order whose lines are given. */
    static Map<String, Object> onlyLine(Map<String, Object> items) {
        // Fails unless exactly one line exists, so a merge that added a second line is caught.
        assertEquals(1, items.size());
        return (Map<String, Object>) items.values().iterator().next();
    }

    static double midnight(Calendar c) {
        // Milliseconds at local midnight of the calendar's date, which is the form DeliveryDate is
        // stored in.
        return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).getTimeInMillis();
    }

    static String shown(Calendar c) {
        // Formats in dd-MM-yyyy, the form DeliveryDateText shows.
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    static void longPress(GridView grid, int position) {
        // Calls the long-click listener directly with the row's view, passing the position as the
        // id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, row(grid, position), position, position);
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addingALineComputesTaxAndTotalAndTheSameItemMerges() {
        NewOrderPage page = newOrder("Bala Mart");
        String order = ORDERS + page.OrderID;
        click(page.findViewById(R.id.Additem));
        // Typing the suggestion text "Rice Stock 10" picks the item. The name field keeps only
        // "Rice", with rate 50.00, quantity 1 and tax 5.0 %.
        type(R.id.ItemName, "Rice Stock 10");
        assertEquals("Rice", text(R.id.ItemName));
        assertEquals("50.00", text(R.id.Rate));
        assertEquals("1", text(R.id.Qty));
        assertEquals("5.0 %", text(R.id.Tax));
        // Increment makes Qty 2.0. Total is 2 × 50 = 100 plus 5 % tax of 5.00, giving 105.00, and
        // the stock shown drops from 10 to 8.00.
        click(in(R.id.IncrementButton));
        assertEquals("2.0", text(R.id.Qty));
        assertEquals("105.00", text(R.id.Total));
        assertEquals("5.00", text(R.id.TaxAmount));
        assertEquals("8.00", text(R.id.ItemStock));
        click(in(R.id.Save));
        Map<String, Object> line = onlyLine(node(order + "/Items"));
        line.remove("UpdatedTime");
        // Rate, Qty, Total and TaxAmount are stored as text. UpdatedTime is removed first because
        // it changes on every run.
        assertEquals(map("ItemName", "Rice", "ItemID", "IT1", "Rate", "50.00", "Unit", "bag", "Qty", "2.0",
                "Total", "105.00", "TaxAmount", "5.00", "UpdatedBy", SALESMAN), line);
        assertEquals(105.0, num(order + "/Amount"), 1e-9);
        assertEquals(5.0, num(order + "/TaxAmount"), 1e-9);
        // The order's Qty counts lines, not units: one line of 2 bags gives 1.
        assertEquals(1, num(order + "/Qty"), 0);
        assertEquals("CU2", read(order + "/CustomerID"));
        assertEquals("105.00", ((TextView) page.findViewById(R.id.BillAmount)).getText().toString());

        // a fresh editor is open; the same item and unit again offers UPDATE and merges the quantities
        type(R.id.ItemName, "Rice Stock 10");
        type(R.id.Qty, "3");
        click(in(R.id.Save));
        assertEquals("UPDATE", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        line = onlyLine(node(order + "/Items"));
        assertEquals(5, num(line.get("Qty")), 0);
        assertEquals(262.5, num(line.get("Total")), 1e-9);
        assertEquals(12.5, num(line.get("TaxAmount")), 1e-9);
        assertEquals(262.5, num(order + "/Amount"), 1e-9);
        assertEquals(12.5, num(order + "/TaxAmount"), 1e-9);
    }

    @Test
    public void theEditorRefusesBadEntriesAndAnEmptyOrderCannotBeSettled() {
        NewOrderPage page = newOrder("Arun Stores");
        click(page.findViewById(R.id.generateInvoice));
        assertEquals("Please Select Items", toast());
        click(page.findViewById(R.id.Additem));
        // a new list rate while the editor is open is the one it offers
        company.child("Items/IT1/RateAndStock/bag/Rate").setValue(60);
        idle();
        // An empty name gives "Select Item", an unknown name gives "Enter a Valid Item", and a
        // known name typed without picking its suggestion gives "Select Item" again.
        click(in(R.id.Save));
        assertEquals("Select Item", String.valueOf(error(R.id.ItemName)));
        type(R.id.ItemName, "Wheat");
        click(in(R.id.Save));
        assertEquals("Enter a Valid Item", String.valueOf(error(R.id.ItemName)));
        // a known name typed without picking its suggestion
        type(R.id.ItemName, "Rice");
        click(in(R.id.Save));
        assertEquals("Select Item", String.valueOf(error(R.id.ItemName)));
        type(R.id.ItemName, "Rice Stock 10");
        assertEquals("60.00", text(R.id.Rate));
        // Empty and zero quantities get the same refusal.
        type(R.id.Qty, "");
        click(in(R.id.Save));
        assertEquals("Please enter Qty", String.valueOf(error(R.id.Qty)));
        type(R.id.Qty, "0");
        click(in(R.id.Save));
        assertEquals("Please enter Qty", String.valueOf(error(R.id.Qty)));
        // 11 exceeds the stock of 10 and is flagged as soon as it is typed, before any save.
        type(R.id.Qty, "11");
        assertEquals("NO STOCK", String.valueOf(error(R.id.Qty)));
        // None of the refused saves created the order.
        assertNull(read(ORDERS + page.OrderID));
    }

    @Test
    public void aLineSavedWhereTheDecimalSeparatorIsACommaIsStoredWithAPoint() {
        // The German default locale writes decimals with a comma. It is restored in finally so
        // later tests are unaffected.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            NewOrderPage page = newOrder("Bala Mart");
            click(page.findViewById(R.id.Additem));
            type(R.id.ItemName, "Rice Stock 10");
            assertEquals("50.00", text(R.id.Rate));
            click(in(R.id.Save));
            Map<String, Object> line = onlyLine(node(ORDERS + page.OrderID + "/Items"));
            // One bag at 50.00 with 5 % tax is stored as "52.50" and "2.50" with a point, and
            // Amount parses as 52.5.
            assertEquals("52.50", line.get("Total"));
            assertEquals("2.50", line.get("TaxAmount"));
            assertEquals(52.5, num(ORDERS + page.OrderID + "/Amount"), 1e-9);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aTappedLineIsEditedInPlaceAndALongPressDeletesIt() {
        NewOrderPage page = listedOrder(0);
        // The listed order's existing line totals 150.
        String order = ORDERS + "1700000000001";
        GridView grid = page.findViewById(R.id.gridView);
        click(page.findViewById(R.id.Additem));
        type(R.id.ItemName, "Rice Stock 10");
        ((Spinner) in(R.id.UnitSpinner)).setSelection(1);
        idle();
        type(R.id.Qty, "4");
        // a typed rate below the unit's list rate of 2.00
        type(R.id.Rate, "1.80");
        click(in(R.id.Save));
        click(in(R.id.CloseButton));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(157.56, num(order + "/Amount"), 1e-9);

        // Tapping the new line reopens it with the name locked and the kg unit, rate and quantity
        // as saved.
        clickRow(grid, 1);
        assertEquals("Rice", text(R.id.ItemName));
        assertFalse(in(R.id.ItemName).isEnabled());
        assertEquals("kg", ((Spinner) in(R.id.UnitSpinner)).getSelectedItem());
        assertEquals("1.80", text(R.id.Rate));
        assertEquals("4", text(R.id.Qty));
        assertEquals("40.00", text(R.id.ItemStock));
        // Qty 5 gives 5 × 1.80 × 1.05 = 9.45. Saving replaces the line instead of adding one, so
        // there are still two lines and Amount is 150 + 9.45 = 159.45.
        type(R.id.Qty, "5");
        assertEquals("9.45", text(R.id.Total));
        click(in(R.id.Save));
        click(in(R.id.CloseButton));
        assertEquals(2, node(order + "/Items").size());
        assertEquals("5", ((TextView) row(grid, 1).findViewById(R.id.Qty)).getText().toString());
        assertEquals("1.80", ((TextView) row(grid, 1).findViewById(R.id.Rate)).getText().toString());
        assertEquals(159.45, num(order + "/Amount"), 1e-9);

        // A confirmed delete brings Amount back to the remaining line's 150.
        longPress(grid, 1);
        assertEquals("Confirm deletion", text(android.R.id.message));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, node(order + "/Items").size());
        assertEquals(150, num(order + "/Amount"), 1e-9);
        // Deleting the last line removes the whole order node and leaves a record under
        // DeletedOrder with the same id.
        longPress(grid, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(read(order));
        assertEquals("Arun Stores", read("Companies/C1/DeletedOrder/1700000000001/CustomerName"));
    }

    @Test
    public void deliveryDayFromTodayIsWrittenAndAnEarlierDayBlocksSettlement() {
        NewOrderPage page = newOrder("Bala Mart");
        String order = ORDERS + page.OrderID;
        TextView deliveryDate = page.findViewById(R.id.DeliveryDateText);
        // Tomorrow is picked before any line exists. It is shown at once, but nothing is written
        // until the first line creates the order.
        Calendar tomorrow = daysFromToday(1);
        click(page.findViewById(R.id.CalendarButtton));
        pickDays(tomorrow);
        assertEquals(shown(tomorrow), deliveryDate.getText().toString());
        assertNull(read(order));
        // the first line carries the chosen day
        click(page.findViewById(R.id.Additem));
        type(R.id.ItemName, "Sugar Stock 20");
        click(in(R.id.Save));
        click(in(R.id.CloseButton));
        // DeliveryDate is stored as local midnight of the picked day.
        assertEquals(midnight(tomorrow), num(order + "/DeliveryDate"), 0);

        click(page.findViewById(R.id.CalendarButtton));
        // Yesterday is refused: the label resets to "Select Date" and the stored date is
        // unchanged. Settlement is then blocked with a toast and no dialog.
        pickDays(daysFromToday(-1));
        assertEquals("Select Date", deliveryDate.getText().toString());
        assertEquals(midnight(tomorrow), num(order + "/DeliveryDate"), 0);
        click(page.findViewById(R.id.generateInvoice));
        assertEquals("Please Select Delivery Date", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Calendar today = Calendar.getInstance();
        click(page.findViewById(R.id.CalendarButtton));
        // Today is accepted and overwrites the stored date, and settlement then opens.
        pickDays(today);
        assertEquals(shown(today), deliveryDate.getText().toString());
        assertEquals(midnight(today), num(order + "/DeliveryDate"), 0);
        click(page.findViewById(R.id.generateInvoice));
        assertTrue(dialog().isShowing());
        assertEquals("40.00", text(R.id.BillAmount));
    }

    @Test
    public void settlementBalancesBillAgainstPaymentsAndRoundOffThenOpensPrinting() {
        NewOrderPage page = listedOrder(0);
        String order = ORDERS + "1700000000001";
        // Settles the 150.00 order, and the voucher number shown is the order id.
        click(page.findViewById(R.id.generateInvoice));
        assertEquals("150.00", text(R.id.BillAmount));
        assertEquals("150.00", text(R.id.BalanceAmount));
        assertEquals("1700000000001", text(R.id.VoucherNO));
        // Balance is bill minus cash, card and round off: 150-100 = 50, then -45 = 5, and a round
        // off of 0.5 gives 4.50. The button toggles RoundOffType, with PLUS adding it (5.50) and
        // MINUS subtracting it (4.50).
        type(R.id.CashReceived, "100");
        assertEquals("50.00", text(R.id.BalanceAmount));
        type(R.id.CardRecived, "45");
        assertEquals("5.00", text(R.id.BalanceAmount));
        type(R.id.RoundOff, "0.5");
        assertEquals("4.50", text(R.id.BalanceAmount));
        click(in(R.id.RoundOffButton));
        assertEquals("PLUS", page.RoundOffType);
        assertEquals("5.50", text(R.id.BalanceAmount));
        click(in(R.id.RoundOffButton));
        assertEquals("MINUS", page.RoundOffType);
        assertEquals("4.50", text(R.id.BalanceAmount));
        click(in(R.id.Save));
        assertEquals("CONFIRM", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // TotalReceived is 100+45 = 145, RoundOff is stored signed as -0.5 for MINUS, and Balance
        // is 4.5. VoucherDate must lie within a minute of now.
        assertEquals(150, num(order + "/BillAmount"), 1e-9);
        assertEquals(100, num(order + "/CashReceived"), 1e-9);
        assertEquals(45, num(order + "/CardReceived"), 1e-9);
        assertEquals(145, num(order + "/TotalReceived"), 1e-9);
        assertEquals(-0.5, num(order + "/RoundOff"), 1e-9);
        assertEquals(4.5, num(order + "/Balance"), 1e-9);
        assertTrue(Math.abs(num(order + "/VoucherDate") - new Date().getTime()) < 60000);
        // PrintingPage is started with the order id, van, node name and user, and NewOrderPage
        // finishes.
        Intent printing = shadowOf(page).getNextStartedActivity();
        assertEquals(PrintingPage.class.getName(), printing.getComponent().getClassName());
        assertEquals("Sale", printing.getStringExtra("From"));
        assertEquals("1700000000001", printing.getStringExtra("OrderID"));
        assertEquals("VAN1", printing.getStringExtra("VehicleNO"));
        assertEquals("Order", printing.getStringExtra("Node"));
        assertEquals(SALESMAN, printing.getStringExtra("Uid"));
        assertTrue(page.isFinishing());
    }
}
