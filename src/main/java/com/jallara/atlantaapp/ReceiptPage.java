/*
 * Records a payment received from a customer against a vehicle's bills in a Firebase Realtime
 * Database, then offers to share a summary through WhatsApp. It needs the extras Uid, VehicleNO,
 * VoucherNO and ReceiptCalendarPrivilege, plus a company ID kept in the ClientApiID preferences.
 * Without that ID it only shows a dialog to enter one and then restarts itself. With an ID, live
 * listeners fill the customer dropdown, and picking a customer loads that customer's voucher keys.
 * The cash and card fields keep a formatted total, and Save validates the input and writes one
 * bill node under a day key built from the chosen date.
 */
package com.jallara.atlantaapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * State lives in fields because the anonymous listeners created in onCreate read and write it long
 * after onCreate returns.
 */
public class ReceiptPage extends AppCompatActivity {
    DatabaseReference mRootReferance;
    AutoCompleteTextView CustomerName,AgainstVoucherNumber,VoucherNumber;
    EditText CashReceived,CardReceived,Total;
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    /**
     * Root of the default database; every path below starts here under "Companies".
     */
    DatabaseReference mRoot = firebaseDatabase.getReference();
    /**
     * Keys of all company nodes, used only to check an ID typed into the entry dialog.
     */
    ArrayList<String> ClientIDs = new ArrayList<>();
    /**
     * CustomerNames, CustomerIDs and CustomerCodes are parallel lists: one index refers to the
     * same customer in all three, so they are cleared and refilled together.
     */
    ArrayList<String>CustomerNames = new ArrayList<>();
    ArrayList<String> CustomerIDs = new ArrayList<>();
    /**
     * Each entry is the name, a space and the ID, so name X with ID 12 shows as "X 12" in the
     * dropdown.
     */
    ArrayList<String> CustomerCodes = new ArrayList<>();
    ArrayList<String>AgainstVouchers = new ArrayList<>();
    /**
     * cal is the voucher date, starting at the current time and replaced by the picker; Today is
     * fixed when the activity is created and is the latest date allowed.
     */
    Calendar cal = Calendar.getInstance();
    Calendar Today = Calendar.getInstance();
    Button Save,CalendarButton;
    TextView CalendarText;
    /**
     * Parsed amounts from the two fields, kept between keystrokes so each watcher can add the
     * other's last value.
     */
    Double Cash = 0.0;
    Double Card = 0.0;
    Double TotalAmount = 0.0;
    String Uid = "";
    String VehicleNO = "";
    String VoucherNO = "";
    String ReceiptCalendarPrivilege = "";
    String ClientID;
    GridView gridView;
    /**
     * format is the String.format pattern for every amount shown or shared.
     */
    String DecimalPoint,format;
    /**
     * Kept so onDestroy can detach the same listener objects.
     */
    ValueEventListener CompaniesListener, CustomersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_page);

        CustomerName=findViewById(R.id.CustomerName);
        CashReceived=findViewById(R.id.CashReceived);
        CardReceived=findViewById(R.id.CardRecived);
        VoucherNumber = findViewById(R.id.VoucherNO);
        AgainstVoucherNumber=findViewById(R.id.AgainstVoucherNO);
        CalendarButton=findViewById(R.id.CalendarButtton);
        CalendarText = findViewById(R.id.CalendarText);
        Total = findViewById(R.id.Total);
        Save = findViewById(R.id.Save);

        Bundle bundle = getIntent().getExtras();
        // All four extras are expected; if ReceiptCalendarPrivilege is missing, the equals call
        // below throws.
        Uid = (String) bundle.get("Uid");
        VehicleNO = (String) bundle.get("VehicleNO");
        VoucherNO = (String) bundle.get("VoucherNO");
        ReceiptCalendarPrivilege = (String) bundle.get("ReceiptCalendarPrivilege");

        // "Disable" hides the date button, so cal keeps the creation time and the receipt is dated
        // today.
        if(ReceiptCalendarPrivilege.equals("Disable")){
            CalendarButton.setVisibility(View.GONE);
        }else{
            CalendarButton.setVisibility(View.VISIBLE);
        }


        VoucherNumber.setText(VoucherNO);

        // Keeps ClientIDs in step with every child key of "Companies" for as long as the listener
        // is attached.
        CompaniesListener = mRoot.child("Companies").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ClientIDs.clear();
                for(DataSnapshot n : snapshot.getChildren()){
                    ClientIDs.add(n.getKey());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // The same preferences file holds the chosen ClientID and the cached DecimalPoint.
        final SharedPreferences ClientApiID = getApplicationContext().getSharedPreferences("ClientApiID",MODE_PRIVATE);
        ClientID = ClientApiID.getString("ClientID",null);


        // With no stored ID, nothing else on the screen is wired up; only the entry dialog is
        // shown, and it cannot be dismissed.
        if(ClientID==null){
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            TextInputLayout textInputLayout = new TextInputLayout(this);
            textInputLayout.setLayoutParams(parms);
            final EditText editText = new EditText(this);
            editText.setHint("Enter API ID");
            textInputLayout.addView(editText);
            layout.addView(textInputLayout);
            new AlertDialog.Builder(this)
                    .setView(layout)
                    .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The trimmed text must equal a loaded company key. If the Companies
                            // data has not arrived yet, ClientIDs is empty and every entry is
                            // rejected. On a match the ID is stored and the activity restarts with
                            // the same extras, so onCreate takes the other branch.
                            if(ClientIDs.contains(editText.getText().toString().trim())){
                                SharedPreferences.Editor editor = ClientApiID.edit();
                                editor.putString("ClientID",editText.getText().toString().trim());
                                editor.apply();
                                Intent intent = new Intent(ReceiptPage.this,ReceiptPage.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }else{
                                // Cancel also restarts the activity, which shows the entry dialog
                                // again because no ID was stored.
                                new AlertDialog.Builder(ReceiptPage.this)
                                        .setMessage("Enter a valid ID number")
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(ReceiptPage.this,ReceiptPage.class);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }else {
            // The format string starts from the app's default digit count until the company's is
            // known. For example, DecimalPoint "2" gives "%.2f", so a total of 150.5 shows as
            // "150.50". Integer.valueOf throws if the stored value is not a whole number.
            format = "%." + getResources().getInteger(R.integer.decimalPoint) + "f";
            if(DecimalPoint!=null){
                format = "%." + Integer.valueOf(DecimalPoint) + "f";
            }else {
                // Single read of the company's DecimalPoint. Until it answers, totals use the
                // default digit count. When a value exists it is cached in preferences and the
                // format is rebuilt.
                mRoot.child("Companies").child(ClientID).child("Details").child("DecimalPoint").addListenerForSingleValueEvent(new ValueEventListener() {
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
            // Company root that the Bills and Customers paths below hang from.
            mRootReferance = mRoot.child("Companies").child(ClientID);

            // keepSynced keeps local copies of these two subtrees up to date, so the customer list
            // and the voucher lookup can be served from the cache.
            mRoot.child("Companies").child(ClientID).child("Bills").keepSynced(true);
            mRoot.child("Companies").child(ClientID).child("Customers").keepSynced(true);

//          Show dropdown on create
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // About 200 ms after creation, a synthetic press and release at the view's
                    // origin act as a tap on the customer field. If the customer adapter is not
                    // set by then, there is nothing to list.
                    CustomerName.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    CustomerName.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);

//            Current Day on CalendarText
            CalendarText.setText(new SimpleDateFormat("dd" + "-" + "MM" + "-" + "yyyy").format(cal.getTime()));

            // Opens a single-day picker that starts on the current date; the result is handled by
            // the listener below.
            CalendarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnSelectDateListener listener = new OnSelectDateListener() {
                        @Override
                        public void onSelect(@NonNull List<Calendar> calendars) {
                            // A picked day after Today shows a red warning, yet cal is still set
                            // to it. Save's own date check therefore blocks saving until an
                            // earlier day is picked.
                            if (Today.compareTo(calendars.get(0)) < 0) {
                                CalendarText.setText("Date is Invalid");
                                CalendarText.setTextColor(Color.RED);
                            } else {
                                CalendarText.setText(new SimpleDateFormat("dd" + "-" + "MM" + "-" + "yyyy").format(calendars.get(0).getTime()));
                                CalendarText.setTextColor(Color.BLACK);
                            }
                            cal = calendars.get(0);
                        }
                    };
                    DatePickerBuilder dpb = new DatePickerBuilder(ReceiptPage.this, listener)
                            .pickerType(CalendarView.ONE_DAY_PICKER)
                            .date(Calendar.getInstance());
                    DatePicker dp = dpb.build();
                    dp.show();
                }
            });


            // On every change under Customers, the three parallel lists are rebuilt in child order
            // and the dropdown gets a fresh adapter.
            CustomersListener = mRootReferance.child("Customers").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    CustomerNames.clear();
                    CustomerIDs.clear();
                    CustomerCodes.clear();
                    for (DataSnapshot n : snapshot.getChildren()) {
                        // A customer without Name or CustomerID gets the text "null" from
                        // String.valueOf and from the concatenation below.
                        CustomerNames.add(String.valueOf(n.child("Name").getValue()));
                        CustomerIDs.add(String.valueOf(n.child("CustomerID").getValue()));
                        CustomerCodes.add(n.child("Name").getValue() + " " + n.child("CustomerID").getValue());
                    }
                    // The adapter is built from an array copy of the list, so later list changes
                    // only show through the new adapter created on the next callback.
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ReceiptPage.this, android.R.layout.simple_list_item_1, CustomerCodes.toArray(new String[CustomerCodes.size()]));
                    CustomerName.setAdapter(arrayAdapter);
//                    From what textInputLength the dropdown should appear
                    CustomerName.setThreshold(0);

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });


//            Select Vouchers relevant to CustomerName
            CustomerName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Acts only when the whole text equals a dropdown entry. The text is then
                    // replaced by the bare name, which is what Save checks against CustomerNames.
                    // The replacement fires this watcher again, and that second call does nothing
                    // unless the bare name is itself an entry.
                    if (CustomerCodes.contains(charSequence.toString())) {
                        CustomerName.setText(CustomerNames.get(CustomerCodes.indexOf(charSequence.toString())));
                        final String CustomerID = CustomerIDs.get(CustomerCodes.indexOf(charSequence.toString()));

                        // This reads every bill for the vehicle once, two levels deep: the day
                        // key, then the voucher key, matching the path written on Save. Vouchers
                        // from any day are offered, not just the chosen month.
                        mRootReferance.child("Bills").child(VehicleNO)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                AgainstVouchers.clear();
                                for(DataSnapshot DaySnap:snapshot.getChildren()) {
                                    for (DataSnapshot BillSnap : DaySnap.getChildren()) {
                                        // The stored value is compared with the String ID, so a
                                        // bill matches only when its CustomerID equals that exact
                                        // string. Each match adds the voucher key to the second
                                        // dropdown.
                                        if (BillSnap.child("CustomerID").getValue().equals(CustomerID)) {
                                            AgainstVouchers.add(BillSnap.getKey());
                                        }

                                    }
                                }
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ReceiptPage.this, android.R.layout.simple_list_item_1, AgainstVouchers.toArray(new String[AgainstVouchers.size()]));
                                AgainstVoucherNumber.setAdapter(arrayAdapter);
                                AgainstVoucherNumber.setThreshold(0);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }

            });

//            TEXTWATCHER TO GET CASH AMOUNT
            CashReceived.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Clears the error Save puts on the card field when both amounts are empty,
                    // because a cash amount now exists.
                    CardReceived.setError(null);
                    // Empty text and a lone "." count as 0 because Double.valueOf throws
                    // NumberFormatException on them.
                    if(!CashReceived.getText().toString().trim().equals("") && !CashReceived.getText().toString().trim().equals(".")){
                        Cash=Double.valueOf(CashReceived.getText().toString().trim());
                    }else{
                        Cash=0.0;
                    }
                    // Cash holds this field's new value and Card the last card value, so cash 40
                    // and card 10 give 50.0.
                    TotalAmount = Cash+Card;
                    Total.setText(String.format(format,Cash+Card));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

//            TEXTWATCHER TO GET CARD AMOUNT
            CardReceived.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Clears the cash field's error for the same reason the cash watcher clears
                    // this one.
                    CashReceived.setError(null);
                    // Same guard as for cash: empty text and "." would make Double.valueOf throw,
                    // so they count as 0.
                    if(!CardReceived.getText().toString().trim().equals("") && !CardReceived.getText().toString().trim().equals(".")){
                        Card= Double.valueOf(CardReceived.getText().toString().trim());
                    }else{
                        Card=0.0;
                    }
                    // Same sum as in the cash watcher, so the total matches whichever field
                    // changed last.
                    TotalAmount=Cash+Card;
                    Total.setText(String.format(format,Cash + Card));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

//            SAVE
            Save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
               // Checks run in order and stop at the first failure. The customer text must exactly
               // equal a loaded name, which is what a dropdown pick leaves behind.
               if (!CustomerNames.contains(CustomerName.getText().toString())){
                        CustomerName.setError("Enter a Valid Customer");
                    } else if ((CashReceived.getText().toString().trim().equals("") || CashReceived.getText().toString().trim().equals(".")) && (CardReceived.getText().toString().trim().equals("") || CardReceived.getText().toString().trim().equals("."))) {
                        CardReceived.setError("Please enter the amount");
                        CashReceived.setError("Please enter the amount");
                    } else if (Today.compareTo(cal) < 0) {
                        new AlertDialog.Builder(ReceiptPage.this)
                                .setTitle("Selected date is invalid !")
                                .setMessage("Please selcet present date or an older date")
                                .setPositiveButton("OK", null)
                                .create()
                                .show();
                    } else {
                        // Nothing is written until CONFIRM is pressed; the neutral CANCEL just
                        // closes the dialog.
                        new AlertDialog.Builder(ReceiptPage.this)
                                .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        Map<String, Object> mMap = new HashMap<>();
                                        mMap.put("CustomerName", CustomerName.getText().toString());
                                        // indexOf returns the first match, so when two customers
                                        // share a name, the first one's ID is saved.
                                        mMap.put("CustomerID",CustomerIDs.get(CustomerNames.indexOf(CustomerName.getText().toString())));
                                        // BillAmount, Balance and Discount are written as 0, so
                                        // the node records only money received.
                                        mMap.put("BillAmount", 0);
                                        mMap.put("Balance",0);
                                        mMap.put("CashReceived",Cash);
                                        mMap.put("CardReceived",Card);
                                        // VoucherDate is the chosen Calendar in milliseconds,
                                        // while UpdatedTime below is the moment of saving.
                                        mMap.put("VoucherDate",cal.getTimeInMillis());
                                        mMap.put("TotalReceived",Cash+Card);
                                        mMap.put("Discount",0);
                                        mMap.put("OrderID",VoucherNumber.getText().toString().trim());
                                        mMap.put("SettledBy",Uid);
                                        mMap.put("UpdatedBy",Uid);
                                        mMap.put("UpdatedTime",new Date().getTime());

                                        // The day key uses the year, a one-based month and the
                                        // day, without zero padding. A month value of 2
                                        // (zero-based) and day 7 give "-3-7" after the year,
                                        // matching the two-level read in the customer watcher.
                                        String date = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.valueOf(cal.get(Calendar.MONTH) + 1) + "-" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                                        // setValue replaces the whole node at this key, so saving
                                        // the same voucher number on the same day overwrites the
                                        // earlier receipt.
                                        mRootReferance.child("Bills").child(VehicleNO).child(date).child(VoucherNumber.getText().toString().trim()).setValue(mMap);

                                        // The share prompt appears right after the write is
                                        // started; CANCEL closes the screen without sharing.
                                        new AlertDialog.Builder(ReceiptPage.this)
                                                .setMessage("Do you want to share to whatsapp")
                                                .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // The message uses VoucherNO from the extras, not
                                                        // the possibly edited voucher field. Each amount
                                                        // goes through the same format as the total.
                                                        String message = "RECEIPT" + " \n" + CustomerName.getText().toString() + "\n Vouchers NO :" + VoucherNO + "\n Cash :" + String.format(format, Cash) + "\n Card : " + String.format(format, Card) + "\n Total : " + String.format(format, TotalAmount);
                                                        onClickWhatsApp(message);
                                                    }
                                                })
                                                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialoginterface, int i) {
                                                        Finish();
                                                    }
                                                })
                                                .create()
                                                .show();
                                    }
                                })
                                .setNeutralButton("CANCEL", null)
                                .create()
                                .show();


                    }
                }
            });
        }
    }

    /**
     * Lets the inner listener classes close the activity through one named method.
     */
    private void Finish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CompaniesListener is always attached in onCreate. CustomersListener exists only when a
        // ClientID was stored, and in that case mRootReferance is also set.
        mRoot.child("Companies").removeEventListener(CompaniesListener);
        if (CustomersListener != null) {
            mRootReferance.child("Customers").removeEventListener(CustomersListener);
        }
    }

    /**
     * Shares plain text to the com.whatsapp package and closes the screen. If that package is not
     * installed, it shows a toast and the screen stays open.
     */
    public void onClickWhatsApp(String message) {

        PackageManager pm=getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            // getPackageInfo throws NameNotFoundException when the package is absent, which jumps
            // to the catch block before any intent is started.
            PackageInfo info=pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, message);
            // The chooser gets an intent already bound to that package, and the activity finishes
            // right after launching it.
            startActivity(Intent.createChooser(waIntent, "Share with"));
            Finish();

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the current time in milliseconds since the epoch as a decimal string.
     */
    public static String getToken(){
        String Epoch = String.valueOf(Calendar.getInstance().getTimeInMillis());
        final String AB = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ234567890";
        Random rand = new Random();
        Integer length = 2 ;
        StringBuilder sb = new StringBuilder(5);
        for(int i=0;i<length;i++){
            sb.append(AB.charAt(rand.nextInt(AB.length())));
        }
        return Epoch;
    }

}
