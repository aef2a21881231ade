/*
 * Shows a salesman's open orders for one vehicle and acts as the hub that opens new orders,
 * receipts, sales reports and the admin report. onCreate reads the user, vehicle and privilege
 * extras. If no company API ID is stored, it asks for one, checks it against the keys under
 * Companies, saves it in SharedPreferences and restarts itself. Once an ID is stored, it loads the
 * currency, the decimal format, this vehicle's orders and the subscription end date from
 * Companies/<ID>, and wires the row, search and button handlers. The grid taps and the new-order
 * dialog share the CustomerNames and CustomerIDs lists, and onDestroy detaches the long-lived
 * listeners kept in fields.
 */
package com.jallara.atlantaapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jallara.atlantaapp.Views.MainAdapter;
import com.jallara.atlantaapp.Views.MainGS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class OrderList extends AppCompatActivity {
    DrawerLayout drawerLayout;
    /**
     * Every database path in this activity is built from this root reference, so the company data
     * always sits under Companies/<ClientID>.
     */
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference mRoot = firebaseDatabase.getReference();
    /**
     * Both values come from the launching intent's extras. VehicleNO picks which child of Order is
     * listed and is passed on to every screen opened from here.
     */
    String Uid,VehicleNO;
    Context context;
    /**
     * Cached in the ClientApiID preferences under "CurrencyIcon" after the first fetch, so later
     * launches skip the database read.
     */
    String CurrencyUniCode;
    /**
     * Holds the company's decimal count as text. The format field is built from it, so "3" gives
     * "%.3f", which turns an amount of 12.5 into "12.500".
     */
    String DecimalPoint;
    String format;

    Button NewOrderBtn;
    RelativeLayout ReceiptLayout,SaleLayout,MISReportLayout;
    Button OptionMenu,searchbtn;
    GridView gridView;
    TextView NameText,PhoneNumberText,VanNOText;
    ImageView LogoutButton;

    private void Finish(){
        finish();
    }

    String ClientID;
    /**
     * Keys of every child under Companies, refilled by CompaniesListener. The API ID dialog
     * accepts only an entry found in this list.
     */
    ArrayList<String> ClientIDs=new ArrayList<>();
    String Name;
    SearchView search;

    /**
     * CustomerNames and CustomerIDs are parallel lists: the same index holds a customer's Name
     * value and that customer's key. The new-order Save button and the row tap both map a name to
     * its ID through indexOf.
     */
    ArrayList<String> CustomerNames=new ArrayList<>();
    ArrayList<String> CustomerIDs=new ArrayList<>();
    /**
     * Each privilege arrives as a string extra. Only the exact value "Disable" is compared here;
     * the rest are passed on unchanged to the pages opened from this screen.
     */
    String RatePrivilege;
    String StockVisibiltyPrivilege;
    String GenerateInvoicePrivilege;
    String SalesReportPrivilege;
    String ReceiptCalendarPrivilege;
    String ReceiptPortalPrivilege;
    String AdminPrivilege;
    /**
     * Kept in fields so onDestroy can detach them. OrdersListener and SubEndDateListener are set
     * only when a ClientID is already stored.
     */
    ValueEventListener CompaniesListener, OrdersListener, SubEndDateListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        NewOrderBtn=findViewById(R.id.NewOrderBtn);
        ReceiptLayout=findViewById(R.id.ReceiptLayout);
        SaleLayout=findViewById(R.id.SaleLayout);
        MISReportLayout=findViewById(R.id.MISReport);
        OptionMenu = findViewById(R.id.Option);
        gridView=findViewById(R.id.gridView);
        searchbtn=findViewById(R.id.searchbtn);
        NameText=findViewById(R.id.Name);
        PhoneNumberText=findViewById(R.id.PhoneNumber);
        VanNOText=findViewById(R.id.VanNumber);
        drawerLayout = findViewById(R.id.drawerlayout);
        LogoutButton=findViewById(R.id.LogoutButton);
        search=findViewById(R.id.Search);
        // Each extra is cast to String, so the launching activity must put all of these keys as
        // strings: Uid, VehicleNO, NAME and the seven privilege values.
        Bundle bundle = getIntent().getExtras();

            Uid = (String) bundle.get("Uid");
        VehicleNO=(String)bundle.get("VehicleNO");
        GenerateInvoicePrivilege=(String)bundle.get("GenerateInvoicePrivilege");
        RatePrivilege=(String)bundle.get("RatePrivilege");
        ReceiptCalendarPrivilege=(String)bundle.get("ReceiptCalendarPrivilege");
        ReceiptPortalPrivilege=(String)bundle.get("ReceiptPortalPrivilege");
        SalesReportPrivilege=(String)bundle.get("SalesReportPrivilege");
        StockVisibiltyPrivilege=(String)bundle.get("StockVisibiltyPrivilege");
        Name=(String)bundle.get("NAME");
        AdminPrivilege=(String)bundle.get("AdminPrivilege");

        Log.v("zxcv",VehicleNO+" Vehicle Number4");
        // The leading tab indents each value inside the drawer header rows.
        NameText.setText("\t"+Name);
        PhoneNumberText.setText("\t"+Uid);
        VanNOText.setText("\t"+VehicleNO);


        // Only the exact string "Disable" hides a section. Any other value, including a different
        // letter case, leaves it visible. The sales and admin sections below follow the same rule.
        if (ReceiptPortalPrivilege.equals("Disable")){
            ReceiptLayout.setVisibility(View.GONE);

        }
        else {
            ReceiptLayout.setVisibility(View.VISIBLE);

        }
        if (SalesReportPrivilege.equals("Disable")){
            SaleLayout.setVisibility(View.GONE);
        }
        else {
            SaleLayout.setVisibility(View.VISIBLE);
        }
        if (AdminPrivilege.equals("Disable")){
            MISReportLayout.setVisibility(View.GONE);
        }
        else {
            MISReportLayout.setVisibility(View.VISIBLE);
        }

        // The menu button opens the side drawer from the left edge.
        OptionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // Tapping the search button swaps it for the SearchView, and setIconified(false) expands
        // the SearchView so typing can start at once.
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchbtn.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
                search.setIconified(false);
            }
        });
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true marks the close as handled, so the SearchView's own collapse is
                // replaced by hiding it and showing the search button again.
                searchbtn.setVisibility(View.VISIBLE);
                search.setVisibility(View.GONE);
                return true;
            }
        });


        Log.v("zxcvvb",Uid+" "+VehicleNO);



        // This listener stays attached until the activity is destroyed and replaces the whole list
        // on each change.
        CompaniesListener = mRoot.child("Companies").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The list is cleared before each refill, so a company removed from the database
                // stops being accepted as an API ID.
                ClientIDs.clear();
                for (DataSnapshot Client:dataSnapshot.getChildren()){
                    ClientIDs.add(Client.getKey());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // This preferences file holds ClientID, CurrencyIcon and DecimalPoint for the chosen
        // company.
        SharedPreferences ClientApiID = getApplicationContext().getSharedPreferences("ClientApiID", MODE_PRIVATE);
        ClientID=ClientApiID.getString("ClientID",null);
        // A null ClientID means no company has been chosen. In that case only the ID dialog is
        // shown, none of the order, subscription or button handlers below are set up, and
        // OrdersListener stays null.
        if (ClientID==null){
            LinearLayout layout = new LinearLayout(OrderList.this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextInputLayout textInputLayout=new TextInputLayout(OrderList.this);

            textInputLayout.setLayoutParams(params);
            EditText editText=new EditText(OrderList.this);
            editText.setHint("Enter API ID");
            textInputLayout.addView(editText);
            layout.addView(textInputLayout);


            // The dialog is not cancelable, so SAVE is the only way out of it.
            AlertDialog alertDialog=new AlertDialog.Builder(OrderList.this)
                    .setView(layout)
                    .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The trimmed entry must exactly match a company key. If the Companies
                            // data has not arrived yet, ClientIDs is still empty and every entry
                            // is rejected.
                            if (ClientIDs.contains(editText.getText().toString().trim())){
                                SharedPreferences.Editor editor=ClientApiID.edit();
                                editor.putString("ClientID",editText.getText().toString().trim());
                                editor.apply();
                                // The activity restarts itself with the same extras, so the new
                                // instance's onCreate finds the stored ClientID and takes the else
                                // branch. finish then removes this instance.
                                Intent intent1 = new Intent(OrderList.this,OrderList.class);
                                intent1.putExtra("RatePrivilege",RatePrivilege);
                                intent1.putExtra("StockVisibiltyPrivilege",StockVisibiltyPrivilege);
                                intent1.putExtra("GenerateInvoicePrivilege",GenerateInvoicePrivilege);
                                intent1.putExtra("SalesReportPrivilege",SalesReportPrivilege);
                                intent1.putExtra("ReceiptCalendarPrivilege",ReceiptCalendarPrivilege);
                                intent1.putExtra("ReceiptPortalPrivilege",ReceiptPortalPrivilege);
                                intent1.putExtra("AdminPrivilege",AdminPrivilege);
                                intent1.putExtra("Uid",Uid);
                                intent1.putExtra("VehicleNO",VehicleNO);
                                intent1.putExtra("NAME",Name);
                                startActivity(intent1);
                                finish();

                            }
                            else {
                                // On a rejected ID, Cancel restarts the activity. Because nothing
                                // was stored, the new instance shows the ID dialog again.
                                AlertDialog alert=new AlertDialog.Builder(OrderList.this)
                                        .setMessage("Enter a valid ID number")
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent1 = new Intent(OrderList.this,OrderList.class);
                                                intent1.putExtra("RatePrivilege",RatePrivilege);
                                                intent1.putExtra("StockVisibiltyPrivilege",StockVisibiltyPrivilege);
                                                intent1.putExtra("GenerateInvoicePrivilege",GenerateInvoicePrivilege);
                                                intent1.putExtra("SalesReportPrivilege",SalesReportPrivilege);
                                                intent1.putExtra("ReceiptCalendarPrivilege",ReceiptCalendarPrivilege);
                                                intent1.putExtra("ReceiptPortalPrivilege",ReceiptPortalPrivilege);
                                                intent1.putExtra("AdminPrivilege",AdminPrivilege);
                                                intent1.putExtra("Uid",Uid);
                                                intent1.putExtra("VehicleNO",VehicleNO);
                                                intent1.putExtra("NAME",Name);
                                                startActivity(intent1);
                                                finish();
                                            }
                                        })
                                        .create();
                                alert.show();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create();
            alertDialog.show();



        }
        else {
            // The currency symbol is read once from Details/CurrencyIcon and stored in
            // preferences. When the database has no value there, nothing is stored and
            // CurrencyUniCode stays null.
            CurrencyUniCode=ClientApiID.getString("CurrencyIcon",null);
            if (CurrencyUniCode==null){
                mRoot.child("Companies")
                        .child(ClientID)
                        .child("Details")
                        .child("CurrencyIcon")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue()!=null){
                                    SharedPreferences.Editor editor=ClientApiID.edit();
                                    editor.putString("CurrencyIcon",String.valueOf(dataSnapshot.getValue()));
                                    CurrencyUniCode=String.valueOf(dataSnapshot.getValue());
                                    editor.apply();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

            }
            // The app's default decimal count holds until the company's DecimalPoint is known.
            format="%."+getResources().getInteger(R.integer.decimalPoint)+"f";
            // A stored DecimalPoint rebuilds the format at once. Otherwise the default format
            // stays until the single read below returns.
            DecimalPoint=ClientApiID.getString("DecimalPoint",null);
            if(DecimalPoint!=null){
                format="%."+Integer.valueOf(DecimalPoint)+"f";
            }
            else {
                // The read is asynchronous. If the order listener fires first, those rows use the
                // default format until the orders change again and the list is rebuilt.
                mRoot.child("Companies")
                        .child(ClientID)
                        .child("Details")
                        .child("DecimalPoint")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue()!=null){
                                    SharedPreferences.Editor editor=ClientApiID.edit();
                                    editor.putString("DecimalPoint",String.valueOf(dataSnapshot.getValue()));
                                    DecimalPoint=String.valueOf(dataSnapshot.getValue());
                                    editor.apply();
                                    format="%."+Integer.valueOf(DecimalPoint)+"f";
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
            }
            // All company-level paths below start from this reference.
            DatabaseReference mRootReferance = mRoot.child("Companies").child(ClientID);
            // keepSynced keeps a local copy of Items, Customers and this vehicle's orders up to
            // date, so reads of these paths can be answered from the device's cache.
            mRoot.child("Companies").child(ClientID).child("Items").keepSynced(true);
            mRoot.child("Companies").child(ClientID).child("Customers").keepSynced(true);

            Log.v("zxcv",VehicleNO);
            mRoot.child("Companies").child(ClientID).child("Order").child(VehicleNO).keepSynced(true);
            // Each change to this vehicle's orders rebuilds the whole row list and replaces the
            // grid adapter.
            OrdersListener = mRootReferance.child("Order").child(VehicleNO).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    ArrayList<MainGS> mainGSArrayList=new ArrayList<>();
                    for (DataSnapshot OrderSnap:dataSnapshot.getChildren()){
                        Log.v("zxcv",VehicleNO+" "+dataSnapshot.getValue()+" "+OrderSnap.getValue());
                        // Orders with no Amount child are left out of the grid.
                        if (OrderSnap.child("Amount").getValue()!=null) {
                            MainGS mainGS = new MainGS();
                            mainGS.setName(String.valueOf(OrderSnap.child("CustomerName").getValue()));
                            // The amount goes through String and Double before formatting. For
                            // example, 12.5 with "%.2f" becomes "12.50".
                            mainGS.setAmount(String.format(format, Double.valueOf(String.valueOf(OrderSnap.child("Amount").getValue()))));
                            mainGS.setID(OrderSnap.getKey());
                            // The quantity gets a suffix, so a Qty of 3 shows as "3 Items".
                            mainGS.setQty(String.valueOf(OrderSnap.child("Qty").getValue()) + " Items");
                            // The search string joins the raw customer name, the unformatted
                            // amount and the order key, separated by spaces.
                            mainGS.setSearch(OrderSnap.child("CustomerName").getValue() + " " + OrderSnap.child("Amount").getValue() + " " + OrderSnap.getKey());
                            mainGS.setVoucherVisibility("true");
                            mainGSArrayList.add(mainGS);

                        }
                    }
                    MainAdapter mainAdapter=new MainAdapter(OrderList.this,mainGSArrayList);
                    gridView.setAdapter(mainAdapter);
                    // Text filtering is enabled again after each adapter swap, so the search box
                    // keeps working on the rebuilt list.
                    gridView.setTextFilterEnabled(true);

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // Each change to Details/SubEndDate compares that date with the current time and may
            // show a warning dialog.
            SubEndDateListener = mRootReferance.child("Details").child("SubEndDate").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Date CurrentDate=new Date();
                    Date SubEndDate=new Date();
                    Log.v("zzzzzzzzzz","in da");

                    try {
                        // The value is parsed as midnight at the start of that day in the device's
                        // time zone. If parsing fails, for example when the value is null and
                        // becomes "null", SubEndDate keeps the Date created just after
                        // CurrentDate. The difference is then tiny and not negative, so the
                        // one-day branch runs.
                        SubEndDate=new SimpleDateFormat("yyyyMMdd").parse(String.valueOf(dataSnapshot.getValue()));
                        Log.v("zzzzzzzzzz","in difate");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Log.v("zzzzzzzzzz",SubEndDate+" "+CurrentDate+" ");

                    // A fresh view is inflated on every change because a view can belong to only
                    // one dialog. The listener stays attached while the activity lives, so every
                    // change to SubEndDate can show another dialog.
                    View view=getLayoutInflater().inflate(R.layout.subscription_alert,null);
                    TextView message=view.findViewById(R.id.text);
                    // Once the end date has passed, the dialog has no buttons and cannot be
                    // cancelled. It blocks the screen and shows the layout's own text, because the
                    // message is not set in this branch.
                    if (CurrentDate.compareTo(SubEndDate)>0){
                        //SubEndDate is already passed
                        Log.v("zzzzzzzzzz","in if");

                        new AlertDialog.Builder(OrderList.this)
                                .setView(view)
                                .setCancelable(false)
                                .create()
                                .show();

                    }
                    else if ((SubEndDate.getTime()-CurrentDate.getTime())<= 86400000 ){
                        // A remaining time of up to 86,400,000 ms (24 hours) lands here. For
                        // example, ten hours left gives the one-day message.
                        message.setText("Your subscription period will end in 1 Day");
                        //1Day
                        new AlertDialog.Builder(OrderList.this)
                                .setView(view)
                                .setPositiveButton("OK",null)
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                    else if ((SubEndDate.getTime()-CurrentDate.getTime())<= 86400000*2 ){
                        //2Days
                        message.setText("Your subscription period will end in 2 Day");
                        // More than one day and up to 172,800,000 ms lands here. For example, 1.5
                        // days is 129,600,000 ms and gives the two-day message.
                        new AlertDialog.Builder(OrderList.this)
                                .setView(view)
                                .setPositiveButton("OK",null)
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                    else if ((SubEndDate.getTime()-CurrentDate.getTime())<= 86400000*3 ){
                        // Up to 259,200,000 ms gives the three-day message. With more than three
                        // days left, no dialog is shown.
                        message.setText("Your subscription period will end in 3 Day");
                        //3Days
                        new AlertDialog.Builder(OrderList.this)
                                .setView(view)
                                .setPositiveButton("OK",null)
                                .setCancelable(false)
                                .create()
                                .show();
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });



            LogoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(OrderList.this)
                            .setMessage("Are you sure want to exit?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FirebaseAuth mAuth = FirebaseAuth.getInstance();
                                    // Logout signs out of Firebase Auth, then drops the local USER
                                    // table in the USERS database, so the stored user row is gone
                                    // before the login page opens.
                                    mAuth.signOut();

                                    Toast.makeText(OrderList.this, "SUCCESSFULLY LOGGED OUT", Toast.LENGTH_SHORT).show();
                                    SQLiteDatabase db = openOrCreateDatabase("USERS", Context.MODE_PRIVATE, null);
                                    db.execSQL("DROP TABLE IF EXISTS USER");
                                    db.close();
                                    // The login page is started on top. This activity is not
                                    // finished here.
                                    Intent intent1 = new Intent(OrderList.this, LogInPage.class);
                                    startActivity(intent1);
                                }
                            })
                            .setNegativeButton("CANCEL", null)
                            .create()
                            .show();
                }
            });

            MISReportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The admin page is told it was opened from the salesman side through the
                    // "From" extra.
                    Intent intent1=new Intent(OrderList.this,AdminPage.class);
                    intent1.putExtra("Uid",Uid);
                    intent1.putExtra("NAME",Name);
                    intent1.putExtra("From","SalesMan");

                    startActivity(intent1);
                }
            });

            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering happens as the text changes.
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Empty text clears the filter so all rows show again. Any other text is
                    // passed to the grid's text filter.
                    if(TextUtils.isEmpty(newText))
                    {
                        gridView.clearTextFilter();
                    }
                    else
                    {
                        gridView.setFilterText(newText);
                    }
                    return true;

                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The name and ID are read from the tapped row's views, so they are the text
                    // as shown in the grid.
                    String CustomerName=((TextView)view.findViewById(R.id.Name)).getText().toString();
                    String OrderID=((TextView)view.findViewById(R.id.ID)).getText().toString();
                    // Customers are read once on each tap so the name check uses the current list.
                    // A row whose name no longer matches any customer cannot be opened.
                    mRootReferance.child("Customers").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Both shared lists are cleared and refilled together so their indexes
                            // stay paired.
                            CustomerNames.clear();
                            CustomerIDs.clear();
                            for (DataSnapshot CustomerSnap:dataSnapshot.getChildren()){
                                CustomerIDs.add(CustomerSnap.getKey());
                                CustomerNames.add(String.valueOf(CustomerSnap.child("Name").getValue()));
                            }

                            // The row opens only if its name exactly matches a current customer
                            // name. With duplicate names, indexOf picks the first matching
                            // customer's ID.
                            if (CustomerNames.contains(CustomerName)){
                                Intent intent2 = new Intent(OrderList.this,NewOrderPage.class);
                                intent2.putExtra("Uid",Uid);
                                intent2.putExtra("VehicleNO",VehicleNO);
                                intent2.putExtra("OrderID",OrderID);
                                intent2.putExtra("CustomerName",CustomerName);
                                intent2.putExtra("CustomerID",CustomerIDs.get(CustomerNames.indexOf(CustomerName)));
                                intent2.putExtra("RatePrivilege",RatePrivilege);
                                intent2.putExtra("StockVisibiltyPrivilege",StockVisibiltyPrivilege);
                                intent2.putExtra("GenerateInvoicePrivilege",GenerateInvoicePrivilege);
                                intent2.putExtra("From","OrderList");
                                startActivity(intent2);

                            }
                            else {
                                Toast.makeText(OrderList.this, "Enter a valid customer name", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });


                }
            });




            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The order key comes from the row's ID view and is used as the path under
                    // Order/<VehicleNO>.
                    String CustomerName=((TextView)view.findViewById(R.id.Name)).getText().toString();
                    String OrderID=((TextView)view.findViewById(R.id.ID)).getText().toString();
                    new AlertDialog.Builder(OrderList.this)
                            .setMessage("Confirm delete")
                            .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The order is read first and then copied to
                                    // DeletedOrder/<OrderID> before the original is removed.
                                    // Reading before the removal is what keeps a copy available
                                    // for that write.
                                    mRootReferance.child("Order").child(VehicleNO).child(OrderID).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            mRootReferance.child("DeletedOrder").child(OrderID).setValue(dataSnapshot.getValue());
                                            mRootReferance.child("Order").child(VehicleNO).child(OrderID).removeValue();
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });
                                }
                            })
                            .setNeutralButton("CANCEL",null)
                            .create()
                            .show();
                    // Returning true consumes the long press, so the normal item click does not
                    // also open the order.
                    return true;
                }
            });
            NewOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A fresh dialog view is inflated on each tap, because a view can belong to
                    // only one dialog.
                    View view1 = getLayoutInflater().inflate(R.layout.new_order, null);

                     AutoCompleteTextView CustomerName = view1.findViewById(R.id.CustomerName);
                    Button Save = view1.findViewById(R.id.Save);

                    CustomerName.requestFocus();

                   // simulated tap so the suggestion list opens right away
                   new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CustomerName.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                            CustomerName.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                        }
                    }, 200);


                    // The listener stays attached until the dialog is dismissed, so later changes to
                    // Customers rebuild the suggestion adapter while it shows.
                    final ValueEventListener CustomersListener = mRootReferance.child("Customers").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // These are the same shared lists the row tap uses. Clearing both
                            // before the refill keeps each name's index pointing at its own key.
                            CustomerNames.clear();
                            CustomerIDs.clear();
                            for (DataSnapshot CustomerSnap:dataSnapshot.getChildren()){
                                CustomerIDs.add(CustomerSnap.getKey());
                                CustomerNames.add(String.valueOf(CustomerSnap.child("Name").getValue()));
                            }

                            // The adapter is built from an array copy of the names, so a later
                            // clear of CustomerNames does not empty the list already shown.
                            ArrayAdapter stringArrayAdapter = new ArrayAdapter(OrderList.this, android.R.layout.simple_list_item_1, CustomerNames.toArray(new String[CustomerNames.size()]));
                            CustomerName.setAdapter(stringArrayAdapter);
                            CustomerName.setThreshold(0);

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });



                    // The dialog is created before the Save handler so the handler can dismiss it.
                    // The dismiss listener removes CustomersListener, so the listener is detached
                    // however the dialog closes.
                    AlertDialog alert = new AlertDialog.Builder(OrderList.this).create();
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            mRootReferance.child("Customers").removeEventListener(CustomersListener);
                        }
                    });

                    Save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Save accepts only text that exactly matches a loaded customer name,
                            // and it maps that name to its key through the parallel lists.
                            if (CustomerNames.contains(CustomerName.getText().toString())) {
                                Intent intent2 = new Intent(OrderList.this, NewOrderPage.class);
                                intent2.putExtra("Uid", Uid);
                                intent2.putExtra("VehicleNO", VehicleNO);
                                // A new order gets getToken's millisecond timestamp as its ID.
                                intent2.putExtra("OrderID", getToken());

                                intent2.putExtra("CustomerName", CustomerName.getText().toString());
                                intent2.putExtra("CustomerID", CustomerIDs.get(CustomerNames.indexOf(CustomerName.getText().toString())));
                                intent2.putExtra("RatePrivilege",RatePrivilege);
                                intent2.putExtra("StockVisibiltyPrivilege",StockVisibiltyPrivilege);
                                intent2.putExtra("GenerateInvoicePrivilege",GenerateInvoicePrivilege);
                                intent2.putExtra("From", "OrderList");

                                Log.v("zxcv", VehicleNO+" Vehicle Number3");
                                startActivity(intent2);
                                alert.dismiss();
                            } else {
                                Toast.makeText(OrderList.this, "Enter a valid customer name", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The view is attached just before show(), after all its handlers are wired.
                    alert.setView(view1);
                    alert.show();

                }
            });

            SaleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sales report only receives the user and vehicle; no privilege extras are
                    // passed.
                    Intent intent1 = new Intent(OrderList.this,SalesReport.class);
                    intent1.putExtra("Uid",Uid);
                    intent1.putExtra("VehicleNO",VehicleNO);
                    startActivity(intent1);
                }
            });
            ReceiptLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent2 = new Intent(OrderList.this,ReceiptPage.class);
                    intent2.putExtra("Uid",Uid);
                    intent2.putExtra("VehicleNO",VehicleNO);
                    // The receipt page receives a fresh millisecond timestamp from getToken as its
                    // voucher number.
                    intent2.putExtra("VoucherNO",getToken());
                    intent2.putExtra("ReceiptCalendarPrivilege",ReceiptCalendarPrivilege);
                    startActivity(intent2);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CompaniesListener is added on every onCreate, so it is always there to remove.
        mRoot.child("Companies").removeEventListener(CompaniesListener);
        // OrdersListener is set only when a ClientID was stored. SubEndDateListener is set in the
        // same branch, so this one check covers both; the paths must match those the listeners
        // were added on.
        if (OrdersListener != null) {
            mRoot.child("Companies").child(ClientID).child("Order").child(VehicleNO).removeEventListener(OrdersListener);
            mRoot.child("Companies").child(ClientID).child("Details").child("SubEndDate").removeEventListener(SubEndDateListener);
        }
    }

    // the random characters are built but the token is only the current time in milliseconds
    public static String getToken() {


        // The token is the current epoch time in milliseconds as a decimal string, so two calls
        // within the same millisecond return the same value.
        String seconds= String.valueOf(Calendar.getInstance().getTimeInMillis());


        Random random = new Random();
        StringBuilder builder = new StringBuilder(5);
        for (int i = 0; i < 2 ; i++) {
            int index = random.nextInt(59);
            builder.append("abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ234567890".charAt(index));
        }
        return seconds;
    }
    /**
     * Back asks for confirmation and then opens the home screen instead of finishing, so this
     * activity stays in the task and can be returned to.
     */
    @Override
    public void onBackPressed() {
                      new AlertDialog.Builder(OrderList.this)
                              .setMessage("Are you sure to exit")
                              .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      Intent startMain = new Intent(Intent.ACTION_MAIN);
                                      startMain.addCategory(Intent.CATEGORY_HOME);
                                      startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                      startActivity(startMain);
                                  }
                              })
                              .setNeutralButton("CANCEL",null)
                              .create()
                              .show();
    }
    /**
     * Does the same home-screen jump as the back confirmation, but without asking first.
     */
    public void SuperBack(){
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

}
