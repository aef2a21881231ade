package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Map;

/** Jobs 2, 3, 4 and 16 as OrderList runs them. */
public class OrderListTest extends AppTest {

    static String text(GridView grid, int position, int id) {
        return ((TextView) row(grid, position).findViewById(id)).getText().toString();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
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

    @Test
    public void listsTheOrdersWithAmountsAndSearchNarrowsThem() {
        saveClientID();
        seedCompany();
        OrderList orders = logInAsSalesman();
        GridView grid = orders.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Arun Stores", text(grid, 0, R.id.Name));
        assertEquals("150.00", text(grid, 0, R.id.Amount));
        assertEquals("Bala Mart", text(grid, 1, R.id.Name));
        assertEquals("80.00", text(grid, 1, R.id.Amount));
        click(orders.findViewById(R.id.searchbtn));
        orders.search.setQuery("bala", false);
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Bala Mart", text(grid, 0, R.id.Name));
    }

    @Test
    public void subscriptionEndingWarnsAndEndedBlocks() {
        saveClientID();
        seedCompany();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        company.child("Details/SubEndDate").setValue(day.format(daysFromToday(1).getTime()));
        logInAsSalesman();
        AlertDialog warning = dialog();
        assertEquals("Your subscription period will end in 1 Day", ((TextView) warning.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, warning.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("OK", warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // the end date passes while the list is open: a dialog with no way out
        company.child("Details/SubEndDate").setValue(day.format(daysFromToday(-1).getTime()));
        idle();
        AlertDialog ended = dialog();
        assertEquals("Your subscription period has ended", ((TextView) ended.findViewById(R.id.text)).getText().toString());
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            assertEquals(View.GONE, ended.getButton(button).getVisibility());
        }
        assertFalse(shadowOf(ended).isCancelable());
    }

    @Test
    public void asksForTheApiIdAndTakesOnlyACompanyKey() {
        seedCompany();
        Intent extras = new Intent().putExtra("Uid", SALESMAN).putExtra("NAME", "Ravi").putExtra("VehicleNO", "VAN1");
        for (String privilege : new String[]{"RatePrivilege", "StockVisibiltyPrivilege", "GenerateInvoicePrivilege",
                "SalesReportPrivilege", "ReceiptCalendarPrivilege", "ReceiptPortalPrivilege"}) {
            extras.putExtra(privilege, "Enable");
        }
        OrderList orders = start(OrderList.class, extras.putExtra("AdminPrivilege", "Disable"));
        TextInputLayout field = find(dialog().getWindow().getDecorView(), TextInputLayout.class);
        field.getEditText().setText("C9");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a valid ID number", message(dialog()));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        orders = next(orders, OrderList.class);
        find(dialog().getWindow().getDecorView(), TextInputLayout.class).getEditText().setText(" C1 ");
        assertEquals("SAVE", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("C1", RuntimeEnvironment.getApplication().getSharedPreferences("ClientApiID", Context.MODE_PRIVATE).getString("ClientID", null));
        orders = next(orders, OrderList.class);
        assertEquals(2, ((GridView) orders.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("\tRavi", orders.NameText.getText().toString());
    }

    @Test
    public void newOrderForAKnownCustomerOpenAndDeleteOrders() {
        saveClientID();
        seedCompany();
        OrderList orders = logInAsSalesman();
        click(orders.findViewById(R.id.NewOrderBtn));
        AlertDialog newOrder = dialog();
        TextView name = newOrder.findViewById(R.id.CustomerName);
        name.setText("Nobody");
        click(newOrder.findViewById(R.id.Save));
        assertEquals("Enter a valid customer name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(orders).getNextStartedActivity());
        name.setText("Arun Stores");
        click(newOrder.findViewById(R.id.Save));
        Intent started = shadowOf(orders).getNextStartedActivity();
        assertEquals(NewOrderPage.class.getName(), started.getComponent().getClassName());
        assertEquals("Arun Stores", started.getStringExtra("CustomerName"));
        assertEquals("CU1", started.getStringExtra("CustomerID"));
        assertEquals("VAN1", started.getStringExtra("VehicleNO"));
        assertEquals("OrderList", started.getStringExtra("From"));
        assertFalse(newOrder.isShowing());

        GridView grid = orders.findViewById(R.id.gridView);
        clickRow(grid, 1);
        started = shadowOf(orders).getNextStartedActivity();
        assertEquals("1700000000002", started.getStringExtra("OrderID"));
        assertEquals("CU2", started.getStringExtra("CustomerID"));
        assertEquals("Bala Mart", started.getStringExtra("CustomerName"));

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
        click(orders.findViewById(R.id.Option));
        click(orders.findViewById(R.id.LogoutButton));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("SUCCESSFULLY LOGGED OUT", ShadowToast.getTextOfLatestToast());
        Cursor tables = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("USERS"), null)
                .rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='USER'", null);
        assertEquals(0, tables.getCount());
        LogInPage page = next(orders, LogInPage.class);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(View.VISIBLE, page.findViewById(R.id.PhoneNumber).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.LogInButton).getVisibility());
    }
}
