package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

/** Job 3: the vehicle's order list. */
public class OrderListTest extends AppTest {

    OrderList logInAsSalesman() {
        LogInPage page = start(LogInPage.class, new Intent());
        ((EditText) page.findViewById(R.id.PhoneNumber)).setText(SALESMAN);
        ((EditText) page.findViewById(R.id.Password)).setText("pass1");
        click(page.findViewById(R.id.LogInButton));
        return next(page, OrderList.class);
    }

    static String text(GridView grid, int position, int id) {
        return ((TextView) row(grid, position).findViewById(id)).getText().toString();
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
}
