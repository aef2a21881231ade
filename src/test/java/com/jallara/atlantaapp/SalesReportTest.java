/*
 * Builds bills under Bills/VAN1, keyed by day, and checks SalesReport's grid and totals for today
 * and for a picked two-day range. It also checks how tapping a row opens a bill or only reports a
 * receipt, and that later data changes neither open pages nor alter a picked range until it is
 * picked again. The last test starts the report with no saved ID and checks it keeps its vehicle
 * after the prompt.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** The vehicle's sales report from OrderList's drawer. */
public class SalesReportTest extends AppTest {

    /**
     * Makes a bill dated now with the given amount, cash and balance and no card. With items it
     * carries one line of 3 bags of rice at 50; without items it is treated as a receipt.
     */
    static Map<String, Object> bill(String id, String customer, int amount, int cash, int balance, boolean items) {
        Map<String, Object> bill = map("OrderID", id, "CustomerName", customer, "VoucherDate", new Date().getTime(),
                "BillAmount", amount, "CashReceived", cash, "CardReceived", 0, "Balance", balance);
        if (items) {
            bill.put("Items", map("1700000000100", map("ItemName", "Rice", "ItemID", "IT1", "Rate", "50",
                    "Unit", "bag", "Qty", "3", "Total", "150", "TaxAmount", "0")));
        }
        return bill;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void reportsTheBillsOfAPickedRangeAndOpensThem() {
        saveClientID();
        seedCompany();
        Calendar today = daysFromToday(0);
        // the other day of the range, in the same month as today
        boolean lastDay = today.get(Calendar.DATE) == today.getActualMaximum(Calendar.DATE);
        Calendar other = daysFromToday(lastDay ? -1 : 1);
        company.child("Bills/VAN1/" + dayKey(today)).setValue(map(
                "1700000000005", bill("1700000000005", "Arun Stores", 150, 100, 50, true),
                "1700000000006", bill("1700000000006", "Bala Mart", 0, 30, 0, false)));
        company.child("Bills/VAN1/" + dayKey(other) + "/1700000000007").setValue(bill("1700000000007", "Bala Mart", 80, 80, 0, true));
        OrderList orders = logInAsSalesman();
        click(orders.findViewById(R.id.SaleLayout));
        SalesReport report = next(orders, SalesReport.class);
        GridView grid = report.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Before a range is picked only today shows: grand 150 + 0 = 150, paid 100 + 30 = 130,
        // balance 50 + 0 = 50.
        assertEquals("TOTAL GRAND : 150.00", report.TotalGrandText.getText().toString());
        assertEquals("TOTAL PAID : 130.00", report.TotalPaidText.getText().toString());
        assertEquals("TOTAL BALANCE : 50.00", report.TotalBalnceText.getText().toString());

        click(report.findViewById(R.id.CalendarButtton));
        pickDays(lastDay ? other : today, lastDay ? today : other);
        assertEquals(3, grid.getAdapter().getCount());
        // Adding the other day's bill of 80, paid in full, raises grand to 230 and paid to 210,
        // while balance stays 50.
        assertEquals("TOTAL GRAND : 230.00", report.TotalGrandText.getText().toString());
        assertEquals("TOTAL PAID : 210.00", report.TotalPaidText.getText().toString());
        assertEquals("TOTAL BALANCE : 50.00", report.TotalBalnceText.getText().toString());

        // Row order is not fixed, so the bill and receipt rows are found by voucher number.
        int billRow = -1, receiptRow = -1;
        for (int i = 0; i < 3; i++) {
            String voucher = text(row(grid, i), R.id.VoucherNumber);
            if (voucher.equals("1700000000005")) {
                billRow = i;
            } else if (voucher.equals("1700000000006")) {
                receiptRow = i;
            }
        }
        // The row with no items and no amount opens nothing and shows a toast.
        clickRow(grid, receiptRow);
        assertEquals("It is Receipt Invoice", ShadowToast.getTextOfLatestToast());
        clickRow(grid, billRow);
        Intent opened = shadowOf(report).peekNextStartedActivity();
        assertNotNull(opened);
        assertEquals("SalesReport", opened.getStringExtra("From"));
        assertEquals(dayKey(today), opened.getStringExtra("Node"));
        assertEquals("1700000000005", opened.getStringExtra("OrderID"));
        // CU1 is passed though the bill map carries no CustomerID, and Node is the day key the
        // bill lives under.
        assertEquals("CU1", opened.getStringExtra("CustomerID"));
        NewOrderPage page = next(report, NewOrderPage.class);
        // Opened from the report, the order page hides Additem and shows the bill's single item
        // line.
        assertEquals(View.GONE, page.findViewById(R.id.Additem).getVisibility());
        assertEquals(1, ((GridView) page.findViewById(R.id.gridView)).getAdapter().getCount());

        // later changes open no page again, and the picked range shows each bill once until picked again
        company.child("Customers/CU1/Balance").setValue(300);
        company.child("Bills/VAN1/" + dayKey(today) + "/1700000000008").setValue(bill("1700000000008", "Arun Stores", 20, 20, 0, true));
        idle();
        assertNull(shadowOf(report).getNextStartedActivity());
        // A bill added today after the pick leaves three rows and 230 until the range is picked
        // again; the new pick adds it, giving 230 + 20 = 250.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("TOTAL GRAND : 230.00", report.TotalGrandText.getText().toString());
        click(report.findViewById(R.id.CalendarButtton));
        pickDays(lastDay ? other : today, lastDay ? today : other);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("TOTAL GRAND : 250.00", report.TotalGrandText.getText().toString());
    }

    @Test
    public void asksForTheApiIdAndKeepsTheVehicle() {
        seedCompany();
        company.child("Bills/VAN1/" + dayKey(daysFromToday(0)) + "/1700000000005").setValue(bill("1700000000005", "Arun Stores", 150, 100, 50, true));
        // No ID is saved, so the report starts behind the prompt; once past it, it still reports
        // VAN1's bill for today.
        SalesReport report = throughTheApiIdPrompt(start(SalesReport.class, new Intent().putExtra("Uid", SALESMAN).putExtra("VehicleNO", "VAN1")), SalesReport.class);
        assertEquals(1, ((GridView) report.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("TOTAL GRAND : 150.00", report.TotalGrandText.getText().toString());
    }
}
