/*
 * Logs in as admin, opens the first AdminPage menu entry and checks MIS_SalesReport. It first
 * lists only today's sales; after a range is picked in the calendar, it lists every sale in that
 * range and totals Paid, Grand and Balance. DecimalPoint "3" makes every amount print with three
 * decimals.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** The sales register over a picked day range. */
public class MIS_SalesReportTest extends AppTest {

    /** First day of a three-day range that lies in this month's page of the picker. */
    static Calendar rangeStart() {
        // From the 3rd of the month onward the range starts two days back, otherwise it starts
        // today. For example, on the 10th the range is the 8th to the 10th, and on the 2nd it is
        // the 2nd to the 4th.
        return daysFromToday(Calendar.getInstance().get(Calendar.DATE) >= 3 ? -2 : 0);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void freshAdminSeesTodaysSalesThenAPickedRange() {
        saveClientID();
        seedCompany();
        company.child("Details/DecimalPoint").setValue("3");
        // the picked range holds today and two other days; the day before it stays out
        Calendar first = rangeStart(), last = (Calendar) first.clone();
        // last is two days after first, so the range spans three days and always contains today.
        last.add(Calendar.DATE, 2);
        Calendar today = Calendar.getInstance();
        // Today's sale has amounts unlike the others, so the first view can be told apart.
        company.child("SalesReport/" + dayKey(today) + "/S1").setValue(map("Date", "today", "PartyName", "Arun Stores",
                "GrandAmount", 100, "Paid", 60, "Balance", 40));
        // For i from -1 to 2, writes one 10.5 sale per day from the day before the range through
        // its last day, skipping today. For the 8th-10th range, that means the 7th, 8th and 9th,
        // so two of them fall inside the range.
        for (int i = -1; i <= 2; i++) {
            Calendar day = (Calendar) first.clone();
            day.add(Calendar.DATE, i);
            if (!dayKey(day).equals(dayKey(today))) {
                // The sale id is the day key, so each day gets its own row.
                company.child("SalesReport/" + dayKey(day) + "/S" + dayKey(day)).setValue(map("Date", dayKey(day),
                        "PartyName", "Bala Mart", "GrandAmount", 10.5, "Paid", 10.5, "Balance", 0));
            }
        }
        idle();
        LogInPage page = start(LogInPage.class, new Intent());
        ((EditText) page.findViewById(R.id.PhoneNumber)).setText(ADMIN);
        ((EditText) page.findViewById(R.id.Password)).setText("admin1");
        click(page.findViewById(R.id.LogInButton));
        AdminPage admin = next(page, AdminPage.class);
        clickRow(admin.findViewById(R.id.menugridview), 0);
        MIS_SalesReport report = next(admin, MIS_SalesReport.class);

        GridView grid = report.findViewById(R.id.gridView);
        // Before a range is picked, only today's single sale shows.
        assertEquals(1, grid.getAdapter().getCount());
        View row = row(grid, 0);
        assertEquals("S1", text(row, R.id.One));
        assertEquals("Arun Stores", text(row, R.id.Three));
        // 100 printed with DecimalPoint 3 gives 100.000.
        assertEquals("100.000", text(row, R.id.Four));
        assertEquals("60.000", text(row, R.id.Five));
        assertEquals("40.000", text(row, R.id.Six));
        assertEquals("Paid \t 60.000", report.PaidText.getText().toString());
        assertEquals("Grand \t 100.000", report.GrandText.getText().toString());
        assertEquals("Balance \t 40.000", report.BalanceText.getText().toString());

        click(report.findViewById(R.id.CalendarButtton));
        pickDays(first, last);
        // Three rows: today plus two in-range days. Paid is 60+10.5+10.5 = 81, Grand is
        // 100+10.5+10.5 = 121 and Balance is 40+0+0 = 40; the day-before sale would have pushed
        // Paid to 91.5.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Paid \t 81.000", report.PaidText.getText().toString());
        assertEquals("Grand \t 121.000", report.GrandText.getText().toString());
        assertEquals("Balance \t 40.000", report.BalanceText.getText().toString());
    }
}
