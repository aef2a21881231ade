/*
 * Drives OrderList and the screens it opens, against company data that seedCompany writes under
 * Companies/C1 and that read() reads back. Each test either saves the client ID first or leaves it
 * out to reach the API ID prompt, then logs in or starts a screen with explicit extras. It then
 * acts on views and dialogs and checks view text, the intents started, preferences, database
 * tables or stored paths. Writes to company while a screen is open reach that screen as live
 * changes, so several tests write mid-test and call idle() before checking.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Map;

/** The API ID prompt, the order list, new orders and logout as OrderList runs them. */
public class OrderListTest extends AppTest {

    /**
     * Reads the text of the TextView with the given id inside the grid's row at position; the cast
     * fails if that id is not a TextView in the row layout.
     */
    static String text(GridView grid, int position, int id) {
        return ((TextView) row(grid, position).findViewById(id)).getText().toString();
    }

    /**
     * Reads the body text an AlertDialog shows in the platform's android.R.id.message view, where
     * a dialog given a plain message puts it.
     */
    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listsTheOrdersWithAmountsAndSearchNarrowsThem() {
        // With the client ID saved, OrderList skips the API ID prompt and lists the two seeded
        // orders: Arun Stores first, then Bala Mart.
        saveClientID();
        seedCompany();
        OrderList orders = logInAsSalesman();
        GridView grid = orders.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Arun Stores", text(grid, 0, R.id.Name));
        // Amounts are shown with two decimals, so the stored 150 reads 150.00.
        assertEquals("150.00", text(grid, 0, R.id.Amount));
        assertEquals("Bala Mart", text(grid, 1, R.id.Name));
        assertEquals("80.00", text(grid, 1, R.id.Amount));
        // The search view is opened by its button first; the lower-case query "bala" still keeps
        // "Bala Mart", so matching does not depend on case for this name.
        click(orders.findViewById(R.id.searchbtn));
        orders.search.setQuery("bala", false);
        // idle() runs the pending filter work before the count is read.
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Bala Mart", text(grid, 0, R.id.Name));
    }

    @Test
    public void subscriptionEndingWarnsAndEndedBlocks() {
        saveClientID();
        seedCompany();
        // SubEndDate is stored as a yyyyMMdd day; tomorrow's date gives a warning counting 1 day
        // left.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        company.child("Details/SubEndDate").setValue(day.format(daysFromToday(1).getTime()));
        logInAsSalesman();
        AlertDialog warning = dialog();
        assertEquals("Your subscription period will end in 1 Day", ((TextView) warning.findViewById(R.id.text)).getText().toString());
        // This warning can be closed with its visible OK button, unlike the ended dialog below.
        assertEquals(View.VISIBLE, warning.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("OK", warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // the end date passes while the list is open: a dialog with no way out
        company.child("Details/SubEndDate").setValue(day.format(daysFromToday(-1).getTime()));
        idle();
        AlertDialog ended = dialog();
        assertEquals("Your subscription period has ended", ((TextView) ended.findViewById(R.id.text)).getText().toString());
        // All three dialog buttons are hidden and the dialog can't be cancelled, so there is no
        // way back to the list.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            assertEquals(View.GONE, ended.getButton(button).getVisibility());
        }
        assertFalse(shadowOf(ended).isCancelable());
    }

    @Test
    public void asksForTheApiIdAndTakesOnlyACompanyKey() {
        seedCompany();
        // The extras carry what a login passes: user id, name, vehicle and one value per
        // privilege. No client ID is saved, so OrderList opens on the API ID prompt.
        Intent extras = new Intent().putExtra("Uid", SALESMAN).putExtra("NAME", "Ravi").putExtra("VehicleNO", "VAN1");
        for (String privilege : new String[]{"RatePrivilege", "StockVisibiltyPrivilege", "GenerateInvoicePrivilege",
                "SalesReportPrivilege", "ReceiptCalendarPrivilege", "ReceiptPortalPrivilege"}) {
            extras.putExtra(privilege, "Enable");
        }
        // Every privilege but AdminPrivilege is enabled.
        OrderList orders = start(OrderList.class, extras.putExtra("AdminPrivilege", "Disable"));
        TextInputLayout field = find(dialog().getWindow().getDecorView(), TextInputLayout.class);
        // "C9" is not a company under Companies, so saving it shows an error dialog instead of
        // storing it.
        field.getEditText().setText("C9");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a valid ID number", message(dialog()));
        // Dismissing the error finishes this OrderList, and a fresh OrderList is started that asks
        // again.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(orders.isFinishing());
        orders = next(orders, OrderList.class);
        // Surrounding spaces are trimmed before the check and before saving, so " C1 " is stored
        // as "C1" under ClientID in the ClientApiID preferences.
        find(dialog().getWindow().getDecorView(), TextInputLayout.class).getEditText().setText(" C1 ");
        assertEquals("SAVE", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("C1", RuntimeEnvironment.getApplication().getSharedPreferences("ClientApiID", Context.MODE_PRIVATE).getString("ClientID", null));
        // After saving, OrderList starts again and, now holding an ID, lists the two seeded
        // orders.
        orders = next(orders, OrderList.class);
        assertEquals(2, ((GridView) orders.findViewById(R.id.gridView)).getAdapter().getCount());
        // The salesman's name from the NAME extra is shown after a tab character.
        assertEquals("\tRavi", orders.NameText.getText().toString());
    }

    @Test
    public void screensOpenedBeforeTheApiIdIsSavedStartAgainWithTheirExtras() {
        seedCompany();
        // The extras match what OrderList passes when it opens an order. NewOrderPage is started
        // with no saved ID.
        Intent order = new Intent().putExtra("Uid", SALESMAN).putExtra("VehicleNO", "VAN1").putExtra("OrderID", "1700000000001")
                .putExtra("CustomerID", "CU1").putExtra("CustomerName", "Arun Stores").putExtra("From", "OrderList")
                .putExtra("RatePrivilege", "Enable").putExtra("StockVisibiltyPrivilege", "Enable").putExtra("GenerateInvoicePrivilege", "Enable");
        // throughTheApiIdPrompt enters the ID and returns the restarted screen; the 150.00 bill
        // total shows the restart kept OrderID and CustomerID.
        NewOrderPage page = throughTheApiIdPrompt(start(NewOrderPage.class, order), NewOrderPage.class);
        assertEquals("150.00", page.BillAmountText.getText().toString());

        // Clearing the saved ID before each screen makes that screen show the prompt again, so
        // each one is checked on its own.
        clearClientID();
        PrintingPage printing = throughTheApiIdPrompt(start(PrintingPage.class, new Intent().putExtra("Uid", SALESMAN).putExtra("VehicleNO", "VAN1")
                .putExtra("From", "Order").putExtra("OrderID", "1700000000001").putExtra("Node", "Order")), PrintingPage.class);
        // One child in BaseLayout means the receipt preview was built for the order named in the
        // extras.
        assertEquals(1, printing.BaseLayout.getChildCount());

        clearClientID();
        ReceiptPage receipt = throughTheApiIdPrompt(start(ReceiptPage.class, new Intent().putExtra("Uid", SALESMAN).putExtra("VehicleNO", "VAN1")
                .putExtra("VoucherNO", "1700000000050").putExtra("ReceiptCalendarPrivilege", "Enable")), ReceiptPage.class);
        // Two customer entries show the restarted receipt page read the company's customers.
        assertEquals(2, receipt.CustomerName.getAdapter().getCount());
    }

    @Test
    public void amountsUseTheAppsDecimalsWhileTheCompanyHasNone() {
        saveClientID();
        seedCompany();
        // Without DecimalPoint the app falls back to two decimals. This is checked on the list,
        // the order page, the printed preview and the receipt total.
        company.child("Details/DecimalPoint").removeValue();
        OrderList orders = logInAsSalesman();
        GridView grid = orders.findViewById(R.id.gridView);
        assertEquals("150.00", text(grid, 0, R.id.Amount));
        // Tapping the first row opens Arun Stores' order on NewOrderPage.
        clickRow(grid, 0);
        NewOrderPage page = next(orders, NewOrderPage.class);
        assertEquals("150.00", page.BillAmountText.getText().toString());
        click(page.PrintButton);
        assertEquals(1, next(page, PrintingPage.class).BaseLayout.getChildCount());
        // The receipt page opens from the list's ReceiptLayout entry; typing 100 gives a total of
        // 100.00.
        click(orders.findViewById(R.id.ReceiptLayout));
        ReceiptPage receipt = next(orders, ReceiptPage.class);
        receipt.CashReceived.setText("100");
        assertEquals("100.00", receipt.Total.getText().toString());
    }

    @Test
    public void newOrderForAKnownCustomerOpenAndDeleteOrders() {
        saveClientID();
        seedCompany();
        // A third customer whose stored name ends in a space, used below to show the name match is
        // exact.
        company.child("Customers/CU3").setValue(map("Name", "Chitra Foods ", "CustomerID", "CU3"));
        OrderList orders = logInAsSalesman();
        click(orders.findViewById(R.id.NewOrderBtn));
        AlertDialog newOrder = dialog();
        TextView name = newOrder.findViewById(R.id.CustomerName);
        // A name with no matching customer shows a toast and starts nothing.
        name.setText("Nobody");
        click(newOrder.findViewById(R.id.Save));
        assertEquals("Enter a valid customer name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(orders).getNextStartedActivity());
        // A known name starts NewOrderPage with that customer's id, the vehicle and From set to
        // OrderList, then closes the dialog.
        name.setText("Arun Stores");
        click(newOrder.findViewById(R.id.Save));
        Intent started = shadowOf(orders).getNextStartedActivity();
        assertEquals(NewOrderPage.class.getName(), started.getComponent().getClassName());
        assertEquals("Arun Stores", started.getStringExtra("CustomerName"));
        assertEquals("CU1", started.getStringExtra("CustomerID"));
        assertEquals("VAN1", started.getStringExtra("VehicleNO"));
        assertEquals("OrderList", started.getStringExtra("From"));
        assertFalse(newOrder.isShowing());
        // a name picked from the suggestions as it is stored, trailing space and all
        click(orders.findViewById(R.id.NewOrderBtn));
        ((TextView) dialog().findViewById(R.id.CustomerName)).setText("Chitra Foods ");
        // The typed name equals the stored one, trailing space included, so CU3 is found.
        click(dialog().findViewById(R.id.Save));
        assertEquals("CU3", shadowOf(orders).getNextStartedActivity().getStringExtra("CustomerID"));

        GridView grid = orders.findViewById(R.id.gridView);
        // Tapping the second row opens that order with its own order id, customer id and name.
        clickRow(grid, 1);
        started = shadowOf(orders).getNextStartedActivity();
        assertEquals("1700000000002", started.getStringExtra("OrderID"));
        assertEquals("CU2", started.getStringExtra("CustomerID"));
        assertEquals("Bala Mart", started.getStringExtra("CustomerName"));
        // a tap opens the order once; later customer changes open nothing
        company.child("Customers/CU2/Balance").setValue(5);
        idle();
        assertNull(shadowOf(orders).getNextStartedActivity());

        // A long click asks to delete the order. Confirming copies it under DeletedOrder with its
        // customer name, removes it from Order/VAN1 and drops it from the grid.
        row(grid, 0).performLongClick();
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Arun Stores", ((Map<?, ?>) read("Companies/C1/DeletedOrder/1700000000001")).get("CustomerName"));
        assertNull(read("Companies/C1/Order/VAN1/1700000000001"));
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void logoutForgetsTheUserAndShowsTheLogInForm() {
        saveClientID();
        seedCompany();
        OrderList orders = logInAsSalesman();
        // The Option button opens the menu holding the logout button, and logging out needs a
        // confirmation.
        click(orders.findViewById(R.id.Option));
        click(orders.findViewById(R.id.LogoutButton));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("SUCCESSFULLY LOGGED OUT", ShadowToast.getTextOfLatestToast());
        // The USER table in the USERS database is dropped on logout, so sqlite_master finds zero
        // tables of that name.
        Cursor tables = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("USERS"), null)
                .rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='USER'", null);
        assertEquals(0, tables.getCount());
        // LogInPage starts nothing on its own and shows its phone number field and log in button,
        // as for a user not logged in.
        LogInPage page = next(orders, LogInPage.class);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(View.VISIBLE, page.findViewById(R.id.PhoneNumber).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.LogInButton).getVisibility());
    }
}
