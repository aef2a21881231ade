/*
 * Shows a stock report for one company held in Firebase Realtime Database: a grid of items with
 * their stock at a chosen outlet, sale and purchase rates, and a running total. onCreate first
 * needs a ClientID in shared preferences. Without one, it asks the user for an ID, checks it
 * against the company keys gathered by a live listener on Companies, saves it and restarts the
 * activity. With an ID, it builds the number format from the cached or fetched DecimalPoint and
 * fills the outlet and category spinners from VANLIST and CategoryList; each list refresh or
 * spinner change calls Calculate, which reads Stocks once and rebuilds the grid. onDestroy
 * detaches the live listeners.
 */
package com.jallara.atlantaapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jallara.atlantaapp.Views.ReportsAdapter;
import com.jallara.atlantaapp.Views.ReportsGS;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class StockReport extends AppCompatActivity {
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    /**
     * Points at Companies/<ClientID>, and is assigned only when a ClientID is already saved; until
     * then it stays null, which is why onDestroy guards its uses.
     */
    DatabaseReference mRootReferance;
    DatabaseReference mRoot = firebaseDatabase.getReference();
    Spinner CategorySpinner,OutletSpinner;
    /**
     * The company's decimal count as text, taken from the preference cache or from the database.
     */
    String DecimalPoint;
    /**
     * A String.format pattern such as "%.2f", built from the decimal count and applied to every
     * stock, rate and total the screen shows.
     */
    String format;

    ReportsAdapter reportsAdapter;
    /**
     * Keys of every child under Companies, refreshed by CompaniesListener; the ID dialog accepts
     * only a value found here.
     */
    ArrayList<String> ClientIDs = new ArrayList<>();
    String ClientID;
    /**
     * Row list shared by Calculate and its database callback; both clear it, so a rebuild never
     * appends to old rows.
     */
    ArrayList<ReportsGS> reportsGSs = new ArrayList<>();
    SearchView Search;
    GridView gridView;
    TextView TotalStockText;
    /**
     * Handles kept so onDestroy can detach the same listener objects that were registered.
     */
    ValueEventListener CompaniesListener, VanListListener, CategoryListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_report);
        gridView = findViewById(R.id.gridView);
        OutletSpinner = findViewById(R.id.SelectOutlet);
        CategorySpinner = findViewById(R.id.SelectCategory);

        TotalStockText = findViewById(R.id.TotalStockText);
        Search = findViewById(R.id.Search);



        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // This file holds ClientID and the cached DecimalPoint.
        final SharedPreferences ClientApiID = getApplicationContext().getSharedPreferences("ClientApiID", MODE_PRIVATE);

        // Registered on every launch, whether or not an ID is saved, so the ID dialog has keys to
        // check against.
        CompaniesListener = mRoot.child("Companies").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each snapshot holds the full set of companies, so the list is rebuilt instead of
                // appended to, which avoids duplicates.
                ClientIDs.clear();
                for(DataSnapshot ds:dataSnapshot.getChildren()){
                    ClientIDs.add(ds.getKey());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        ClientID = ClientApiID.getString("ClientID", null);
        // No saved ID: the report cannot be built, so the code only shows the ID prompt and sets
        // up none of the report listeners.
        if (ClientID == null){
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);


            TextInputLayout textInputLayout = new TextInputLayout(this);
            textInputLayout.setLayoutParams(layoutParams);

            final EditText editText = new EditText(this);

            editText.setHint("Enter API ID");
            textInputLayout.addView(editText);
            linearLayout.addView(textInputLayout);




            // Not cancelable, so the user must press SAVE; every path out of it restarts the
            // activity.
            new AlertDialog.Builder(this)
                    .setView(linearLayout)
                    .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The trimmed entry must match a company key. ClientIDs is filled
                            // asynchronously, so a press before the Companies data arrives finds
                            // an empty list and rejects any ID.
                            if(ClientIDs.contains(editText.getText().toString().trim())){
                                SharedPreferences.Editor editor = ClientApiID.edit();
                                editor.putString("ClientID", editText.getText().toString().trim());
                                editor.apply();
                                // Restarting runs onCreate again, which now reads the saved ID and
                                // takes the report branch.
                                Intent intent = new Intent(StockReport.this,StockReport.class);
                                startActivity(intent);
                                finish();

                            }else {
                                new AlertDialog.Builder(StockReport.this)
                                        .setMessage("Enter a valid ID number")
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // A rejected ID also restarts the activity, which
                                                // shows the prompt again because nothing was saved.
                                                Intent intent = new Intent(StockReport.this,StockReport.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }).create().show();
                            }

                        }
                    }).setCancelable(false).create().show();


        }else {
            // The app's default decimal count holds until the company's DecimalPoint is known.
            format = "%."+ getResources().getInteger(R.integer.decimalPoint)+"f";
            DecimalPoint = ClientApiID.getString("DecimalPoint", null);
            if(DecimalPoint != null){
                // For example, a cached "3" gives "%.3f", so a stock of 2.5 displays as "2.500".
                format = "%."+ Integer.valueOf(DecimalPoint)+"f";
            }else {
                // With no cached precision, the company's format is only assigned when this
                // one-off read returns. The value is then cached so later launches take the
                // branch above.
                mRoot.child("Companies").child(ClientID).child("Details").child("DecimalPoint").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing DecimalPoint leaves the default format in place and caches
                        // nothing, so the next launch fetches it again.
                        if(snapshot.getValue() != null){
                            SharedPreferences.Editor editor = ClientApiID.edit();
                            editor.putString("DecimalPoint", String.valueOf(snapshot.getValue()));
                            DecimalPoint = String.valueOf(snapshot.getValue());
                            editor.apply();
                            format = "%."+ Integer.valueOf(DecimalPoint)+"f";
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });


            }
            // Every later read (VANLIST, CategoryList, Stocks) is scoped under this company node.
            mRootReferance = mRoot.child("Companies").child(ClientID);
            VanListListener = mRootReferance.child("VANLIST").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                    // The outlet keys come from the enclosing VANLIST snapshot, so both spinners
                    // are rebuilt together whenever the categories arrive. The listener for the
                    // previous outlet list is taken off first.
                    if (CategoryListener != null) {
                        mRootReferance.child("CategoryList").removeEventListener(CategoryListener);
                    }
                    CategoryListener = mRootReferance.child("CategoryList").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            ArrayList<String> Outlets = new ArrayList<>();
                            ArrayList<String> Categories = new ArrayList<>();
                            // "All" is put first in each list, so it is the selection at position
                            // 0 when a fresh adapter is set.
                            Outlets.add("All");
                            for(DataSnapshot ds:dataSnapshot.getChildren()){
                                Outlets.add(ds.getKey());
                            }
                            Categories.add("All");
                            for(DataSnapshot ds:snapshot.getChildren()){
                                Categories.add(ds.getKey());
                            }

                            ArrayAdapter<String> outletAdapter = new ArrayAdapter<>(StockReport.this,
                                    android.R.layout.simple_list_item_1, Outlets.toArray(new String[Outlets.size()]));
                            outletAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            OutletSpinner.setAdapter(outletAdapter);
                            ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(StockReport.this,
                                    android.R.layout.simple_list_item_1, Categories.toArray(new String[Categories.size()]));
                            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            CategorySpinner.setAdapter(categoryAdapter);
                            // The spinners were just given new adapters, so the report is
                            // recalculated with whatever they now select.
                            Calculate(String.valueOf(OutletSpinner.getSelectedItem()),String.valueOf(CategorySpinner.getSelectedItem()));

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            Search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // An empty query removes the filter, so all rows show again; any other text is
                    // handed to the grid's own text filter.
                    if (TextUtils.isEmpty(s)){
                        gridView.clearTextFilter();
                    } else {
                        gridView.setFilterText(s);
                    }
                    // Returning true marks the change as handled by this listener.
                    return true;
                }


            });
            // Both spinner listeners pass both current selections, so a change in one keeps the
            // other's choice.
            OutletSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Calculate(String.valueOf(OutletSpinner.getSelectedItem()),String.valueOf(CategorySpinner.getSelectedItem()));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            CategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Calculate(String.valueOf(OutletSpinner.getSelectedItem()),String.valueOf(CategorySpinner.getSelectedItem()));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CompaniesListener is always registered; the other two exist only in the saved-ID branch,
        // hence the null checks.
        mRoot.child("Companies").removeEventListener(CompaniesListener);
        if (VanListListener != null) {
            mRootReferance.child("VANLIST").removeEventListener(VanListListener);
        }
        if (CategoryListener != null) {
            mRootReferance.child("CategoryList").removeEventListener(CategoryListener);
        }
    }


    private void Calculate(final String vehicleNO, final String Category) {
        // The grid is cleared at once and given an empty adapter, so old rows are not shown while
        // the Stocks read is pending.
        reportsGSs.clear();
        reportsAdapter = new ReportsAdapter(this,reportsGSs);
        gridView.setAdapter(reportsAdapter);

        // Single-element holder so the listener below can accumulate the total
        final Double[] TotalStock = {0.0};

        // The total shows zero in the current format until the read returns.
        TotalStockText.setText(String.format(format, TotalStock[0]));
        mRootReferance.child("Stocks").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                reportsGSs.clear();
                for(DataSnapshot ds:snapshot.getChildren()){
                    // Stays 0.0 when the item has no entry for the outlet, so the item is still
                    // listed but adds nothing to the total.
                    Double stock = 0.0;
                    ReportsGS reportsGS = new ReportsGS();
                    reportsGS.setFrom("Stock");
                    reportsGS.setOne(String.valueOf(ds.child("ItemID").getValue()));
                    reportsGS.setTwo(String.valueOf(ds.child("ItemName").getValue()));
                    reportsGS.setSearch(ds.child("ItemID").getValue()+" "+ds.child("ItemName").getValue());
                    if (ds.child("Stock").child(vehicleNO).getValue() != null){
                        // The value is read as text and then parsed, so a stored 12.5 with format
                        // "%.2f" becomes "12.50".
                        stock = Double.parseDouble(String.valueOf(ds.child("Stock").child(vehicleNO).getValue()));
                        reportsGS.setThree(String.format(format, stock));
                    }else {
                        // The missing-stock case shows a plain "0" rather than a formatted zero
                        // such as "0.00".
                        reportsGS.setThree("0");
                    }
                    // Rates go through the same format as stock, so all number columns share the
                    // company's decimal count.
                    reportsGS.setFour(String.format(format, Double.valueOf(String.valueOf(ds.child("SaleRate").getValue()))));
                    reportsGS.setFive(String.format(format, Double.valueOf(String.valueOf(ds.child("PurchaseRate").getValue()))));

                    // With "All", every item is kept and counted. Otherwise an item is kept only
                    // if its Category text equals the selection, and items with no Category are
                    // dropped.
                    if (Category.equals("All")){
                        reportsGSs.add(reportsGS);
                        // Only kept items add to the total, so it matches the rows shown: two kept
                        // items with stock 3 and 4.5 give 7.5.
                        TotalStock[0] = TotalStock[0] + stock;
                    }else {
                        if (ds.child("Category").getValue() != null){
                            if (String.valueOf(ds.child("Category").getValue()).equals(Category)){
                                reportsGSs.add(reportsGS);
                                TotalStock[0] = TotalStock[0] + stock;
                            }
                        }
                    }

                }
                // A new adapter over the filled list is set so the grid redraws with the fresh
                // rows.
                reportsAdapter = new ReportsAdapter(StockReport.this,reportsGSs);
                gridView.setAdapter(reportsAdapter);


                // Enables the grid's text filtering, which the search listener relies on when it
                // calls setFilterText.
                gridView.setTextFilterEnabled(true);
                // Shown only after the loop ends, so the text always reflects the full filtered
                // sum.
                TotalStockText.setText(String.format(format, TotalStock[0]));

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }


    /**
     * Returns the current time in milliseconds since the epoch, written as decimal digits.
     */
    public static String getToken() {
        String chars = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ234567890";
        String token = String.valueOf(Calendar.getInstance().getTimeInMillis());
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder(5);

        for (int i = 0; i < 2; i++) {
            stringBuilder.append(chars.charAt(random.nextInt(chars.length())));
        }

        return token;
    }
}
