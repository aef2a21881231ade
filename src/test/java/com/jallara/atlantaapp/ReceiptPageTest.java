/*
 * Seeds two bills, one today for Arun Stores and one three days ago for Bala Mart. It then walks
 * ReceiptPage's checks on the customer and the amounts, the receipt it writes to today's Bills
 * node and the share step that follows saving.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** A receipt from OrderList's drawer. */
public class ReceiptPageTest extends AppTest {

    @Test
    public void receiptForACustomerIsCheckedWrittenAndShared() {
        saveClientID();
        seedCompany();
        String today = dayKey(daysFromToday(0));
        company.child("Bills/VAN1/" + today + "/1700000000009").setValue(map("CustomerID", "CU1",
                "CustomerName", "Arun Stores", "OrderID", "1700000000009", "BillAmount", 150));
        company.child("Bills/VAN1/" + dayKey(daysFromToday(-3)) + "/1700000000008").setValue(map("CustomerID", "CU2",
                "CustomerName", "Bala Mart", "OrderID", "1700000000008", "BillAmount", 80));
        OrderList orders = logInAsSalesman();
        click(orders.findViewById(R.id.ReceiptLayout));
        ReceiptPage receipt = next(orders, ReceiptPage.class);
        AutoCompleteTextView customer = receipt.findViewById(R.id.CustomerName);
        EditText cash = receipt.findViewById(R.id.CashReceived), card = receipt.findViewById(R.id.CardRecived);

        click(receipt.findViewById(R.id.Save));
        // Saving with no customer marks the customer field; the suggestions list each customer as
        // name then id.
        assertEquals("Enter a Valid Customer", String.valueOf(customer.getError()));
        assertEquals("Arun Stores CU1", customer.getAdapter().getItem(0));
        // Picking a suggestion leaves only the name in the field and loads that customer's bills
        // as vouchers, so only today's bill for CU1 is offered.
        customer.setText("Arun Stores CU1");
        idle();
        assertEquals("Arun Stores", customer.getText().toString());
        ListAdapter vouchers = ((AutoCompleteTextView) receipt.findViewById(R.id.AgainstVoucherNO)).getAdapter();
        assertEquals(1, vouchers.getCount());
        assertEquals("1700000000009", vouchers.getItem(0));

        click(receipt.findViewById(R.id.Save));
        // With both amounts empty both fields get an error, and filling one clears the other's.
        assertEquals("Please enter the amount", String.valueOf(cash.getError()));
        assertEquals("Please enter the amount", String.valueOf(card.getError()));
        cash.setText("100");
        assertNull(card.getError());
        card.setText("50.5");
        // Total is cash plus card with two decimals: 100 + 50.5 = 150.50.
        assertEquals("150.50", ((EditText) receipt.findViewById(R.id.Total)).getText().toString());
        // a cleared amount counts as 0
        cash.setText("");
        assertEquals("50.50", ((EditText) receipt.findViewById(R.id.Total)).getText().toString());

        click(receipt.findViewById(R.id.Save));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The receipt is stored under the number shown in VoucherNO, which also becomes its
        // OrderID.
        String voucher = ((EditText) receipt.findViewById(R.id.VoucherNO)).getText().toString();
        Map<?, ?> written = (Map<?, ?>) read("Companies/C1/Bills/VAN1/" + today + "/" + voucher);
        assertEquals("Arun Stores", written.get("CustomerName"));
        assertEquals("CU1", written.get("CustomerID"));
        assertEquals(voucher, written.get("OrderID"));
        // The cleared cash is written as the whole number 0 and read back as a Long, while the
        // card amount stays a double.
        assertEquals(0L, written.get("CashReceived"));
        assertEquals(50.5, written.get("CardReceived"));
        assertEquals(50.5, written.get("TotalReceived"));
        assertEquals(SALESMAN, written.get("SettledBy"));

        // The second confirmation shares the receipt; WhatsApp is not installed on the test
        // device, so a toast says so.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
    }
}
