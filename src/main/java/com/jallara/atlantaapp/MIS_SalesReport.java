/*
 * Shows a company's sales for one day or a picked range of days, read from Firebase Realtime
 * Database. onCreate first needs a stored client ID; without one it asks for an ID, checks it
 * against the keys that a live listener on Companies keeps in ClientIDs, saves it and restarts the
 * activity. With an ID it sets the number format, runs Calculate for today, and lets the range
 * picker run Calculate again. Calculate sends one single-value query per day under the company's
 * SalesReport node and, once every day has replied, fills the grid and the paid, grand and balance
 * totals.
 */
package com.jallara.atlantaapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.DatePicker;
import com.applandeo.materialcalendarview.builders.DatePickerBuilder;
import com.applandeo.materialcalendarview.listeners.OnSelectDateListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jallara.atlantaapp.Views.ReportsAdapter;
import com.jallara.atlantaapp.Views.ReportsGS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class MIS_SalesReport extends AppCompatActivity {

    GridView gridView;
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference mRoot = firebaseDatabase.getReference();
    /**
     * Keys under Companies, rebuilt on every change by the live listener; the ID dialog accepts
     * only an entry found here.
     */
    ArrayList<String> ClientIDs = new ArrayList<String>();
    String ClientID;
    ReportsAdapter reportsAdapter;
    ArrayList<ReportsGS> reportsGSs = new ArrayList<>();
    TextView CalendarText, PaidText, GrandText, BalanceText;
    Button CalenadrButton;
    /**
     * FromDate and Size hold the current selection, first day and number of days; the defaults
     * mean today alone.
     */
    Date FromDate = new Date();
    int Size = 1;
    /**
     * A String.format pattern such as "%.2f", built from the decimal count; every amount on screen
     * passes through it.
     */
    String format;
    String DecimalPoint;
    /**
     * Points at the node Companies/ClientID; it is set only in the branch that has a stored ID,
     * and Calculate reads every day node below it.
     */
    DatabaseReference mRootReferance;
    ValueEventListener CompaniesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_i_s__sales_report);

        gridView = findViewById(R.id.gridView);
        CalendarText = findViewById(R.id.CalendarText);
        CalenadrButton = findViewById(R.id.CalendarButtton);
        PaidText = findViewById(R.id.PaidAmount);
        GrandText = findViewById(R.id.GrantAmount);
        BalanceText = findViewById(R.id.BalanceAmount);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Kept in CompaniesListener so onDestroy can detach it; each snapshot clears and refills
        // the list, so deleted companies drop out.
        CompaniesListener = mRoot.child("Companies").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ClientIDs.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    ClientIDs.add(data.getKey());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // This one preferences file holds both ClientID and the cached DecimalPoint.
        final SharedPreferences ClientApiID = getApplicationContext().getSharedPreferences("ClientApiID", MODE_PRIVATE);
        ClientID = ClientApiID.getString("ClientID", null);
        if (ClientID == null) {
            LinearLayout linearLayout = new LinearLayout(MIS_SalesReport.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextInputLayout layout = new TextInputLayout(MIS_SalesReport.this);
            layout.setLayoutParams(layoutParams);
            final EditText input = new EditText(MIS_SalesReport.this);
            input.setHint("Enter API ID");

            layout.addView(input);

            linearLayout.addView(layout);

            // The dialog cannot be cancelled, so SAVE is the only way on; no report is loaded
            // while no ID is stored.
            new AlertDialog.Builder(MIS_SalesReport.this).setView(linearLayout).setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The typed ID is trimmed for both the check and the save. The check sees only
                    // keys the Companies listener has delivered so far, so before its first
                    // snapshot the list is empty and every ID is rejected.
                    if (ClientIDs.contains(input.getText().toString().trim())) {
                        SharedPreferences.Editor editor = ClientApiID.edit();
                        editor.putString("ClientID", input.getText().toString().trim());
                        editor.apply();

                        // Restarting makes onCreate run again, now finding the saved ID and taking
                        // the report branch.
                        Intent intent = new Intent(MIS_SalesReport.this, MIS_SalesReport.class);
                        startActivity(intent);
                        finish();
                    } else {
                        new AlertDialog.Builder(MIS_SalesReport.this).setMessage("Enter a valid ID number").
                                setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Cancel also restarts, and since nothing was saved the ID
                                        // dialog appears again.
                                        Intent intent = new Intent(MIS_SalesReport.this, MIS_SalesReport.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).create().show();
                    }
                }
            }).setCancelable(false).create().show();
        } else {
            // The app's default decimal count holds until the company's DecimalPoint is known.
            format = "%." + getResources().getInteger(R.integer.decimalPoint) + "f";
            DecimalPoint = ClientApiID.getString("DecimalPoint", null);

            if (DecimalPoint != null) {
                // A cached value skips the database read; a cached 3 makes the pattern "%.3f".
                format = "%." + Integer.valueOf(DecimalPoint) + "f";
            } else {
                // Read once, then cached as text so later launches take the branch above.
                // Calculate starts before this reply, so text already shown keeps the default
                // format and only text formatted after the reply uses the new one.
                mRoot.child("Companies").child(ClientID).child("Details").child("DecimalPoint").
                        addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.getValue() != null) {
                                    SharedPreferences.Editor editor = ClientApiID.edit();
                                    editor.putString("DecimalPoint", String.valueOf(snapshot.getValue()));
                                    DecimalPoint = String.valueOf(snapshot.getValue());
                                    editor.apply();
                                    format = "%." + Integer.valueOf(DecimalPoint) + "f";
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
            }
            mRootReferance = mRoot.child("Companies").child(ClientID);
            // With Size 1 only today's node is queried.
            Calculate(FromDate, Size);
            // Both ends show FromDate because the first load covers a single day.
            CalendarText.setText("From : " + new SimpleDateFormat("dd-MM-yyyy").format(FromDate) + " \t \tTo : " +
                    new SimpleDateFormat("dd-MM-yyyy").format(FromDate));
            CalenadrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnSelectDateListener onSelectDateListener = new OnSelectDateListener() {

                        @Override
                        public void onSelect(List<Calendar> calendar) {
                            // The range picker returns each day of the range in order, so the
                            // first entry is the start and the list length is the day count;
                            // picking three days gives Size 3, and the label shows the first and
                            // last entries.
                            FromDate = calendar.get(0).getTime();
                            Size = calendar.size();
                            Log.v("AAAAAAAAAA", Size + " ");
                            Calculate(FromDate, Size);
                            CalendarText.setText("From : " + new SimpleDateFormat("dd-MM-yyyy").format(calendar.get(0).getTime()) + " \t \t To : " +
                                    new SimpleDateFormat("dd-MM-yyyy").format(calendar.get(calendar.size() - 1).getTime()));
                        }

                    };

                    DatePickerBuilder datePickerBuilder = new DatePickerBuilder(MIS_SalesReport.this, onSelectDateListener).
                            pickerType(CalendarView.RANGE_PICKER).date(Calendar.getInstance());
                    DatePicker datePicker = datePickerBuilder.build();
                    datePicker.show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the Companies listener stays attached; the day queries and the DecimalPoint read
        // are single-value reads that end after one reply.
        mRoot.child("Companies").removeEventListener(CompaniesListener);
    }

    /**
     * Queries one day node per day, starting at FromDate and moving forward one day at a time, for
     * size days.
     */
    private void Calculate(Date FromDate, final int size) {
        // A list of this range's own, so late replies for an earlier range do not mix into it; the
        // new adapter shows an empty grid until every day's reply has arrived.
        final ArrayList<ReportsGS> reportsGSs = new ArrayList<>();
        // Single-element holders so the totals can be updated from the callbacks
        final Double[] Paid = {0.0}, Grand = {0.0}, Balance = {0.0};
        final int[] Replies = {0};
        reportsAdapter = new ReportsAdapter(MIS_SalesReport.this, reportsGSs);
        gridView.setAdapter(reportsAdapter);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(FromDate);
        // The totals show zero while the day queries are still pending.
        BalanceText.setText("Balance \t " + String.format(format, Balance[0]));
        PaidText.setText("Paid \t " + String.format(format, Paid[0]));
        GrandText.setText("Grand Total \t " + String.format(format, Grand[0]));
        // One query per day, so size days send size queries and Replies counts their answers.
        for (int i = 1; i <= size; i++) {
            Log.v("aaaaaaa", i + "iiiii");
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            String mnth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String days = String.valueOf(calendar.get(Calendar.DATE));
            // Parts are not zero padded: a month index of 2 and a day of 9 give year-3-9, so
            // stored day keys must use this same form to be found.
            String DayNode = year + "-" + mnth + "-" + days;
            mRootReferance.child("SalesReport").child(DayNode).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Each child is one sale keyed by its ID. GrandAmount, Paid and Balance are
                    // read as text and parsed with Double.valueOf, so each must hold a number; the
                    // parsed value goes both into the cell and into the running total. Two sales
                    // with GrandAmount 100 and 50 leave Grand at 150, shown as 150.00 under
                    // "%.2f".
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        ReportsGS reportsGS = new ReportsGS();
                        reportsGS.setOne(snapshot.getKey());
                        reportsGS.setFrom("Sale");
                        reportsGS.setTwo(String.valueOf(snapshot.child("Date").getValue()));
                        reportsGS.setThree(String.valueOf(snapshot.child("PartyName").getValue()));
                        reportsGS.setFour(String.format(format, Double.valueOf(String.valueOf(snapshot.child("GrandAmount").getValue()))));
                        Grand[0] = Grand[0] + Double.valueOf(String.valueOf(snapshot.child("GrandAmount").getValue()));
                        Paid[0] = Paid[0] + Double.valueOf(String.valueOf(snapshot.child("Paid").getValue()));
                        Balance[0] = Balance[0] + Double.valueOf(String.valueOf(snapshot.child("Balance").getValue()));
                        reportsGS.setFive(String.format(format, Double.valueOf(String.valueOf(snapshot.child("Paid").getValue()))));
                        reportsGS.setSix(String.format(format, Double.valueOf(String.valueOf(snapshot.child("Balance").getValue()))));
                        reportsGSs.add(reportsGS);
                    }
                    // The grid and totals are redrawn only when the last of the range's replies
                    // arrives.
                    if (++Replies[0] == size) {
                        // A new adapter over the now complete list replaces the empty one set at
                        // the start of Calculate.
                        reportsAdapter = new ReportsAdapter(MIS_SalesReport.this, reportsGSs);
                        gridView.setAdapter(reportsAdapter);
                        BalanceText.setText("Balance \t " + String.format(format, Balance[0]));
                        PaidText.setText("Paid \t " + String.format(format, Paid[0]));
                        GrandText.setText("Grand \t " + String.format(format, Grand[0]));
                    }


                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            // Advances after the query is issued, so the loop covers FromDate through FromDate plus
            // size minus one days.
            calendar.add(Calendar.DATE, 1);
        }
    }

    // Returns the current time in milliseconds as a string
    public static String getToken() {
        String chars = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ234567890";
        // Two calls within the same millisecond return the same value.
        String token = String.valueOf(Calendar.getInstance().getTimeInMillis());
        Random rnd = new Random();
        StringBuilder sb1 = new StringBuilder(5);
        for (int i = 0; i < 2; i++) {
            sb1.append(chars.charAt(rnd.nextInt(chars.length())));

        }
        return token;
    }
}
