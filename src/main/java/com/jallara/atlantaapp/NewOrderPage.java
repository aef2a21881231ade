/*
 * Shows one order, or a settled bill, for a vehicle from Firebase Realtime Database, and lets the
 * user add, edit and delete its item lines, set a delivery date, record payment and open printing.
 * onCreate reads the launch extras and picks the node: "Bills" for the sales report, otherwise
 * "Order". With no ClientID cached, it only asks for one and relaunches itself; with one, it loads
 * the currency symbol and decimal count, attaches a live order listener and wires the buttons. The
 * order listener rebuilds the grid, the totals and the parallel UsedIDs, UsedItemIDs, UsedItemQtys
 * and UsedItemsUnits lists, and Go reads those lists to spot duplicate lines. Go opens the item
 * editor, which keeps its own live listener on the company's Items, writes lines under
 * Order/VehicleNO/OrderID/Items and reopens a blank editor after each save.
 */
package com.jallara.atlantaapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.jallara.atlantaapp.Views.ItemListAdapter;
import com.jallara.atlantaapp.Views.MainGS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class NewOrderPage extends AppCompatActivity {

    /**
     * The default database instance; mRoot is its root, and every path here starts under
     * Companies.
     */
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

    DatabaseReference mRoot = firebaseDatabase.getReference();
    /**
     * Points at Companies/ClientID and is assigned only in the branch where a ClientID is known.
     * The order listener, the button handlers and Go all dereference it, so they run only after
     * that assignment.
     */
    DatabaseReference mRootReferance;
    Button Additem, Settlement, PrintButton;
    /**
     * DateText and OrderingDate are both looked up from R.id.date, so they are the same view; the
     * order listener writes the ordering date into it.
     */
    TextView DateText, InvoiceNumberText, OrderingDate, DeliveryDateText, BillAmountText, CurrencyIcon, CustomerNameText;
    GridView gridView;
    Button CalendarButton;
    /**
     * Each privilege is compared only with "Disable"; any other value, including an unexpected
     * one, leaves the feature on.
     */
    String RatePrivilege, StockVisibiltyPrivilege,
            GenerateInvoicePrivilege;
    /**
     * ClientID and the cached DecimalPoint come from the "ClientApiID" preferences. Node is
     * "Bills" or "Order" and chooses which subtree the order listener reads. format is the
     * String.format pattern built from DecimalPoint. RoundOffType holds "MINUS" or "PLUS" and
     * decides the sign of RoundOff.
     */
    String ClientID, Node, From, DecimalPoint, format, CurrencyUniCode, RoundOffType;
    /**
     * Holds the keys of every company under Companies and is refreshed by CompaniesListener; the
     * ClientID dialog accepts a typed ID only if it appears here.
     */
    ArrayList<String> ClientIDs = new ArrayList<>();
    ArrayList<String> CustomerNames = new ArrayList<>();
    ArrayList<String> CustomerIDs = new ArrayList<>();
    /**
     * These four lists are parallel: index i in each describes the same item line of the order
     * (its key, ItemID, Qty and Unit). Only the order listener clears and refills them, in
     * snapshot order.
     */
    ArrayList<String> UsedItemsUnits = new ArrayList<>();
    ArrayList<String> UsedItemIDs = new ArrayList<>();
    ArrayList<String> UsedItemQtys = new ArrayList<>();
    ArrayList<String> UsedIDs = new ArrayList<>();
    /**
     * Holds the delivery date. It starts as now, follows the order's DeliveryDate when present, is
     * replaced by the date picker, and is written as DeliveryDate on every item save.
     */
    Calendar cal = Calendar.getInstance();

    /**
     * The sum of every line's Total, tax included, from the latest order snapshot; the settlement
     * dialog uses it as the bill.
     */
    Double TotalAmount = 0.0;
    String Uid="";
    String VehicleNO="";
    String OrderID="";
    String CustomerName = "";
    String CustomerID = "";
    /**
     * Settlement figures loaded from the order and then changed by the settlement dialog's
     * watchers, which keep Balance equal to Bill - Cash - Card + RoundOff.
     */
    Double Bill = 0.0, Cash = 0.0, Card = 0.0, RoundOff = 0.0, Balance = 0.0;
    /**
     * Both listeners are kept so that onDestroy can detach them; OrderListener stays null when no
     * ClientID is known.
     */
    ValueEventListener CompaniesListener, OrderListener;

    /**
     * Sets the screen up from the launch extras. The Bundle must be present, and From and
     * GenerateInvoicePrivilege must be non-null, because .equals is called on them directly.
     * Everything that reads the order waits for the ClientID branch further down.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order_page);
        BillAmountText = findViewById(R.id.BillAmount);
        CustomerNameText = findViewById(R.id.CustomerNameText);
        DateText = findViewById(R.id.date);
        InvoiceNumberText = findViewById(R.id.invoicenumber);
        CalendarButton = findViewById(R.id.CalendarButtton);
        DeliveryDateText = findViewById(R.id.DeliveryDateText);
        OrderingDate = findViewById(R.id.date);
        Settlement = findViewById(R.id.generateInvoice);
        gridView = findViewById(R.id.gridView);
        Additem = findViewById(R.id.Additem);
        CurrencyIcon = findViewById(R.id.currencyicon);
        PrintButton = findViewById(R.id.PrintButton);
        // The extras are cast straight to String, so each one must be put as a String by the
        // caller; a missing key gives null here.
        Bundle bundle = this.getIntent().getExtras();
        Uid = (String) bundle.get("Uid");
        VehicleNO = (String) bundle.get("VehicleNO");
        OrderID = (String) bundle.get("OrderID");
        CustomerID = (String) bundle.get("CustomerID");
        CustomerName = (String) bundle.get("CustomerName");
        GenerateInvoicePrivilege = (String) bundle.get("GenerateInvoicePrivilege");
        RatePrivilege = (String) bundle.get("RatePrivilege");
        StockVisibiltyPrivilege = (String) bundle.get("StockVisibiltyPrivilege");
        From = (String) bundle.get("From");
        Log.v("zxcv",VehicleNO+" Vehicle Number1");
        // The sales report opens a bill read-only. The path becomes Bills/VehicleNO/node/OrderID.
        // For example, VehicleNO "V1" with Node extra "N7" reads Bills/V1/N7/OrderID. Adding
        // items, changing the date and settling are switched off.
        if (From.equals("SalesReport")) {
            String node = (String) bundle.get("Node");
            VehicleNO = VehicleNO + "/" + node;
            Node = "Bills";
            Additem.setVisibility(View.GONE);
            CalendarButton.setEnabled(false);
            Settlement.setVisibility(View.GONE);
        } else {

            Node = "Order";
        }


        // Shows or hides the settle button from the privilege alone: "Disable" hides it and any
        // other value shows it.
        if (GenerateInvoicePrivilege.equals("Disable")) {
            Settlement.setVisibility(View.GONE);
        } else {
            Settlement.setVisibility(View.VISIBLE);
        }
        // The invoice number shown is the OrderID itself, and the customer name is the one passed
        // in rather than one read from the database.
        InvoiceNumberText.setText(OrderID);
        CustomerNameText.setText(CustomerName);


        // A live listener on all companies, registered before the ClientID check so that the
        // validation list starts filling at once. If SAVE is tapped before its first snapshot
        // arrives, ClientIDs is still empty and any ID is rejected.
        CompaniesListener = mRoot.child("Companies").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ClientIDs.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    ClientIDs.add(data.getKey());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The "ClientApiID" preferences cache ClientID, CurrencyIcon and DecimalPoint, so later
        // launches skip those database reads.
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("ClientApiID", Context.MODE_PRIVATE);

        ClientID = prefs.getString("ClientID", null);

        // With no ClientID, only the entry dialog is built. No order listener or button handler is
        // attached, so the screen stays inert until the relaunch.
        if (ClientID == null) {

            // The dialog body is built in code: an EditText wrapped in a TextInputLayout inside a
            // full-width LinearLayout.
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final TextInputLayout textInputLayout = new TextInputLayout(this);
            textInputLayout.setLayoutParams(layoutParams);
            final EditText editText = new EditText(this);
            editText.setHint("Enter API ID");
            textInputLayout.addView(editText);
            linearLayout.addView(textInputLayout);


            // setCancelable(false) stops back or an outside tap from closing it, so the user has
            // to answer with SAVE.
            new AlertDialog.Builder(NewOrderPage.this).setView(linearLayout)
                    .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // A known ID is saved, and then this screen is launched again with the
                            // privilege, order, customer, user, vehicle and From extras. On that
                            // launch onCreate finds a ClientID and sets everything up.
                            if (ClientIDs.contains(editText.getText().toString().trim())) {

                                // The trimmed text is saved with apply(), which writes in the
                                // background; the relaunched screen reads the value back from the
                                // same preferences object.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("ClientID", editText.getText().toString().trim());
                                editor.apply();
                                Intent intent = new Intent(NewOrderPage.this, NewOrderPage.class);
                                intent.putExtra("RatePrivilege", RatePrivilege);
                                intent.putExtra("StockVisibiltyPrivilege", StockVisibiltyPrivilege);
                                intent.putExtra("GenerateInvoicePrivilege", GenerateInvoicePrivilege);
                                intent.putExtra("OrderID", OrderID);
                                intent.putExtra("CustomerID", CustomerID);
                                intent.putExtra("CustomerName", CustomerName);
                                intent.putExtra("Uid", Uid);
                                intent.putExtra("VehicleNO", VehicleNO);
                                intent.putExtra("From", From);
                                startActivity(intent);
                                finish();
                            } else {
                                // An unknown ID saves nothing. The only button, Cancel, relaunches
                                // this screen with the same extras, so the ID dialog appears
                                // again.
                                AlertDialog alertDialog = new AlertDialog.Builder(NewOrderPage.this).setMessage("Enter a valid ID number")
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                Intent intent = new Intent(NewOrderPage.this, NewOrderPage.class);
                                                intent.putExtra("RatePrivilege", RatePrivilege);
                                                intent.putExtra("StockVisibiltyPrivilege", StockVisibiltyPrivilege);
                                                intent.putExtra("GenerateInvoicePrivilege", GenerateInvoicePrivilege);
                                                intent.putExtra("OrderID",OrderID);
                                                intent.putExtra("CustomerID", CustomerID);
                                                intent.putExtra("CustomerName", CustomerName);
                                                intent.putExtra("Uid",Uid);
                                                intent.putExtra("VehicleNO", VehicleNO);
                                                intent.putExtra("From", From);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }).create();
                                alertDialog.show();

                            }
                        }
                    }).setCancelable(false).create().show();
        } else {
            // The cached currency value is used as is. Only when it is missing is the company's
            // Details/CurrencyIcon read once and then cached.
            CurrencyUniCode = prefs.getString("CurrencyIcon", null);


            if (CurrencyUniCode != null) {
                // The first two characters are skipped, the rest is parsed as a base-16 code point
                // and shown as a single char. For example, a stored "U+0041" becomes 0x41 and
                // shows "A". A value shorter than two characters or not in hex would throw here.
                int code = Integer.parseInt(CurrencyUniCode.substring(2), 16);
                CurrencyIcon.setText(Character.toString((char) code));
                CurrencyIcon.setBackground(null);

            } else {
                // A single read, not a live listener, so a later change in the database reaches
                // this screen only after the cache is cleared. A missing value leaves the icon
                // view as it was.
                mRoot.child("Companies").child(ClientID).child("Details").child("CurrencyIcon").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.getValue() != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("CurrencyIcon", String.valueOf(dataSnapshot.getValue()));
                            CurrencyUniCode = String.valueOf(dataSnapshot.getValue());
                            editor.apply();
                            int code = Integer.parseInt(String.valueOf(dataSnapshot.getValue()).substring(2), 16);
                            CurrencyIcon.setText(Character.toString((char) code));
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
            // DecimalPoint becomes a format pattern. Example: "2" gives "%.2f", which prints 12.5
            // as "12.50". Until it is known, the app's default decimal count is used.
            format = "%." + getResources().getInteger(R.integer.decimalPoint) + "f";
            // DecimalPoint is stored as text and parsed with Integer.valueOf, so a non-integer
            // value throws. When it is fetched from the database, format changes only after the
            // read returns, and text formatted before then keeps the default precision.
            DecimalPoint = prefs.getString("DecimalPoint", null);

            if (DecimalPoint != null) {
                format = "%." + Integer.valueOf(DecimalPoint) + "f";
            } else {

                // Like the currency read, this runs once and caches the result; when the company
                // has no DecimalPoint, the resource default stays in effect.
                mRoot.child("Companies").child(ClientID).child("Details").child("DecimalPoint").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.getValue() != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("DecimalPoint", String.valueOf(dataSnapshot.getValue()));
                            DecimalPoint = String.valueOf(dataSnapshot.getValue());
                            editor.apply();

                            format = "%." + Integer.valueOf(DecimalPoint) + "f";
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }


            // keepSynced keeps the company's Items cached locally, so the editor's Items listener
            // in Go can answer from the local cache.
            mRoot.child("Companies").child(ClientID).child("Items").keepSynced(true);
            mRootReferance = mRoot.child("Companies").child(ClientID);

            // Also keeps this vehicle's orders (or bills) synced, so the order listener below gets
            // data from the local cache.
            mRootReferance.child(Node).child(VehicleNO).keepSynced(true);
            Log.v("asdf","Node"+Node+" "+VehicleNO+" "+OrderID);
            // Live listener on the one order or bill. Every change, including this screen's own
            // writes, re-runs the full rebuild below.
            OrderListener = mRootReferance.child(Node).child(VehicleNO).child(OrderID).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // mainGSs is cleared and refilled on each snapshot; a new adapter is built
                    // over it at the end, so the grid always shows the latest lines.
                    mainGSs.clear();
                    Double Tax = 0.0;
                    TotalAmount = 0.0;

                    // Dates are stored as epoch milliseconds and read through String.valueOf and
                    // Long.valueOf, so a string or a number both work. Only DeliveryDate also
                    // moves cal, so the picker opens on the saved day; without it, today is shown
                    // and cal keeps its previous value.
                    if (dataSnapshot.child("DeliveryDate").getValue() != null) {
                        Date d = new Date(Long.valueOf(String.valueOf(dataSnapshot.child("DeliveryDate").getValue())));
                        DeliveryDateText.setText(new SimpleDateFormat("dd-MM-yyyy").format(d));
                        cal.setTime(d);

                    } else {
                        DeliveryDateText.setText(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
                    }
                    if (dataSnapshot.child("OrderingDate").getValue() != null) {
                        Date d = new Date(Long.valueOf(String.valueOf(dataSnapshot.child("OrderingDate").getValue())));
                        OrderingDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(d));
                    } else {
                        OrderingDate.setText(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
                    }
                    // Each payment field is overwritten only when present, so a field missing from
                    // the snapshot keeps whatever value the field held before.
                    if (dataSnapshot.child("CashReceived").getValue() != null) {
                        Cash = Double.valueOf(String.valueOf(dataSnapshot.child("CashReceived").getValue()));
                    }
                    if (dataSnapshot.child("CardReceived").getValue() != null) {
                        Card = Double.valueOf(String.valueOf(dataSnapshot.child("CardReceived").getValue()));
                    }
                    if (dataSnapshot.child("RoundOff").getValue() != null) {
                        RoundOff = Double.valueOf(String.valueOf(dataSnapshot.child("RoundOff").getValue()));
                    }
                    if (dataSnapshot.child("Balance").getValue() != null) {
                        Balance = Double.valueOf(String.valueOf(dataSnapshot.child("Balance").getValue()));
                    }
                    if(dataSnapshot.child("BillAmount").getValue() !=null){
                        Bill = Double.valueOf(String.valueOf(dataSnapshot.child("BillAmount").getValue()));
                    }
                    // With no RoundOffType stored, the round-off is treated as a deduction
                    // ("MINUS").
                    if (dataSnapshot.child("RoundOffType").getValue() != null) {
                        RoundOffType = String.valueOf(dataSnapshot.child("RoundOffType").getValue());
                    } else {
                        RoundOffType = "MINUS";
                    }
                    // The parallel Used* lists are cleared together and appended together in the
                    // loop, which keeps their indexes aligned.
                    UsedItemIDs.clear();
                    UsedItemQtys.clear();
                    UsedItemsUnits.clear();
                    UsedIDs.clear();
                    // QTY counts item lines, not units ordered. For example, three lines of 5 each
                    // give QTY 3; that count is written to the order as "Qty".
                    int QTY = 0;
                    for (DataSnapshot dataSnapshot2 : dataSnapshot.child("Items").getChildren()) {
                        MainGS mainGS = new MainGS();
                        QTY = QTY + 1;
                        mainGS.setName(String.valueOf(dataSnapshot2.child("ItemName").getValue()));
                        // Total goes through String.valueOf and Double.valueOf, so it reads both
                        // the formatted strings written for new lines and the Doubles written for
                        // merged lines. For example, "12.5" with "%.2f" displays as "12.50".
                        mainGS.setAmount(String.format(format, Double.valueOf(String.valueOf(dataSnapshot2.child("Total").getValue()))));
                        TotalAmount = TotalAmount + Double.valueOf(String.valueOf(dataSnapshot2.child("Total").getValue()));
                        mainGS.setID(dataSnapshot2.getKey());
                        mainGS.setQty(String.valueOf(dataSnapshot2.child("Qty").getValue()));
                        mainGS.setItemID(String.valueOf(dataSnapshot2.child("ItemID").getValue()));
                        mainGS.setUnit(String.valueOf(dataSnapshot2.child("Unit").getValue()));

                        // The tax is shown on the row only when it is non-zero at one decimal. For
                        // example, 0.04 formats as "0.0" and is left off, while 1.2 is shown.
                        if (dataSnapshot2.child("TaxAmount").getValue() != null) {

                            if (!String.format("%.1f", Double.valueOf(String.valueOf(dataSnapshot2.child("TaxAmount").getValue()))).equals("0.0")) {

                                mainGS.setTax(String.valueOf(dataSnapshot2.child("TaxAmount").getValue()));
                            }
                        }
                        mainGS.setRate(String.valueOf(dataSnapshot2.child("Rate").getValue()));
                        mainGSs.add(mainGS);
                        UsedItemIDs.add(String.valueOf(dataSnapshot2.child("ItemID").getValue()));
                        UsedIDs.add(dataSnapshot2.getKey());
                        UsedItemQtys.add(String.valueOf(dataSnapshot2.child("Qty").getValue()));
                        UsedItemsUnits.add(String.valueOf(dataSnapshot2.child("Unit").getValue()));
                        // Tax adds up each line's TaxAmount for the order summary, even the small
                        // values that were left off the row.
                        Tax = Tax + Double.valueOf(String.valueOf(dataSnapshot2.child("TaxAmount").getValue()));
                    }

                    ItemListAdapter adapter = new ItemListAdapter(NewOrderPage.this, mainGSs);
                    gridView.setAdapter(adapter);

                    // For a live order that has lines, the computed summary is written back to the
                    // same order. The write changes the node this listener watches, so the
                    // listener fires again with the stored summary. Bills from the sales report
                    // are never written here.
                    if (!mainGSs.isEmpty()) {
                        if (!From.equals("SalesReport")) {
                            Map<String, Object> userinfo = new HashMap<>();

                            userinfo.put("CustomerName", CustomerName);
                            userinfo.put("CustomerID", CustomerID);
                            userinfo.put("Amount", TotalAmount);
                            userinfo.put("OrderID", OrderID);
                            userinfo.put("TaxAmount", Tax);
                            userinfo.put("UpdatedBy", Uid);
                            userinfo.put("Qty", QTY);
                            mRootReferance.child("Order").child(VehicleNO).child(OrderID).updateChildren(userinfo);
                        }
                    }
                    // The bill text uses format, so before a fetched DecimalPoint arrives it shows
                    // the resource default precision.
                    BillAmountText.setText(String.format(format, TotalAmount));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


            // Opens a single-day picker. The chosen day is kept in cal and shown; a past day is
            // refused, and the text becomes "Select Date".
            CalendarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnSelectDateListener onSelectDateListener = new OnSelectDateListener() {

                        @Override
                        public void onSelect(List<Calendar> calendar) {
                            // Only today or a later day is accepted as delivery date
                            if (new SimpleDateFormat("yyyyMMdd").format(new Date()).compareTo(new SimpleDateFormat("yyyyMMdd").format(calendar.get(0).getTime())) <= 0) {
                                // Both sides are equal-length yyyyMMdd digit strings, so comparing
                                // them as text orders them as dates and ignores the time of day;
                                // today itself passes.
                                cal = calendar.get(0);
                                DeliveryDateText.setText(new SimpleDateFormat("dd-MM-yyyy").format(calendar.get(0).getTime()));
                                // DeliveryDate is written at once only when the order already has
                                // lines. Otherwise it lives in cal until the first item save
                                // writes it.
                                if (!UsedIDs.isEmpty()) {
                                    mRootReferance.child("Order").child(VehicleNO).child(OrderID).child("DeliveryDate").setValue(cal.getTimeInMillis());
                                }
                            } else {
                                // "Select Date" is the marker that the settlement button checks,
                                // so settling is blocked until a valid day is picked.
                                DeliveryDateText.setText("Select Date");
                            }

                        }
                    };

                    // The picker opens on cal, which is the saved delivery date, the last pick, or
                    // now.
                    DatePickerBuilder builder = new DatePickerBuilder(NewOrderPage.this, onSelectDateListener)
                            .pickerType(CalendarView.ONE_DAY_PICKER)
                            .date(cal);
                    DatePicker datePicker = builder.build();
                    datePicker.show();

                }
            });
            // Printing needs at least one displayed line. PrintingPage gets From "Order" plus
            // Node, so it knows whether to read Order or Bills.
            PrintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mainGSs.isEmpty()) {
                        Intent intent = new Intent(NewOrderPage.this, PrintingPage.class);
                        intent.putExtra("Uid",Uid);
                        intent.putExtra("VehicleNO", VehicleNO);
                        intent.putExtra("From", "Order");
                        intent.putExtra("OrderID", OrderID);
                        intent.putExtra("Node", Node);

                        startActivity(intent);
                    } else {

                        Toast.makeText(NewOrderPage.this, "Please add items", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Tapping a row opens the editor for that line, but only outside the sales report.
            if (!From.equals("SalesReport")) {
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {


                        // The row views hold the line's values as text; ID is the line's key under
                        // Items, and Go treats a non-empty key as editing an existing line.
                        TextView ItemName = view.findViewById(R.id.Name);
                        TextView ID = view.findViewById(R.id.ID);
                        TextView Qty = view.findViewById(R.id.Qty);
                        TextView Unit = view.findViewById(R.id.Unit);
                        TextView ItemID = view.findViewById(R.id.ItemID);
                        TextView Rate = view.findViewById(R.id.Rate);


                        Go(ItemName.getText().toString(), ID.getText().toString(), Qty.getText().toString(), Unit.getText().toString(), ItemID.getText().toString(), Rate.getText().toString());


                    }
                });
            }

            // A long press deletes a line after confirmation. The delete always targets the Order
            // subtree, whatever Node is.
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    final TextView ItemName = view.findViewById(R.id.Name);
                    final TextView ID = view.findViewById(R.id.ID);
                    final TextView Qty = view.findViewById(R.id.Qty);
                    final TextView Unit = view.findViewById(R.id.Unit);
                    final TextView ItemID = view.findViewById(R.id.ItemID);

                    AlertDialog alertDialog = new AlertDialog.Builder(NewOrderPage.this).setMessage("Confirm deletion")
                            .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The item is removed first, then the order is read once. The
                                    // local write applies before the read, so the snapshot no
                                    // longer holds that item.
                                    mRootReferance.child("Order").child(VehicleNO).child(OrderID).child("Items").child(ID.getText().toString()).removeValue();
                                    mRootReferance.child("Order").child(VehicleNO).child(OrderID).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // An order without items is moved to DeletedOrder
                                            if (dataSnapshot.child("Items").getValue() == null) {
                                                // The order is removed and its snapshot copied under
                                                // DeletedOrder/OrderID. The copy uses the value
                                                // already read, so it keeps the order's data even
                                                // though the node is gone.
                                                mRootReferance.child("Order").child(VehicleNO).child(OrderID).removeValue();
                                                mRootReferance.child("DeletedOrder").child(OrderID).setValue(dataSnapshot.getValue());
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                            }).setNeutralButton("CANCEL", null).create();
                    alertDialog.show();
                    // Returning true consumes the long press, so no ordinary click follows.
                    return true;
                }
            });
            Additem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the editor for a new line. itemID is a single space rather than empty,
                    // so in Go's Items listener no item key equals it (unless a key is a single
                    // space), and every item takes the branch for an item not being edited.
                    Go("", "", "", "", " ", "");
                }
            });


            // Builds the settlement dialog and shows it only when the order has lines and a
            // delivery date was chosen. The watchers are attached either way.
            Settlement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View alertView = getLayoutInflater().inflate(R.layout.settlement_page, null);
                    final EditText TotalAmountText = alertView.findViewById(R.id.TotalAmount);
                    final EditText BillAmount = alertView.findViewById(R.id.BillAmount);
                    final EditText VoucherNo = alertView.findViewById(R.id.VoucherNO);
                    final EditText CashReceived = alertView.findViewById(R.id.CashReceived);
                    final EditText CardReceived = alertView.findViewById(R.id.CardRecived);
                    final EditText RoundOffText = alertView.findViewById(R.id.RoundOff);
                    final Button RoundOffButton = alertView.findViewById(R.id.RoundOffButton);
                    final EditText BalanceAmount = alertView.findViewById(R.id.BalanceAmount);
                    final Button saveButton = alertView.findViewById(R.id.Save);
                    // The payment fields accept digits and a decimal point only, so the watchers
                    // mostly see parseable text; "" and "." are handled there.
                    CashReceived.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    CardReceived.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    RoundOffText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    VoucherNo.setText(OrderID);
                    BillAmount.setEnabled(false);
                    BalanceAmount.setEnabled(false);
                    AlertDialog alertDialog = new AlertDialog.Builder(NewOrderPage.this, R.style.PlacesAutocompleteThemeFullscreen).create();
                    alertDialog.setView(alertView);
                    // The total is shown raw through String.valueOf, not through format. For
                    // example, 12.5 shows as "12.5", while the bill field below shows "12.50".
                    TotalAmountText.setText(String.valueOf(TotalAmount));
                    // Bill is reset to the current total each time the dialog opens. Balance is
                    // seeded with the total only while it is exactly 0.0, so a stored balance is
                    // kept.
                    Bill = TotalAmount;
                    if (Balance == 0.0) {
                        Balance = TotalAmount;
                    }
                    BillAmount.setText(String.format(format, Bill));
                    // Fields are prefilled only for non-zero values, so an empty field shows its
                    // hint instead of 0.
                    if (Cash != 0.0) {
                        CashReceived.setText(String.format(format, Cash));
                    }
                    if (Card != 0) {
                        CardReceived.setText(String.format(format, Card));
                    }


                    if (RoundOff != 0.0) {
                        // The round-off is always shown as a positive number; its sign comes from
                        // RoundOffType, which also sets the arrow icon.
                        RoundOffText.setText(String.format(format, Math.abs(RoundOff)));
                    }
                    if (RoundOffType.equals("MINUS")) {
                        RoundOffButton.setBackgroundResource(R.drawable.ic_arrow_downward_black_24dp);
                    } else {
                        RoundOffButton.setBackgroundResource(R.drawable.ic_arrow_upward_black_24dp);
                    }
                    if (Balance != 0.0) {
                        BalanceAmount.setText(String.format(format, Balance));
                    }
                    // A long press empties the field, which fires its watcher and resets the value
                    // to 0. Returning false lets the default long-press handling run as well.
                    CashReceived.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            CashReceived.getText().clear();
                            return false;
                        }
                    });
                    CardReceived.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            CardReceived.getText().clear();
                            return false;
                        }
                    });
                    RoundOffText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            RoundOffText.getText().clear();
                            return false;
                        }
                    });
                    Log.v("mnbv", TotalAmount + "   " + Bill + "     " + Cash + "    " + Card + "     " + RoundOff + "     " + Balance);
                    // Every change to the cash text recomputes Balance from all four figures.
                    CashReceived.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            // "" and "." become 0 because Double.valueOf would throw on them.
                            if (charSequence.toString().equals("") || charSequence.toString().equals(".")) {
                                Cash = 0.0;
                            } else {
                                Cash = Double.valueOf(charSequence.toString().trim());
                            }
                            // For example, Bill 100, Cash 60, Card 30 and RoundOff -0.5 give
                            // Balance 100 - 60 - 30 - 0.5 = 9.5.
                            Balance = Bill - Cash - Card + RoundOff;
                            BalanceAmount.setText(String.format(format, Balance));
                            CardReceived.setError(null);
                            Log.v("mnbv", TotalAmount + "   " + Bill + "     " + Cash + "    " + Card + "     " + RoundOff + "     " + Balance);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    // Same handling as cash, but for the card amount.
                    CardReceived.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            if (charSequence.toString().equals("") || charSequence.toString().equals(".")) {
                                Card = 0.0;
                            } else {
                                Card = Double.valueOf(charSequence.toString().trim());
                            }
                            Balance = Bill - Cash - Card + RoundOff;
                            BalanceAmount.setText(String.format(format, Balance));
                            CashReceived.setError(null);
                            Log.v("mnbv", TotalAmount + "   " + Bill + "     " + Cash + "    " + Card + "     " + RoundOff + "     " + Balance);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    // The round-off text is taken as a size only; the sign comes from
                    // RoundOffType. For example, "0.5" with MINUS stores -0.5, which lowers
                    // Balance by 0.5.
                    RoundOffText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            if (charSequence.toString().equals("") || charSequence.toString().equals(".")) {
                                RoundOff = 0.0;
                            } else {
                                RoundOff = Double.valueOf(charSequence.toString().trim());
                            }
                            if (RoundOffType.equals("MINUS")) {
                                RoundOff = Math.abs(RoundOff) * -1;
                            } else {
                                RoundOff = Math.abs(RoundOff);
                            }

                            Balance = Bill - Cash - Card + RoundOff;
                            BalanceAmount.setText(String.format(format, Balance));
                            Log.v("mnbv", TotalAmount + "   " + Bill + "     " + Cash + "    " + Card + "     " + RoundOff + "     " + Balance);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    // Flips between MINUS and PLUS and swaps the arrow. With the field empty, the
                    // type still flips, but RoundOff and Balance are not recomputed, and the field
                    // shows an error.
                    RoundOffButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (RoundOffType.equals("MINUS")) {
                                RoundOffType = "PLUS";
                                RoundOffButton.setBackgroundResource(R.drawable.ic_arrow_upward_black_24dp);
                            } else {
                                RoundOffButton.setBackgroundResource(R.drawable.ic_arrow_downward_black_24dp);
                                RoundOffType = "MINUS";
                            }
                            if (RoundOffText.getText().toString().trim().equals("") || RoundOffText.getText().toString().trim().equals(".")) {
                                RoundOffText.setError("Please fill");
                            } else {
                                if (RoundOffType.equals("MINUS")) {
                                    // The absolute value is re-signed, so repeated toggles move
                                    // RoundOff between -x and +x without changing its size.
                                    RoundOff = Math.abs(RoundOff) * -1;
                                } else {
                                    RoundOff = Math.abs(RoundOff);
                                }
                                Balance = Bill - Cash - Card + RoundOff;
                                BalanceAmount.setText(String.format(format, Balance));
                                Log.v("mnbv", TotalAmount + "   " + Bill + "     " + Cash + "    " + Card + "     " + RoundOff + "     " + Balance);
                            }
                        }
                    });
                    // Simulated tap to focus the cash field once the dialog is shown
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            CashReceived.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                            CashReceived.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                        }
                    }, 200);

                    // Settling needs at least one line in the last order snapshot and a delivery
                    // date other than the refusal marker; otherwise only a toast shows.
                    if (UsedIDs.isEmpty()) {
                        Toast.makeText(NewOrderPage.this, "Please Select Items", Toast.LENGTH_SHORT).show();
                    } else {
                        if (DeliveryDateText.getText().toString().equals("Select Date")) {
                            Toast.makeText(NewOrderPage.this, "Please Select Delivery Date", Toast.LENGTH_SHORT).show();
                        } else {
                            alertDialog.show();

                        }
                    }
                    // Save asks for confirmation, then writes the settlement and moves on to
                    // printing.
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            new AlertDialog.Builder(NewOrderPage.this).setMessage("Order is completed \nWould you like to settle the bill ?")
                                    .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            // updateChildren writes only these keys and leaves the
                                            // order's items and summary as they are. TotalReceived
                                            // is Cash + Card; for example, 60 + 30 gives 90.
                                            Map<String, Object> userinfo = new HashMap<>();
                                            userinfo.put("BillAmount", Bill);
                                            userinfo.put("CashReceived", Cash);
                                            userinfo.put("CardReceived", Card);
                                            userinfo.put("TotalReceived", Cash + Card);
                                            userinfo.put("RoundOff", RoundOff);
                                            userinfo.put("Balance", Balance);
                                            userinfo.put("SettledBy", Uid);
                                            // VoucherDate and SettledTime each read the clock
                                            // separately, so the two can differ by a millisecond.
                                            userinfo.put("VoucherDate", new Date().getTime());
                                            userinfo.put("SettledTime", new Date().getTime());
                                            mRootReferance.child("Order").child(VehicleNO).child(OrderID).updateChildren(userinfo);

                                            // PrintingPage gets From "Sale" here, unlike "Order"
                                            // from the print button, together with the same Node.
                                            Intent intent = new Intent(NewOrderPage.this, PrintingPage.class);
                                            intent.putExtra("Uid",Uid);
                                            intent.putExtra("VehicleNO", VehicleNO);
                                            intent.putExtra("From", "Sale");
                                            intent.putExtra("OrderID", OrderID);
                                            intent.putExtra("Node", Node);

                                            startActivity(intent);
                                            // Clears the rows, closes the dialog and then closes
                                            // this activity, so back from printing does not return
                                            // to the settled order.
                                            mainGSs.clear();
                                            alertDialog.dismiss();
                                            alertDialog.cancel();
                                            Finish();
                                        }
                                    }).setNeutralButton("CANCEL",null).create().show();

                        }
                    });
                }
            });
        }
    }

    /**
     * The grid's row models, filled only by the order listener. The print button checks whether it
     * is empty.
     */
    ArrayList<MainGS> mainGSs = new ArrayList<>();

    private void Finish() {
        finish();
    }

    /**
     * CompaniesListener is attached on every launch, but OrderListener only when a ClientID was
     * known. That is why only OrderListener is null-checked, and why mRootReferance is set
     * whenever it is used here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRoot.child("Companies").removeEventListener(CompaniesListener);
        if (OrderListener != null) {
            mRootReferance.child(Node).child(VehicleNO).child(OrderID).removeEventListener(OrderListener);
        }
    }

    /**
     * Fields rather than locals, so Go's anonymous listeners can reassign them. They hold the
     * units, rates and stocks of the item last picked in the open editor, index-aligned with one
     * another.
     */
    ArrayList<String> SelectedUnits = new ArrayList<>(), SelectedUnitRates = new ArrayList<>(), SelectedUnitStockes = new ArrayList<>();

    /**
     * Opens the line editor. Empty strings mean a new line; otherwise id is the line's key and the
     * rest are its current values. Saving either writes the line or merges it into an existing
     * line with the same item and unit, then opens a fresh editor.
     */
    private void Go(final String itemName, final String id, final String qty, final String unit, final String itemID, final String rate) {
        // Stays false until the unit spinner's first selection, so that first selection keeps the
        // passed or loaded rate; only later unit picks load the unit's own rate.
        final boolean[] isUnitChanged = {false};
        final View alertView2 = getLayoutInflater().inflate(R.layout.activity_alert2, null);


        final AutoCompleteTextView ItemName = alertView2.findViewById(R.id.ItemName);
        final AutoCompleteTextView Qty = alertView2.findViewById(R.id.Qty);
        Qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final EditText Rate = alertView2.findViewById(R.id.Rate);
        Rate.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final TextView Total = alertView2.findViewById(R.id.Total);
        Total.setEnabled(false);
        final Spinner UnitSpinner = alertView2.findViewById(R.id.UnitSpinner);
        final TextView ItemStock = alertView2.findViewById(R.id.ItemStock);
        final Button Increment = alertView2.findViewById(R.id.IncrementButton);
        final Button Decrement = alertView2.findViewById(R.id.DecrementButton);
        final TextView ItemStockText = alertView2.findViewById(R.id.ItemStockText);
        final Button CloseButton = alertView2.findViewById(R.id.CloseButton);
        final TextView Tax = alertView2.findViewById(R.id.Tax);
        final TextView TaxAmount = alertView2.findViewById(R.id.TaxAmount);
        final RelativeLayout TaxAmountLayout = alertView2.findViewById(R.id.TaxAmountLayout);
        final TextView RateImageText = alertView2.findViewById(R.id.rateimg);
        final TextView TaxAmountImageText = alertView2.findViewById(R.id.TaxAmountImg);
        final TextView TotalImageText = alertView2.findViewById(R.id.TotalImg);
        final Button saveButton = alertView2.findViewById(R.id.Save);
        RelativeLayout TotalStockLayout = alertView2.findViewById(R.id.TotalStockLayout);
        final TextView TotalItemStock = alertView2.findViewById(R.id.TotalItemStock);

        // Shows the same currency symbol as the main screen beside rate, tax and total; the hex
        // parse works the same way.
        if (CurrencyUniCode != null) {
            RateImageText.setText(Character.toString((char) Integer.parseInt(CurrencyUniCode.substring(2), 16)));
            TaxAmountImageText.setText(Character.toString((char) Integer.parseInt(CurrencyUniCode.substring(2), 16)));
            TotalImageText.setText(Character.toString((char) Integer.parseInt(CurrencyUniCode.substring(2), 16)));
            RateImageText.setBackground(null);
            TaxAmountImageText.setBackground(null);
            TotalImageText.setBackground(null);
        }
        ItemStock.setEnabled(false);
        // The rate field is editable unless the rate privilege is "Disable".
        if (RatePrivilege.equals("Disable")) {
            Rate.setEnabled(false);
        } else {
            Rate.setEnabled(true);
        }
        // When editing a line, the item cannot be changed; only unit, quantity and rate can.
        if (!id.equals("")) {
            ItemName.setEnabled(false);
        }

        // These lists describe the items from the Items snapshot. ItemCodes is aligned with the
        // others only when every item has at least one RateAndStock unit and the edited item's
        // list includes its unit, since only then does each item add exactly one entry.
        ArrayList<String> ItemIDs = new ArrayList<>();
        final ArrayList<String> ItemNames = new ArrayList<>();
        final ArrayList<String> ItemCodes = new ArrayList<>();
        final ArrayList<String> ItemIDCodes = new ArrayList<>();
        final ArrayList<Double> ItemTotalStocks = new ArrayList<>();
        final ArrayList<ArrayList<String>> ItemRates = new ArrayList<>();
        final ArrayList<ArrayList<String>> ItemUnits = new ArrayList<>();
        final ArrayList<ArrayList<String>> ItemStockes = new ArrayList<>();
        final ArrayList<Double> ItemTaxes = new ArrayList<>();

        // One-element arrays let the anonymous listeners write these values, since captured locals
        // must be effectively final.
        final Double[] NEWSTOCK = {0.0};
        final Double[] STOCK = {0.0};

        // Holds the vehicle stock of the edited line's unit, as text. It rebuilds the suggestion
        // text so the name watcher recognises it.
        String[] OldStock=new String[1];
        final Double[] TAX = {0.0};

        // Live listener, so stock and rates in the open editor follow database changes; each
        // change rebuilds every list and the suggestion adapter.
        final ValueEventListener ItemsListener = mRootReferance.child("Items").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ItemIDs.clear();
                ItemNames.clear();
                ItemCodes.clear();
                ItemIDCodes.clear();
                ItemTotalStocks.clear();
                ItemTaxes.clear();
                ItemRates.clear();
                ItemUnits.clear();
                ItemStockes.clear();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    ItemIDs.add(dataSnapshot1.getKey());
                    ItemNames.add(String.valueOf(dataSnapshot1.child("ItemName").getValue()));
                    ItemIDCodes.add(dataSnapshot1.child("ItemName").getValue() + " " + dataSnapshot1.getKey());
                    // TotalStock must be present and numeric on every item, because
                    // Double.valueOf("null") would throw and stop the rebuild.
                    ItemTotalStocks.add(Double.valueOf(String.valueOf(dataSnapshot1.child("TotalStock").getValue())));
                    Double Tax = 0.0;
                    // A missing or zero Tax both give 0.0, which later hides the tax row.
                    if (dataSnapshot1.child("Tax").getValue() != null && Double.valueOf(String.valueOf(dataSnapshot1.child("Tax").getValue())) != 0) {
                        Tax = Double.valueOf(String.valueOf(dataSnapshot1.child("Tax").getValue()));
                    }
                    ItemTaxes.add(Tax);
                    ArrayList<String> units = new ArrayList<>();
                    ArrayList<String> stockes = new ArrayList<>();
                    ArrayList<String> rates = new ArrayList<>();
                    // Only the first matching unit adds an entry to ItemCodes
                    int i=0;
                    for (DataSnapshot dataSnapshot2 : dataSnapshot1.child("RateAndStock").getChildren()) {
                        // For the item being edited, the suggestion is built from the edited
                        // unit's stock for this vehicle. For example, unit "Kg" with stock 40
                        // gives "Rice Stock 40". Other items use their first unit's stock.
                        if(dataSnapshot1.getKey().equals(itemID)){

                            if(dataSnapshot2.getKey().equals(unit) && i==0 ){
                                if (dataSnapshot2.child("Stock").child(VehicleNO).getValue() != null) {
                                    OldStock[0] =String.valueOf(dataSnapshot2.child("Stock").child(VehicleNO).getValue());
                                    ItemCodes.add(dataSnapshot1.child("ItemName").getValue() + " Stock " + dataSnapshot2.child("Stock").child(VehicleNO).getValue());
                                } else {
                                    OldStock[0] ="0";
                                    ItemCodes.add(dataSnapshot1.child("ItemName").getValue() + " Stock " + 0);
                                }
                                i++;
                            }
                        }else {
                            if (i == 0) {
                                Log.v("zxcv",VehicleNO+" Vehicle Number");

                                if (dataSnapshot2.child("Stock").child(VehicleNO).getValue() != null) {
                                    ItemCodes.add(dataSnapshot1.child("ItemName").getValue() + " Stock " + dataSnapshot2.child("Stock").child(VehicleNO).getValue());
                                } else {
                                    ItemCodes.add(dataSnapshot1.child("ItemName").getValue() + " Stock " + 0);
                                }
                                i++;
                            }
                        }
                        // Units, rates and stocks are added for every unit in snapshot order, so
                        // one index selects the same unit in all three; the spinner shows the
                        // units in that order.
                        units.add(dataSnapshot2.getKey());
                        rates.add(String.valueOf(dataSnapshot2.child("Rate").getValue()));
                        if (dataSnapshot2.child("Stock").child(VehicleNO).getValue() != null) {
                            stockes.add(String.valueOf(dataSnapshot2.child("Stock").child(VehicleNO).getValue()));
                        } else {
                            stockes.add("0");
                        }
                    }

                    ItemRates.add(rates);
                    ItemUnits.add(units);
                    ItemStockes.add(stockes);
                }

                Log.v("qqqqqqq", ItemCodes.size() + " " + ItemIDCodes.size() + " " + ItemIDs.size() + " " + ItemNames.size() + " " + ItemRates.size() + " " + ItemStockes.size() + " " + ItemUnits.size() + " " + ItemTaxes.size());
                // Suggestions are the "name Stock n" strings, so the stock can be seen before
                // picking. Threshold 0 lets the list open without typing.
                ArrayAdapter adapter = new ArrayAdapter(NewOrderPage.this, android.R.layout.simple_list_item_1, ItemCodes.toArray(new String[ItemCodes.size()]));


                ItemName.setAdapter(adapter);

                ItemName.setThreshold(0);

                // When editing, the text is set to exactly the "name Stock old" suggestion. That
                // fires the name watcher, which fills the unit, rate and stock; Qty is set after
                // it. This repeats on every Items update.
                if (!itemName.equals("")) {
                    ItemName.setText(itemName+" Stock "+ OldStock[0]);

                    Qty.setText(qty);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        ItemName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Sees the text before the change. When that old text is not a suggestion, meaning
                // the user is typing, every dependent field and the unit list are cleared, so
                // values from a previous item do not stay.
                if (!ItemCodes.contains(s.toString())) {
                    Rate.setText("");
                    Qty.setText("");
                    Total.setText("");
                    UnitSpinner.setAdapter(null);
                    TaxAmount.setText("");
                    ItemStock.setText("");
                    TotalItemStock.setText("");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("zxcv", s.toString() + "    " + itemName + " " + itemID);
                // Acts only when the new text is exactly a suggestion. Its index then selects the
                // item's units, rates, stocks and tax.
                if (ItemCodes.contains(s.toString())) {
                    // Replace the "name Stock n" entry with the plain item name
                    ItemName.setText(ItemNames.get(ItemCodes.indexOf(s.toString())));
                    if (ItemNames.contains(ItemName.getText().toString())) {
                        SelectedUnits = ItemUnits.get(ItemCodes.indexOf(s.toString()));
                        SelectedUnitRates = ItemRates.get(ItemCodes.indexOf(s.toString()));
                        SelectedUnitStockes = ItemStockes.get(ItemCodes.indexOf(s.toString()));
                        TAX[0] = ItemTaxes.get(ItemCodes.indexOf(s.toString()));
                        // A zero tax hides the tax row; otherwise the percentage is shown, for
                        // example "5.0 %".
                        if (TAX[0] == 0.0) {
                            TaxAmountLayout.setVisibility(View.GONE);
                        } else {
                            Tax.setText(String.valueOf(TAX[0]) + " %");
                            TaxAmountLayout.setVisibility(View.VISIBLE);

                        }
                        // The old adapter is dropped before the new unit list is set, so the
                        // spinner fires a selection for the new item.
                        UnitSpinner.setAdapter(null);
                        ArrayAdapter adapter2 = new ArrayAdapter<>(NewOrderPage.this,
                                android.R.layout.simple_list_item_1,
                                SelectedUnits.toArray(new String[SelectedUnits.size()]));
                        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        UnitSpinner.setAdapter(adapter2);
                        // When editing, the line's unit is preselected; a new line starts on the
                        // first unit.
                        if (!unit.equals("")) {
                            UnitSpinner.setSelection(SelectedUnits.indexOf(unit));
                        }
                        // A new line starts at quantity 1; this fires the Qty watcher.
                        if (qty.equals("")) {
                            Qty.setText("1");
                        }
                        if (rate.equals("")) {
                            // A new line takes the selected unit's rate; an edited line keeps its
                            // stored rate. Locale.US keeps a decimal point so Double.valueOf can
                            // read the rate back.
                            Rate.setText(String.format(Locale.US, format, Double.valueOf(SelectedUnitRates.get(SelectedUnits.indexOf(UnitSpinner.getSelectedItem().toString())))));
                        } else {
                            Rate.setText(String.format(Locale.US, format, Double.valueOf(rate)));
                        }
                        TotalItemStock.setText(String.format(format, Double.valueOf(ItemTotalStocks.get(ItemCodes.indexOf(s.toString())))));
                        // Remaining stock is the vehicle stock minus the quantity typed. When
                        // editing with the line's own unit, the line's old quantity is added back
                        // first. For example, stock 40, line qty 5 and new qty 8 give 45 - 8 = 37.
                        if (qty.equals("")) {
                            STOCK[0] = Double.valueOf(SelectedUnitStockes.get(SelectedUnits.indexOf(UnitSpinner.getSelectedItem().toString())));
                            if (!Qty.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".")) {
                                NEWSTOCK[0] = STOCK[0] - Double.valueOf(Qty.getText().toString().trim());

                                ItemStock.setText(String.format(format, NEWSTOCK[0]));
                            }
                        } else {
                            if (unit.equals(UnitSpinner.getSelectedItem().toString())) {
                                // The edited line's own quantity is still booked against the stock
                                STOCK[0] = Double.valueOf(SelectedUnitStockes.get(SelectedUnits.indexOf(UnitSpinner.getSelectedItem().toString()))) + Double.valueOf(qty);
                                if (!Qty.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".")) {
                                    NEWSTOCK[0] = STOCK[0] - Double.valueOf(Qty.getText().toString().trim());

                                    ItemStock.setText(String.format(format, NEWSTOCK[0]));
                                }
                            } else {
                                STOCK[0] = Double.valueOf(SelectedUnitStockes.get(SelectedUnits.indexOf(UnitSpinner.getSelectedItem().toString())));
                                if (!Qty.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".")) {
                                    NEWSTOCK[0] = STOCK[0] - Double.valueOf(Qty.getText().toString().trim());

                                    ItemStock.setText(String.format(format, NEWSTOCK[0]));
                                }
                            }
                        }

                        // A negative remainder marks the quantity "NO STOCK"; it only warns and
                        // does not block saving.
                        if (NEWSTOCK[0] >= 0) {
                            Qty.setError(null);
                        } else {
                            Qty.setError("NO STOCK");
                        }

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs on every unit selection, including the first one after the adapter is set. It
        // repeats the stock calculation for the chosen unit and then recomputes the totals.
        UnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first selection keeps the given rate; later unit changes load the unit's rate
                if (isUnitChanged[0]) {
                    Rate.setText(String.format(Locale.US, format, Double.valueOf(SelectedUnitRates.get(SelectedUnits.indexOf(UnitSpinner.getSelectedItem().toString())))));
                }
                isUnitChanged[0] = true;
                if (qty.equals("")) {
                    STOCK[0] = Double.valueOf(SelectedUnitStockes.get(SelectedUnits.indexOf(UnitSpinner.getSelectedItem().toString())));
                    if (!Qty.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".")) {
                        NEWSTOCK[0] = STOCK[0] - Double.valueOf(Qty.getText().toString().trim());

                        ItemStock.setText(String.format(format, NEWSTOCK[0]));
                    }
                } else {
                    if (unit.equals(UnitSpinner.getSelectedItem().toString())) {
                        STOCK[0] = Double.valueOf(SelectedUnitStockes.get(SelectedUnits.indexOf(UnitSpinner.getSelectedItem().toString()))) + Double.valueOf(qty);
                        if (!Qty.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".")) {
                            NEWSTOCK[0] = STOCK[0] - Double.valueOf(Qty.getText().toString().trim());

                            ItemStock.setText(String.format(format, NEWSTOCK[0]));
                        }
                    } else {
                        STOCK[0] = Double.valueOf(SelectedUnitStockes.get(SelectedUnits.indexOf(UnitSpinner.getSelectedItem().toString())));
                        if (!Qty.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".")) {
                            NEWSTOCK[0] = STOCK[0] - Double.valueOf(Qty.getText().toString().trim());

                            ItemStock.setText(String.format(format, NEWSTOCK[0]));
                        }
                    }
                }

                // Totals are computed only when quantity and rate both parse. A quantity of zero
                // or less gets an error instead.
                if (!Qty.getText().toString().trim().equals("") && !Rate.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".") && !Rate.getText().toString().trim().equals(".")) {
                    if (Double.valueOf(Qty.getText().toString().trim()) <= 0.0) {
                        Qty.setError("Negative Value Not Possible");
                    } else {
                        if (NEWSTOCK[0] >= 0) {
                            Qty.setError(null);
                        } else {
                            Qty.setError("NO STOCK");
                        }
                        // Total includes tax. For example, qty 2, rate 50 and tax 5 give 100 + 5 =
                        // 105, shown as "105.00" with "%.2f", and a tax of "5.00".
                        Double total = Double.valueOf(Qty.getText().toString().trim()) * Double.valueOf(Rate.getText().toString().trim());
                        Double taxamount = (total * TAX[0]) / 100;
                        Total.setText(String.format(Locale.US, format, total + taxamount));
                        TaxAmount.setText(String.format(Locale.US, format, taxamount));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Lowers by 1 only when the quantity is at least 1, so it never goes below 0. For example,
        // "1.5" becomes "0.5", and "0.5" stays. Double.toString writes "4.0" style text, which
        // fires the Qty watcher.
        Decrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Qty.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".")) {
                    if (Double.valueOf(Qty.getText().toString().trim()) >= 1) {
                        Qty.setText(String.valueOf(Double.valueOf(Qty.getText().toString().trim()) - 1));

                    }
                }
            }
        });

        // Empty or "." becomes "1.0"; otherwise 1 is added, for example "2" becomes "3.0".
        Increment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Qty.getText().toString().trim().equals("") || Qty.getText().toString().trim().equals(".")) {
                    Qty.setText("1.0");
                } else {
                    Qty.setText(String.valueOf(Double.valueOf(Qty.getText().toString().trim()) + 1));
                }
            }
        });
        Qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Nothing runs until a unit is selected, because the Selected* lists belong to
                // that unit's item and the lookups would fail without one.
                if (UnitSpinner.getSelectedItem() != null) {
                    if (qty.equals("")) {
                        STOCK[0] = Double.valueOf(SelectedUnitStockes.get(SelectedUnits.indexOf(UnitSpinner.getSelectedItem().toString())));
                        if (!Qty.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".")) {
                            NEWSTOCK[0] = STOCK[0] - Double.valueOf(Qty.getText().toString().trim());

                            ItemStock.setText(String.format(format, NEWSTOCK[0]));
                        }
                    } else {
                        if (unit.equals(UnitSpinner.getSelectedItem().toString())) {
                            STOCK[0] = Double.valueOf(SelectedUnitStockes.get(SelectedUnits.indexOf(UnitSpinner.getSelectedItem().toString()))) + Double.valueOf(qty);
                            if (!Qty.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".")) {
                                NEWSTOCK[0] = STOCK[0] - Double.valueOf(Qty.getText().toString().trim());

                                ItemStock.setText(String.format(format, NEWSTOCK[0]));
                            }
                        } else {
                            STOCK[0] = Double.valueOf(SelectedUnitStockes.get(SelectedUnits.indexOf(UnitSpinner.getSelectedItem().toString())));
                            if (!Qty.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".")) {
                                NEWSTOCK[0] = STOCK[0] - Double.valueOf(Qty.getText().toString().trim());

                                ItemStock.setText(String.format(format, NEWSTOCK[0]));
                            }
                        }
                    }

                    // The "NO STOCK" error is set here and may be replaced below by the
                    // zero-quantity error or cleared when stock suffices.
                    if (NEWSTOCK[0] < 0) {
                        Qty.setError("NO STOCK");
                    }
                    if (!Qty.getText().toString().trim().equals("") && !Rate.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".") && !Rate.getText().toString().trim().equals(".")) {
                        if (Double.valueOf(Qty.getText().toString().trim()) <= 0.0) {
                            Qty.setError("Negative Value Not Possible");
                        } else {
                            if (NEWSTOCK[0] >= 0) {
                                Qty.setError(null);
                            } else {
                                Qty.setError("NO STOCK");
                            }
                            Double total = Double.valueOf(Qty.getText().toString().trim()) * Double.valueOf(Rate.getText().toString().trim());
                            Double taxamount = (total * TAX[0]) / 100;
                            Total.setText(String.format(Locale.US, format, total + taxamount));
                            TaxAmount.setText(String.format(Locale.US, format, taxamount));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A rate change only recomputes totals; it reuses NEWSTOCK from the last quantity or unit
        // change, because the rate does not affect stock.
        Rate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (NEWSTOCK[0] < 0) {
                    Qty.setError("NO STOCK");
                }
                if (!Qty.getText().toString().trim().equals("") && !Rate.getText().toString().trim().equals("") && !Qty.getText().toString().trim().equals(".") && !Rate.getText().toString().trim().equals(".")) {
                    if (Double.valueOf(Qty.getText().toString().trim()) <= 0.0) {
                        Qty.setError("Negative Value Not Possible");
                    } else {
                        if (NEWSTOCK[0] >= 0) {
                            Qty.setError(null);
                        } else {
                            Qty.setError("NO STOCK");
                        }
                        Double total = Double.valueOf(Qty.getText().toString().trim()) * Double.valueOf(Rate.getText().toString().trim());
                        Double taxamount = (total * TAX[0]) / 100;
                        Total.setText(String.format(Locale.US, format, total + taxamount));

                        TaxAmount.setText(String.format(Locale.US, format, taxamount));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Simulated tap on the item field so the suggestion list opens
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ItemName.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                ItemName.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);

        // The dialog is created after all listeners are wired; showing it runs the posted tap that
        // opens the suggestions.
        final AlertDialog alertDialog2 = new AlertDialog.Builder(this).create();
        alertDialog2.setView(alertView2);
        // The Items listener lives as long as this editor.
        alertDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Detaching here, on close, save or back alike, stops the editor's lists from
                // being rebuilt after the dialog is gone.
                mRootReferance.child("Items").removeEventListener(ItemsListener);
            }
        });
        alertDialog2.show();
        // Close only dismisses; nothing is written, and the dismiss listener detaches
        // ItemsListener.
        CloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog2.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in this order: name present, name known, name picked, quantity
                // present, quantity above zero.
                if (ItemName.getText().toString().trim().equals("")) {
                    ItemName.setError("Select Item");
                } else if (!ItemNames.contains(ItemName.getText().toString().trim())) {
                    ItemName.setError("Enter a Valid Item");
                } else if (UnitSpinner.getSelectedItem() == null) {
                    // A known name typed without picking its suggestion has no unit yet.
                    ItemName.setError("Select Item");
                } else if (Qty.getText().toString().trim().equals("") || Qty.getText().toString().trim().equals(".")) {
                    Qty.setError("Please enter Qty");
                } else if (Double.valueOf(Qty.getText().toString().trim()) <= 0.0) {
                    Qty.setError("Please enter Qty");
                } else {

                    // Looks for another line, skipping the one being edited, with the same ItemID
                    // and unit. Each match opens its own UPDATE dialog and sets isInList, so no
                    // plain save happens.
                    boolean isInList = false;
                    for (int i = 0; i < UsedIDs.size(); i++) {
                        if (UsedIDs.get(i).equals(id)) {

                        } else {
                            Log.v("ooooo", UsedItemsUnits.get(i) + "-" + UnitSpinner.getSelectedItem().toString());
                            Log.v("ooooo", (UsedItemsUnits.get(i).equals(UnitSpinner.getSelectedItem().toString())) + "  " + (UsedItemIDs.get(i).equals(ItemIDs.get(ItemNames.indexOf(ItemName.getText().toString().trim())))));
                            if (UsedItemsUnits.get(i).equals(UnitSpinner.getSelectedItem().toString()) && UsedItemIDs.get(i).equals(ItemIDs.get(ItemNames.indexOf(ItemName.getText().toString().trim())))) {
                                final int finalI = i;
                                new AlertDialog.Builder(NewOrderPage.this).setMessage("The Item already in the list \nDo want to update")
                                        .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Merging writes into the existing line's key. The
                                                // new quantity is added to that line's stored
                                                // quantity, and the totals are recomputed with tax.
                                                // For example, 3 stored plus 2 entered at rate 10
                                                // with tax 5 gives qty 5, Total 52.5 and TaxAmount
                                                // 2.5.
                                                Map<String, Object> userinfo = new HashMap<>();
                                                userinfo.put("ItemName", ItemName.getText().toString().trim());
                                                userinfo.put("ItemID", ItemIDs.get(ItemNames.indexOf(ItemName.getText().toString().trim())));
                                                userinfo.put("Rate", Rate.getText().toString().trim());
                                                userinfo.put("Unit", UnitSpinner.getSelectedItem().toString());
                                                Double qty = Double.valueOf(Qty.getText().toString().trim()) + Double.valueOf(UsedItemQtys.get(finalI));
                                                userinfo.put("Qty", qty);
                                                Double percentage = (TAX[0] + 100) / 100;
                                                Double taxPercentage = TAX[0] / 100;
                                                // Unlike a new line, the merged Qty, Total and
                                                // TaxAmount are stored as Doubles; the order
                                                // listener reads both kinds through String.valueOf.
                                                Double total = qty * Double.valueOf(Rate.getText().toString().trim()) * percentage;
                                                Double taxamount = qty * Double.valueOf(Rate.getText().toString().trim()) * taxPercentage;
                                                userinfo.put("Total", total);
                                                userinfo.put("TaxAmount", taxamount);
                                                userinfo.put("UpdatedBy", Uid);
                                                userinfo.put("UpdatedTime", new Date().getTime());
                                                mRootReferance.child("Order").child(VehicleNO).child(OrderID).child("DeliveryDate").setValue(cal.getTimeInMillis());
                                                mRootReferance.child("Order").child(VehicleNO).child(OrderID).child("UpdatedTime").setValue(new Date().getTime());
                                                mRootReferance.child("Order").child(VehicleNO).child(OrderID).child("Items").child(UsedIDs.get(finalI)).setValue(userinfo);
                                                // When an edited line was merged into another, the
                                                // edited line's own key is removed, so the item
                                                // keeps a single line.
                                                if (!id.equals("")) {
                                                    mRootReferance.child("Order").child(VehicleNO).child(OrderID).child("Items").child(id).removeValue();
                                                }
                                                alertDialog2.dismiss();
                                                // Dismissing detaches this editor's listener, and a
                                                // blank editor opens for the next item.
                                                Go("", "", "", "", "", "");

                                            }
                                        }).setNeutralButton("CANCEL", null).create().show();
                                isInList = true;
                            }
                        }
                    }
                    // With no duplicate, the line is written from the dialog's text, so Qty, Rate,
                    // Total and TaxAmount are stored as strings.
                    if (!isInList) {
                        Map<String, Object> userinfo = new HashMap<>();
                        userinfo.put("ItemName", ItemName.getText().toString().trim());
                        userinfo.put("ItemID", ItemIDs.get(ItemNames.indexOf(ItemName.getText().toString().trim())));
                        userinfo.put("Rate", Rate.getText().toString().trim());
                        userinfo.put("Unit", UnitSpinner.getSelectedItem().toString());
                        userinfo.put("Qty", Qty.getText().toString().trim());
                        // Total and TaxAmount are stored as the dialog's formatted text, so they
                        // carry the DecimalPoint precision. Readers parse them back through
                        // String.valueOf and Double.valueOf, so the editor formats them (and the
                        // rate) with a decimal point in every locale.
                        userinfo.put("Total", Total.getText().toString().trim());
                        userinfo.put("TaxAmount", TaxAmount.getText().toString().trim());
                        userinfo.put("UpdatedBy", Uid);
                        userinfo.put("UpdatedTime", new Date().getTime());
                        // UsedIDs empty means the last snapshot had no lines, so this is the
                        // order's first item and sets its OrderingDate.
                        if (UsedIDs.isEmpty()) {
                            mRootReferance.child("Order").child(VehicleNO).child(OrderID).child("OrderingDate").setValue(new Date().getTime());
                        }
                        // A new line gets a fresh key from getToken; an edited line overwrites its
                        // own key.
                        if (id.equals("")) {
                            mRootReferance.child("Order").child(VehicleNO).child(OrderID).child("Items").child(getToken()).setValue(userinfo);
                        } else {
                            mRootReferance.child("Order").child(VehicleNO).child(OrderID).child("Items").child(id).setValue(userinfo);
                        }
                        // Each save rewrites DeliveryDate from cal, which holds the picked date or
                        // now when none was picked.
                        mRootReferance.child("Order").child(VehicleNO).child(OrderID).child("DeliveryDate").setValue(cal.getTimeInMillis());
                        mRootReferance.child("Order").child(VehicleNO).child(OrderID).child("UpdatedTime").setValue(new Date().getTime());
                        // Closes this editor, which detaches its listener, and opens a blank one
                        // for the next item.
                        alertDialog2.dismiss();
                        Go("", "", "", "", "", "");
                    }
                }
            }
        });
    }


    // Returns the current time in milliseconds as the new item key; the random characters are not used
    public static String getToken() {
        Calendar calendar = Calendar.getInstance();
        // The key is the current epoch millisecond as decimal text, so keys sort in creation
        // order. Two calls within the same millisecond return the same key, and the second write
        // replaces the first.
        String token = String.valueOf(calendar.getTimeInMillis());
        Random random = new Random();
        StringBuilder sb = new StringBuilder(5);
        for (int i = 0; i < 2; i++) {
            int index = random.nextInt("abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ234567890".length());
            sb.append("abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ234567890".charAt(index));
        }
        return token;
    }
}
