/*
 * Tests the ledger (AccountsReport) and one account's statement (SingleAccounts) against a seeded
 * Accounts tree. In that tree, the debtor Arun Stores has dated closing balances placed around the
 * range start that MIS_SalesReportTest supplies. The ledger tests check the group spinner, the
 * group filter, search, totals and the extras passed to the statement. The statement test picks
 * three date ranges to check how the opening balance, the rows and the closing balance are
 * derived. Two more tests check the default decimals and the API ID prompt.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Calendar;

/** The ledger and one account's statement. */
public class AccountsTest extends AppTest {

    /**
     * Lays out the grid through row, then reads a view's text in that row with the helper
     * MIS_SalesReportTest provides.
     */
    static String text(GridView grid, int position, int id) {
        return MIS_SalesReportTest.text(row(grid, position), id);
    }

    static Calendar shifted(Calendar c, int days) {
        // The clone keeps the caller's calendar unchanged. Adding to DATE rolls over months and
        // years, so the last day of a month plus 1 is the first day of the next.
        Calendar shifted = (Calendar) c.clone();
        shifted.add(Calendar.DATE, days);
        return shifted;
    }

    /**
     * day(-3) is the key for three days before the range start, in dayKey's unpadded y-M-d form.
     */
    static String day(int fromRangeStart) {
        return dayKey(shifted(MIS_SalesReportTest.rangeStart(), fromRangeStart));
    }

    /**
     * The Date text is "d" plus the voucher, such as "dV1". Balance is debit minus credit, so a
     * receipt of 0 and 30 stores -30.0.
     */
    static Object entry(String voucher, String particulars, double debit, double credit) {
        return map("Date", "d" + voucher, "Voucher", voucher, "Particulars", particulars, "Debit", debit, "Credit", credit,
                "Balance", debit - credit);
    }

    /**
     * Days -5, -3, 0, 1 and 2 give Arun Stores closings of 999, 100, 150, 120 and 500. Day -5 has
     * no entries, and each other day has one. The statement test picks ranges over these days.
     */
    void seedAccounts() {
        company.child("Accounts").setValue(map(
                "Cash", map("TotalBalance", 75, "Data", map("Cash Box", map("TotalBalance", 75))),
                "Sundry Debtors", map("TotalBalance", 400, "Data", map(
                        "Arun Stores", map("TotalBalance", 150, "Data", map(
                                day(-5), map("ClosingBalance", 999),
                                day(-3), map("ClosingBalance", 100, "Data", map("E0", entry("V0", "Old sale", 100, 0))),
                                day(0), map("ClosingBalance", 150, "Data", map("E1", entry("V1", "Sale", 50, 0))),
                                day(1), map("ClosingBalance", 120, "Data", map("E2", entry("R1", "Receipt", 0, 30))),
                                day(2), map("ClosingBalance", 500, "Data", map("E3", entry("V3", "Later sale", 380, 0))))),
                        "Bala Mart", map("TotalBalance", 250)))));
        idle();
    }

    @Test
    public void ledgerListsAccountsByGroupAndOpensOne() {
        saveClientID();
        seedCompany();
        seedAccounts();
        AdminPage admin = start(AdminPage.class, new Intent().putExtra("Uid", ADMIN).putExtra("NAME", "Asha").putExtra("From", "Admin"));
        // Menu item 2 is the Ledger entry, as AdminPageTest lists it.
        clickRow(admin.findViewById(R.id.menugridview), 2);
        AccountsReport ledger = next(admin, AccountsReport.class);
        Spinner groups = ledger.findViewById(R.id.SelectOutlet);
        // "All" comes first, then the group keys in sorted order, so Cash is at 1 and Sundry
        // Debtors at 2.
        assertEquals("All", groups.getItemAtPosition(0));
        assertEquals("Sundry Debtors", groups.getItemAtPosition(2));
        GridView grid = ledger.findViewById(R.id.gridView);
        // One row per account: Cash Box, Arun Stores and Bala Mart.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Cash Box", text(grid, 0, R.id.First));
        assertEquals("75.00", text(grid, 0, R.id.Second));
        assertEquals("Cash", text(grid, 0, R.id.Group));
        assertEquals("Bala Mart", text(grid, 2, R.id.First));
        assertEquals("Sundry Debtors", text(grid, 2, R.id.Group));
        // 475.00 is 75 + 150 + 250, the sum of the three account balances.
        assertEquals("475.00", ledger.TotalBalance.getText().toString());

        groups.setSelection(2);
        idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Arun Stores", text(grid, 0, R.id.First));
        // Within Sundry Debtors: 150 + 250 = 400.00.
        assertEquals("400.00", ledger.TotalBalance.getText().toString());
        ((SearchView) ledger.findViewById(R.id.Search)).setQuery("bala", false);
        idle();
        // "bala" in lower case still finds Bala Mart, and only it.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("250.00", text(grid, 0, R.id.Second));
        ((SearchView) ledger.findViewById(R.id.Search)).setQuery("", false);
        // Clearing the search brings back both debtors, so row 0 is Arun Stores for the click
        // below.
        idle();

        clickRow(grid, 0);
        Intent opened = shadowOf(ledger).peekNextStartedActivity();
        assertEquals("Arun Stores", opened.getStringExtra("Name"));
        assertEquals("150.00", opened.getStringExtra("Balance"));
        assertEquals("Sundry Debtors", opened.getStringExtra("Group"));
        // The statement starts with the Name, Balance and Group extras checked just above.
        SingleAccounts account = next(ledger, SingleAccounts.class);
        assertEquals("Arun Stores", account.SubGroupText.getText().toString());
        assertEquals("Curent Balance \t 150.00", account.CurrentBalnce.getText().toString());
        assertEquals("Sundry Debtors", account.GrandText.getText().toString());
    }

    @Test
    public void statementOpensFromTheLastEarlierClosingAndRunsThroughTheRange() {
        saveClientID();
        seedCompany();
        seedAccounts();
        // as AccountsReport opens it, on a fresh install with no DecimalPoint cached yet
        SingleAccounts account = start(SingleAccounts.class, new Intent().putExtra("Name", "Arun Stores")
                .putExtra("Balance", "150.00").putExtra("Group", "Sundry Debtors"));
        click(account.findViewById(R.id.CalendarButtton));
        Calendar first = MIS_SalesReportTest.rangeStart();
        // The range covers days 0 and 1 from the range start, which hold entries E1 and E2.
        pickDays(first, shifted(first, 1));

        // The opening is the latest closing before the range: day -3's 100. Day -5's 999 is
        // earlier, so it is passed over.
        assertEquals("Opening \t 100.00", account.OpeningBalanceText.getText().toString());
        GridView grid = account.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        View sale = row(grid, 0), receipt = row(grid, 1);
        assertEquals("V1", MIS_SalesReportTest.text(sale, R.id.Two));
        assertEquals("Sale", MIS_SalesReportTest.text(sale, R.id.Three));
        assertEquals("50.00", MIS_SalesReportTest.text(sale, R.id.Four));
        // The balance runs from the opening: 100 + 50 = 150, then 150 - 30 = 120 on the receipt
        // row.
        assertEquals("150.00", MIS_SalesReportTest.text(sale, R.id.Six));
        assertEquals("30.00", MIS_SalesReportTest.text(receipt, R.id.Five));
        assertEquals("120.00", MIS_SalesReportTest.text(receipt, R.id.Six));
        assertEquals("Debit \t 50.00", account.DebitText.getText().toString());
        assertEquals("Credit \t 30.00", account.CreditText.getText().toString());
        // The closing is the last closing inside the range, day 1's 120.
        assertEquals("Closing \t120.00", account.EndBalanceText.getText().toString());

        // no closing within the range: closing stays at the opening
        click(account.findViewById(R.id.CalendarButtton));
        // Days 3 and 4 have no data, so the latest earlier closing is day 2's 500 and no rows
        // show.
        pickDays(shifted(first, 3), shifted(first, 4));
        assertEquals("Opening \t 500.00", account.OpeningBalanceText.getText().toString());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals("Closing \t500.00", account.EndBalanceText.getText().toString());

        // no closing before the range: the account's first days open at 0
        click(account.findViewById(R.id.CalendarButtton));
        // Nothing lies before day -5, so the opening is 0. Only day -3 has an entry, and the
        // closing is day -3's 100, not day -5's 999.
        pickDays(shifted(first, -5), shifted(first, -3));
        assertEquals("Opening \t 0.00", account.OpeningBalanceText.getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("100.00", MIS_SalesReportTest.text(row(grid, 0), R.id.Six));
        assertEquals("Debit \t 100.00", account.DebitText.getText().toString());
        assertEquals("Credit \t 0.00", account.CreditText.getText().toString());
        assertEquals("Closing \t100.00", account.EndBalanceText.getText().toString());
    }

    @Test
    public void ledgerUsesTheDefaultDecimalsWhenTheCompanyHasNone() {
        saveClientID();
        seedCompany();
        seedAccounts();
        // Removing DecimalPoint leaves the ledger to use its own default, which still gives two
        // places.
        company.child("Details/DecimalPoint").removeValue();
        AccountsReport ledger = start(AccountsReport.class, new Intent());
        assertEquals("75.00", text(ledger.findViewById(R.id.gridView), 0, R.id.Second));
        assertEquals("475.00", ledger.TotalBalance.getText().toString());
    }

    /**
     * No ClientID is saved, so the statement first asks for one; the account extras must survive
     * both restarts.
     */
    @Test
    public void statementAsksForTheApiIdAndKeepsTheAccount() {
        seedCompany();
        SingleAccounts account = throughTheApiIdPrompt(start(SingleAccounts.class, new Intent().putExtra("Name", "Arun Stores")
                .putExtra("Balance", "150.00").putExtra("Group", "Sundry Debtors")), SingleAccounts.class);
        assertEquals("Arun Stores", account.SubGroupText.getText().toString());
        assertEquals("Curent Balance \t 150.00", account.CurrentBalnce.getText().toString());
    }
}
