/*
 * Tests the admin menu. An admin who logs in reaches AdminPage with three entries, and each one
 * starts its report with the admin's Uid. Confirming logout drops the local USER table and returns
 * to a LogInPage that starts nothing by itself. A salesman with AdminPrivilege set to Enable
 * reaches the same menu from OrderList, with the logout area hidden.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The admin menu and its logout. */
public class AdminPageTest extends AppTest {

    static boolean userTableExists() {
        // Opens the app's USERS database file directly and asks sqlite_master for a table named
        // USER; the file is created if it does not exist.
        return SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("USERS"), null)
                .rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='USER'", null).moveToFirst();
    }

    @Test
    public void adminMenuOpensEachReportAndLogsOut() {
        saveClientID();
        seedCompany();
        AdminPage admin = next(logIn(ADMIN, "admin1"), AdminPage.class);
        assertEquals("\tAsha", admin.NameText.getText().toString());
        GridView menu = admin.findViewById(R.id.menugridview);
        Class<?>[] screens = {MIS_SalesReport.class, StockReport.class, AccountsReport.class};
        String[] labels = {"Sales Register", "Stock Report", "Ledger"};
        assertEquals(3, menu.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], MIS_SalesReportTest.text(row(menu, i), R.id.menuText));
            clickRow(menu, i);
            Intent opened = shadowOf(admin).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(ADMIN, opened.getStringExtra("Uid"));
        }

        // The password login above wrote its Uid, so the table is there before logout.
        assertTrue(userTableExists());
        click(admin.LogoutButton);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(userTableExists());
        LogInPage page = next(admin, LogInPage.class);
        // The new login screen creates an empty USER table and so finds no Uid to log in with.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.findViewById(R.id.LoginLayout).isShown());
    }

    @Test
    public void salesmanOpensTheMenuFromOrderListWithoutLogout() {
        saveClientID();
        seedCompany();
        // The privilege is raised before login, so OrderList gets "Enable" in the AdminPrivilege
        // extra.
        company.child("USERS/" + SALESMAN + "/AdminPrivilege").setValue("Enable");
        idle();
        OrderList orders = next(logIn(SALESMAN, "pass1"), OrderList.class);
        click(orders.findViewById(R.id.MISReport));
        AdminPage admin = next(orders, AdminPage.class);
        assertEquals("\tRavi", admin.NameText.getText().toString());
        assertEquals("\t" + SALESMAN, admin.PhoneText.getText().toString());
        assertEquals(View.GONE, admin.findViewById(R.id.LogoutLayout).getVisibility());
    }
}
