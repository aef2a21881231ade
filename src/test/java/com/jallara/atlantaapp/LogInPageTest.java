/*
 * Exercises LogInPage against seeded company data. A salesman goes to OrderList with his details
 * passed as extras and is remembered for later starts, while an admin goes to AdminPage. Bad
 * credentials keep the form open with a toast, and opening the page starts the Configuration
 * service. The remembered user is checked both in the User preference file and in a USER table in
 * the USERS SQLite database.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start and log in. */
public class LogInPageTest extends AppTest {

    @Test
    public void salesmanLogsInToHisOrderListAndIsRemembered() {
        saveClientID();
        seedCompany();
        LogInPage page = logIn(SALESMAN, "pass1");
        // Peeked rather than taken, so next() can still consume the same intent and build
        // OrderList from it.
        Intent intent = shadowOf(page).peekNextStartedActivity();
        OrderList orders = next(page, OrderList.class);
        assertEquals("VAN1", intent.getStringExtra("VehicleNO"));
        assertEquals("Ravi", intent.getStringExtra("NAME"));
        assertEquals("Disable", intent.getStringExtra("AdminPrivilege"));
        assertEquals("Enable", intent.getStringExtra("ReceiptPortalPrivilege"));
        // With AdminPrivilege "Disable", the MIS report entry is hidden.
        assertEquals(View.GONE, orders.findViewById(R.id.MISReport).getVisibility());
        // The van number is shown after a leading tab.
        assertEquals("\tVAN1", orders.VanNOText.getText().toString());
        // the Uid is kept where AtlantaApp and the next start read it
        assertEquals(SALESMAN, RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).getString("Uid", null));
        // Reads the saved user straight from the USER table of the USERS database.
        Cursor saved = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("USERS"), null)
                .rawQuery("SELECT Uid FROM USER", null);
        saved.moveToFirst();
        assertEquals(SALESMAN, saved.getString(0));
        // a saved user skips the form
        LogInPage again = start(LogInPage.class, new Intent());
        assertEquals("Ravi", next(again, OrderList.class).Name);
        // once his record is gone, the next log-in replaces him as the saved user
        company.child("USERS/" + SALESMAN).removeValue();
        next(logIn(ADMIN, "admin1"), AdminPage.class);
        next(start(LogInPage.class, new Intent()), AdminPage.class);
    }

    @Test
    public void adminLandsOnAdminPageWithLogout() {
        saveClientID();
        seedCompany();
        AdminPage admin = next(logIn(ADMIN, "admin1"), AdminPage.class);
        assertEquals("Admin", admin.From);
        assertEquals(View.VISIBLE, admin.findViewById(R.id.LogoutLayout).getVisibility());
    }

    @Test
    public void wrongPasswordOrUnknownNumberStays() {
        saveClientID();
        seedCompany();
        LogInPage page = logIn(SALESMAN, "nope");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        // An unknown number gets a different message from a wrong password.
        page = logIn("+913333333333", "pass1");
        assertEquals("Invalid Phone Number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        // An empty number is treated as unknown too.
        page = logIn("", "null");
        assertEquals("Invalid Phone Number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        // No failed attempt may leave a Uid behind.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).getString("Uid", null));
    }

    @Test
    public void appStartsAtlantaAppAndTheConfigurationService() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AtlantaApp);
        LogInPage page = start(LogInPage.class, new Intent());
        // Simply opening LogInPage starts Configuration, and ConfigurationTest runs the service
        // from this same intent.
        assertEquals(Configuration.class.getName(), shadowOf(page).getNextStartedService().getComponent().getClassName());
    }
}
