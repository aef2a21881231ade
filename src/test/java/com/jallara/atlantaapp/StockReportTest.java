/*
 * Seeds vans, categories and three stock items, then opens StockReport from the admin menu. It
 * checks the outlet and category lists, the rows and stock total for one outlet, and narrowing by
 * category and by search. The last test checks that stock still shows two decimals when the
 * company sets none.
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;

import org.junit.Test;

/** The stock report by outlet and category, with search. */
public class StockReportTest extends AppTest {

    /**
     * Reads a row's text through MIS_SalesReportTest's helper.
     */
    static String text(GridView grid, int position, int id) {
        return MIS_SalesReportTest.text(row(grid, position), id);
    }

    @Test
    public void listsStockForTheOutletNarrowsByCategoryAndSearch() {
        saveClientID();
        seedCompany();
        company.child("VANLIST").setValue(map("VAN1", "VAN1", "VAN2", "VAN2"));
        company.child("CategoryList").setValue(map("Grains", "Grains", "Sweets", "Sweets"));
        // Stock maps each outlet to a quantity. Wheat has no VAN1 stock and no category, and Sugar
        // has no VAN2 stock.
        company.child("Stocks").setValue(map(
                "K1", map("ItemID", "IT1", "ItemName", "Rice", "Stock", map("VAN1", 2.5, "VAN2", 7), "SaleRate", 50, "PurchaseRate", 45, "Category", "Grains"),
                "K2", map("ItemID", "IT2", "ItemName", "Sugar", "Stock", map("VAN1", 4), "SaleRate", 40, "PurchaseRate", 35.5, "Category", "Sweets"),
                "K3", map("ItemID", "IT3", "ItemName", "Wheat", "Stock", map("VAN2", 1), "SaleRate", 30, "PurchaseRate", 25)));
        idle();
        AdminPage admin = start(AdminPage.class, new Intent().putExtra("Uid", ADMIN).putExtra("NAME", "Asha").putExtra("From", "Admin"));
        // The second admin menu entry opens the stock report.
        clickRow(admin.findViewById(R.id.menugridview), 1);
        StockReport report = next(admin, StockReport.class);
        Spinner outlets = report.findViewById(R.id.SelectOutlet), categories = report.findViewById(R.id.SelectCategory);
        // Each list puts "All" first, then the two names from VANLIST or CategoryList.
        assertEquals(3, outlets.getCount());
        assertEquals("All", outlets.getItemAtPosition(0));
        assertEquals("VAN2", outlets.getItemAtPosition(2));
        assertEquals(3, categories.getCount());
        assertEquals("All", categories.getItemAtPosition(0));
        assertEquals("Sweets", categories.getItemAtPosition(2));

        // With VAN1 picked every item still shows; Wheat, with no VAN1 entry, shows a bare 0.
        outlets.setSelection(1);
        idle();
        GridView grid = report.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("IT1", text(grid, 0, R.id.One));
        assertEquals("Rice", text(grid, 0, R.id.Two));
        assertEquals("2.50", text(grid, 0, R.id.Three));
        assertEquals("50.00", text(grid, 0, R.id.Four));
        assertEquals("35.50", text(grid, 1, R.id.Five));
        assertEquals("0", text(grid, 2, R.id.Three));
        // VAN1's total stock is 2.5 + 4 + 0 = 6.50.
        assertEquals("6.50", report.TotalStockText.getText().toString());

        // Sweets keeps only Sugar, so the total drops to 4.00.
        categories.setSelection(2);
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Sugar", text(grid, 0, R.id.Two));
        assertEquals("4.00", report.TotalStockText.getText().toString());

        categories.setSelection(0);
        idle();
        ((SearchView) report.findViewById(R.id.Search)).setQuery("whe", false);
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Wheat", text(grid, 0, R.id.Two));
    }

    @Test
    public void usesTheDefaultDecimalsWhenTheCompanyHasNone() {
        saveClientID();
        seedCompany();
        company.child("Details/DecimalPoint").removeValue();
        company.child("Stocks/K1").setValue(map("ItemID", "IT1", "ItemName", "Rice", "Stock", map("All", 2.5), "SaleRate", 50, "PurchaseRate", 45));
        // An empty Intent passes no outlet; the item's stock is stored under All, and the total
        // still shows two decimals.
        StockReport report = start(StockReport.class, new Intent());
        assertEquals("2.50", report.TotalStockText.getText().toString());
    }
}
