/*
 * Shows a vehicle's bills for a chosen day range as a grid with grand, paid and balance totals,
 * read from the Firebase Realtime Database under the company whose ID is kept in shared
 * preferences. When no ID is stored, onCreate asks for one, checks it against the company keys
 * that a live listener keeps in ClientIDs, saves it and restarts the activity with the same
 * extras. With an ID, Calculate starts one single read per day of the range and fills the grid
 * once every day has replied, and the calendar button changes the range and runs it again. Tapping
 * a non-receipt row looks up the customer by name and opens NewOrderPage for that voucher.
 */
package com.jallara.atlantaapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.jallara.atlantaapp.Views.ReportAdapter;
import com.jallara.atlantaapp.Views.ReportGS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SalesReport extends AppCompatActivity {
    GridView gridView;
    /**
     * Uid, VehicleNO, OrderID, CustomerID and CustomerName are copied from the launching intent's
     * extras in onCreate, and ClientID from shared preferences; VehicleNO picks the Bills branch
     * that Calculate reads.
     */
    String Uid, VehicleNO, OrderID, CustomerID, CustomerName,ClientID;
    Button NewOrderBtn, SalesReportBtn, CalendarButton;
    TextView CalendarText, TotalBalnceText, TotalGrandText, TotalPaidText;
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference mRoot = firebaseDatabase.getReference();
    /**
     * Set only when a ClientID is stored; it points at Companies/ClientID, and Calculate and the
     * row click handler both read below it.
     */
    DatabaseReference mRootReferance;
    /**
     * Keys of every child of Companies, replaced in full on each change the listener delivers; the
     * save dialog accepts an ID only if it is in this list.
     */
    ArrayList<String> ClientIDs = new ArrayList<>();
    /**
     * Parallel lists filled on each row tap, so a name and its customer key share an index.
     */
    ArrayList<String> CustomerNames = new ArrayList<>(), CustomerIDs = new ArrayList<>();
    /**
     * Number of decimals taken from the decimalPoint integer resource; format becomes, for
     * example, "%.2f" when it is 2, which prints 12.5 as "12.50".
     */
    int dec;
    String format;
    /**
     * Start of the report range, defaulting to the moment the activity is created; only its
     * calendar day matters to Calculate.
     */
    Date FromDate = new Date();
    /**
     * Number of consecutive days Calculate reads, starting at FromDate; 1 means FromDate's day
     * alone.
     */
    int Size = 1;
    /**
     * Kept so onDestroy can detach the live Companies listener, which otherwise keeps firing after
     * the activity is gone.
     */
    ValueEventListener CompaniesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_report);
        gridView = findViewById(R.id.gridView);
        CalendarButton = findViewById(R.id.CalendarButtton);
        CalendarText = findViewById(R.id.CalendarText);
        TotalBalnceText = findViewById(R.id.TotalBalance);
        TotalGrandText = findViewById(R.id.TotalGrandAmount);
        TotalPaidText = findViewById(R.id.TotalPaid);
        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the intent has no extras, so these reads need a launcher
        // that passes them; a missing key simply yields null.
        Uid = (String) bundle.get("Uid");
        VehicleNO = (String) bundle.get("VehicleNO");
        OrderID = (String) bundle.get("OrderID");
        CustomerID = (String) bundle.get("CustomerID");
        CustomerName = (String) bundle.get("CustomerName");
        dec = getApplicationContext().getResources().getInteger(R.integer.decimalPoint);
        format = "%." + dec + "f";

        // A live listener rather than a single read, so ClientIDs follows later additions or
        // removals of companies while the dialog is open.
        CompaniesListener = mRoot.child("Companies").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                ClientIDs.clear();
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    ClientIDs.add(dataSnapshot.getKey());

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });


        // The client ID stays stored until cleared.
        SharedPreferences preferneces = getApplicationContext().getSharedPreferences("ClientApiID", MODE_PRIVATE);
        ClientID =   preferneces.getString("ClientID", null);

        // With no stored ID, none of the report code below runs: no reads start and no click
        // handlers are attached until the activity restarts with a saved ID.
        if (ClientID == null) {
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextInputLayout textInputLayout = new TextInputLayout(this);
            textInputLayout.setLayoutParams(layoutParams);
            final EditText editText = new EditText(this);
            editText.setHint("Enter API ID");
            textInputLayout.addView(editText);

            layout.addView(textInputLayout);

            new AlertDialog.Builder(this).setView(layout).
                    setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ClientIDs holds only what the Companies listener has delivered so
                            // far; before its first reply the list is empty and every entry is
                            // refused.
                            if (ClientIDs.contains(editText.getText().toString().trim())) {
                                SharedPreferences.Editor editor = preferneces.edit();
                                editor.putString("ClientID", editText.getText().toString().trim());
                                editor.apply();
                                // Starting a fresh copy with the same extras and finishing this
                                // one reruns onCreate, which now finds the saved ID and takes the
                                // report path.
                                Intent i = new Intent(SalesReport.this, SalesReport.class);
                                i.putExtras(bundle);
                                startActivity(i);
                                finish();

                            } else {
                                new AlertDialog.Builder(SalesReport.this).setMessage("Enter a valid ID number").
                                        setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The preference is still unset here, so the
                                                // restarted activity shows the ID dialog again.
                                                Intent i = new Intent(SalesReport.this, SalesReport.class);
                                                i.putExtras(bundle);
                                                startActivity(i);
                                                finish();

                                            }
                                        }).create().show();
                            }

                        }
                    }).setCancelable(false).create().show();
        } else {
            mRootReferance = mRoot.child("Companies").child(ClientID);
            // keepSynced makes the client keep this vehicle's bills cached and current, so the
            // per-day single reads in Calculate can be answered from local data.
            mRoot.child("Companies").child(ClientID).child("Bills").child(VehicleNO).keepSynced(true);
            Calculate(VehicleNO, FromDate, Size);
            CalendarText.setText("From : " + new SimpleDateFormat("dd-MM-yyyy").format(FromDate) + "  -> To : " + new SimpleDateFormat("dd-MM-yyyy").format(FromDate));
            Log.v("zxcv", VehicleNO);


            CalendarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnSelectDateListener listener = new OnSelectDateListener() {
                        @Override
                        public void onSelect(List<Calendar> date) {
                            // The picker returns a list of days; the first becomes the range
                            // start, and its length becomes the day count Calculate walks forward
                            // from that start.
                            FromDate = new Date(date.get(0).getTimeInMillis());
                            Size = date.size();
                            Log.v("AAAAAAAAAA", Size + " ");
                            Calculate(VehicleNO, FromDate, Size);
                            CalendarText.setText("From : " + new SimpleDateFormat("dd-MM-yyyy").format(
                                    date.get(0).getTime()) + "  -> To : " + new SimpleDateFormat("dd-MM-yyyy")
                                    .format(date.get(date.size() - 1).getTime()));
                        }
                    };
                    DatePickerBuilder builder = new DatePickerBuilder(
                            SalesReport.this, listener)
                            .pickerType(CalendarView.RANGE_PICKER)
                            .date(Calendar.getInstance());


                    DatePicker picker = builder.build();
                    picker.show();
                }
            });
            Calculate(VehicleNO, FromDate, Size);
            CalendarText.setText("From : " + new SimpleDateFormat("dd-MM-yyyy").format(FromDate) + "  -> To : " + new SimpleDateFormat("dd-MM-yyyy").format(FromDate));
            gridView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Voucher number, type and party name are read back from the text
                            // shown in the tapped cell's views, not from the report list.
                            String VoucherNumber = ((TextView) view.findViewById(R.id.VoucherNumber)).getText().toString();
                            String Type = ((TextView) view.findViewById(R.id.Type)).getText().toString();
                            String CustomerName = ((TextView) view.findViewById(R.id.PartyName)).getText().toString();
                            // Calculate sets the type to the day key for bills that have Items and
                            // to "Receipt" otherwise, so only item bills can be opened.
                            if (!Type.equals("Receipt")) {
                                // A one-off read fetches all customers of the company on every
                                // tap, so the name lookup uses current data.
                                mRootReferance.child("Customers").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        CustomerNames.clear();
                                        CustomerIDs.clear();
                                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                            CustomerIDs.add(dataSnapshot.getKey());
                                            CustomerNames.add(String.valueOf(dataSnapshot.child("Name").getValue()));
                                        }

                                        // Matching is on the exact displayed name; indexOf takes
                                        // the first match, so when two customers share a name the
                                        // first key in snapshot order is used.
                                        if (CustomerNames.contains(CustomerName)) {
                                            Intent intent = new Intent(SalesReport.this, NewOrderPage.class);
                                            intent.putExtra("Uid", Uid);
                                            intent.putExtra("VehicleNO", VehicleNO);
                                            intent.putExtra("OrderID", VoucherNumber);
                                            intent.putExtra("From", "SalesReport");
                                            intent.putExtra("CustomerName", CustomerName);
                                            intent.putExtra("CustomerID", CustomerIDs.get(CustomerNames.indexOf(CustomerName)));
                                            intent.putExtra("RatePrivilege", "Disable");
                                            intent.putExtra("StockVisibiltyPrivilege", "Disable");
                                            intent.putExtra("GenerateInvoicePrivilege", "Disable");
                                            // Node carries the day key the bill is stored under,
                                            // as built by Calculate.
                                            intent.putExtra("Node", Type);
                                            startActivity(intent);

                                        } else {

                                            Toast.makeText(SalesReport.this, "Enter a valid customer name", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {

                                    }
                                });


                            } else {
                                Toast.makeText(SalesReport.this, "It is Receipt Invoice", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CompaniesListener is assigned in every onCreate before any branch, so it is set whenever
        // onCreate has run.
        mRoot.child("Companies").removeEventListener(CompaniesListener);
    }

    /**
     * Each call has its own result list, totals and reply counter, captured as one-element arrays
     * so the anonymous listeners can update them.
     */
    private void Calculate(String VehicleNO, Date FromDate, int Size) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(FromDate);
        final ArrayList<ReportGS> reportGSArrayList = new ArrayList<>();
        final Double[] TotalGrandAmount = {0.0};
        final Double[] TotalPaid = {0.0};
        final Double[] TotalBalance = {0.0};
        // A Double[] passed to String.format is taken as the varargs array itself, so these lines
        // print the starting 0.0 and clear the labels while the reads run.
        TotalBalnceText.setText("TOTAL BALANCE : " + String.format("%.1f", TotalBalance));
        TotalGrandText.setText("TOTAL GRAND : " + String.format("%.1f", TotalGrandAmount));
        TotalPaidText.setText("TOTAL PAID : " + String.format("%.1f", TotalPaid));
        final int[] Replies = {0};
        for (int i = 1; i <= Size; i++) {
            // Day keys are year-month-day without zero padding, so month 3 and day 5 give a key
            // ending in "-3-5"; the bills must be stored under keys built the same way.
            String DayNode = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "-" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            // DayNode is a new local on each pass, so each listener keeps its own day even though
            // the calendar moves on at the end of the loop.
            mRootReferance.child("Bills").child(VehicleNO).child(DayNode).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        Log.v("zxcv", dataSnapshot.getKey());
                        final ReportGS reportGS = new ReportGS();

                        // VoucherDate is read as epoch milliseconds in text; a missing child gives
                        // the text "null", which Long.valueOf rejects with NumberFormatException,
                        // and the Double.valueOf calls below behave the same way.
                        Date date = new Date(Long.valueOf(String.valueOf(dataSnapshot.child("VoucherDate").getValue())));
                        String humanDate = new SimpleDateFormat("dd-MM-yyyy : hh-mm").format(date);
                        reportGS.setVoucherNO(String.valueOf(dataSnapshot.child("OrderID").getValue()));
                        reportGS.setDate(humanDate);
                        reportGS.setPartyName(String.valueOf(dataSnapshot.child("CustomerName").getValue()));
                        reportGS.setGrantAmount(String.format(format,
                                Double.valueOf(String.valueOf(dataSnapshot.child("BillAmount").getValue()))));

                        // Amount paid is cash plus card received
                        Double CashPayment = Double.valueOf(String.valueOf(dataSnapshot.child("CashReceived").getValue()));
                        Double CardPayment = Double.valueOf(String.valueOf(dataSnapshot.child("CardReceived").getValue()));
                        Double AllPayment = CashPayment + CardPayment;
                        // The bill amount is parsed again for the running total, while the grid
                        // shows it as already formatted text.
                        TotalGrandAmount[0] = TotalGrandAmount[0] + Double.valueOf(String.valueOf(dataSnapshot.child("BillAmount").getValue()));
                        TotalBalance[0] = TotalBalance[0] + Double.valueOf(String.valueOf(dataSnapshot.child("Balance").getValue()));
                        TotalPaid[0] = TotalPaid[0] + AllPayment;
                        reportGS.setPaid(String.format(format, AllPayment));
                        reportGS.setBalance(String.format(format, Double.valueOf(String.valueOf(dataSnapshot.child("Balance").getValue()))));

                        // An Items child marks an item bill; a bill without one counts as a
                        // receipt and cannot be opened from the grid.
                        if (dataSnapshot.child("Items").getValue() != null) {
                            reportGS.setType(DayNode);
                        } else {
                            reportGS.setType("Receipt");
                        }
                        reportGSArrayList.add(reportGS);
                    }
                    // Each day has its own one-off read sharing the same list and totals, and the
                    // last of the range's replies to arrive pushes the list and totals to the
                    // grid and labels.
                    if (++Replies[0] == Size) {
                        ReportAdapter reportAdapter = new ReportAdapter(SalesReport.this, reportGSArrayList);
                        gridView.setAdapter(reportAdapter);
                        TotalBalnceText.setText("TOTAL BALANCE : " + String.format(format, TotalBalance[0]));
                        TotalGrandText.setText("TOTAL GRAND : " + String.format(format, TotalGrandAmount[0]));
                        TotalPaidText.setText("TOTAL PAID : " + String.format(format, TotalPaid[0]));
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
            // Moves one calendar day forward, so with Size 3 the reads cover the start day and the
            // two days after it, across month and year ends.
            calendar.add(Calendar.DATE, 1);

        }
    }

    /**
     * Returns the current epoch time in milliseconds as decimal text, so two calls in the same
     * millisecond give the same value.
     */
    public static String getToken() {
        int len = 2;

        String ALLOWED_CHARACTERS = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ234567890";

        long timestamp = Calendar.getInstance().getTimeInMillis();

        Random random = new Random();

        StringBuilder randStr = new StringBuilder(5);
        for (int i = 0; i < len; i++) {
            int ranChar = random.nextInt(ALLOWED_CHARACTERS.length());
            randStr.append(ALLOWED_CHARACTERS.charAt(ranChar));
        }

        StringBuilder token = new StringBuilder();
        // Only the timestamp is appended, so the token is the millisecond count alone.
        token = token.append(String.valueOf(timestamp));

        return token.toString();
    }

}
