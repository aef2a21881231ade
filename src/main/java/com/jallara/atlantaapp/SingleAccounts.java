/*
 * Shows one account's ledger for a chosen date range, read from the Firebase Realtime Database
 * under Companies, then the client ID, then Accounts, group, Data, account name, Data. onCreate
 * takes the account name, balance and group from the intent extras and then needs a client ID
 * saved in SharedPreferences. Without one, it asks for the ID in a dialog, checks it against
 * Companies keys gathered by a live listener, saves it and restarts the activity. With an ID, it
 * sets the decimal format, shows today's entries through Calculate and lets a range picker rerun
 * Calculate. Calculate finds an opening balance by walking back, then fills the grid with one row
 * per entry and totals debit and credit.
 */
package com.jallara.atlantaapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.applandeo.materialcalendarview.CalendarView;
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

public class SingleAccounts extends AppCompatActivity {



    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference mRoot = firebaseDatabase.getReference();
    ReportsAdapter reportsAdapter;
    GridView gridView;
    /**
     * Group and NameString are used as path segments in Calculate, so they must match the database
     * keys exactly.
     */
    String Group,NameString, TotalBalnceString,ClientID,DecimalPoint;
    TextView OpeningBalanceText,DebitText,CreditText,EndBalanceText,CalendarText,CurrentBalnce,SubGroupText,PaidText,GroupText,GrandText;
    Button CalenadrButton;
    DatabaseReference mRootReferance;
    /**
     * Holds the keys under Companies; the ID dialog accepts only values present here when SAVE is
     * pressed.
     */
    ArrayList<String> ClientIDs = new ArrayList<>();
    ArrayList<ReportsGS> reportsGSs = new ArrayList<>();
    /**
     * printf pattern built from a decimal count, e.g. a count of 2 gives "%.2f".
     */
    String format;
    /**
     * FromDate is the first day of the range and Size the number of days; the defaults show only
     * today.
     */
    Date FromDate = new Date();
    int Size=1;
    /**
     * Kept so onDestroy can detach the same listener from Companies.
     */
    ValueEventListener CompaniesListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_accounts);
        gridView = findViewById(R.id.gridView);
        CalendarText = findViewById(R.id.CalendarText);
        CalenadrButton = findViewById(R.id.CalendarButtton);
        SubGroupText = findViewById(R.id.subGroup);
        GrandText = findViewById(R.id.group);
        OpeningBalanceText = findViewById(R.id.OPBalance);
        EndBalanceText = findViewById(R.id.EndBalance);
        DebitText = findViewById(R.id.debitText);
        CreditText = findViewById(R.id.creditText);
        CurrentBalnce = findViewById(R.id.TotalBalance);
        Bundle extras = getIntent().getExtras();
        // getIntent().getExtras() must be non-null here, or extras.get throws
        // NullPointerException.
        NameString = (String) extras.get("Name");
        TotalBalnceString = (String) extras.get("Balance");
        Group = (String) extras.get("Group");
        SubGroupText.setText(NameString);
        CurrentBalnce.setText("Curent Balance" +" \t "+ TotalBalnceString);
        GrandText.setText(Group);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Each change replaces the whole list with the current child keys of Companies.
        CompaniesListener = mRoot.child("Companies").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ClientIDs.clear();
                for (DataSnapshot di : dataSnapshot.getChildren()){

                    ClientIDs.add(di.getKey());

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // This preference file holds both the saved ClientID and the cached DecimalPoint.
        SharedPreferences ClientApiID = getApplicationContext().getSharedPreferences("ClientApiID", MODE_PRIVATE);
        ClientID = ClientApiID.getString("ClientID",null);
        if (ClientID==null){

            LinearLayout layout=new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextInputLayout textInputLayout=new TextInputLayout(this);
            textInputLayout.setLayoutParams(layoutParams);
            final EditText editText=new EditText(this);
            editText.setHint("Enter API ID");
            textInputLayout.addView(editText);
            layout.addView(textInputLayout);
            // setCancelable(false) blocks dismissal by back or outside touch, so the user must
            // press SAVE.
            new AlertDialog.Builder(this)
                    .setView(layout)
                    .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The trimmed input must equal one of the Companies keys loaded so
                            // far.
                            if (ClientIDs.contains(editText.getText().toString().trim())){
                                SharedPreferences.Editor editor = ClientApiID.edit();
                                editor.putString("ClientID",editText.getText().toString().trim());
                                editor.apply();
                                // Restarting with the same extras reruns onCreate, which now finds
                                // the saved ID and takes the else branch.
                                Intent intent = new Intent(SingleAccounts.this,SingleAccounts.class);
                                intent.putExtras(extras);
                                startActivity(intent);
                                finish();

                            }
                            else {


                                new AlertDialog.Builder(SingleAccounts.this)
                                        .setMessage("Enter a valid ID number")
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Nothing was saved, so the restarted activity shows
                                                // the ID dialog again.
                                                Intent intent = new Intent(SingleAccounts.this,SingleAccounts.class);
                                                intent.putExtras(extras);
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


        }
        else {

            // DecimalPoint is cached in preferences and fetched from the database only when no
            // cached value exists. Until then the app's default decimal count is used.
            format ="%." +getResources().getInteger(R.integer.decimalPoint)+ "f";
            DecimalPoint = ClientApiID.getString("DecimalPoint",null);

            if (DecimalPoint==null){

                // One-shot read of the company's decimal count; the stored value becomes text, so
                // 3 is cached as "3" and gives "%.3f".
                mRoot.child("Companies").child(ClientID).child("Details").child("DecimalPoint").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                        // When the node is missing, the resource default stays in format and
                        // nothing is cached, so the read repeats on the next launch.
                        if (dataSnapshot.getValue()!=null){

                            SharedPreferences.Editor editor = ClientApiID.edit();
                            editor.putString("DecimalPoint",String.valueOf(dataSnapshot.getValue()));
                            DecimalPoint = String.valueOf(dataSnapshot.getValue());
                            editor.apply();
                            // Integer.valueOf throws NumberFormatException unless the stored text
                            // is a plain integer. Anything formatted after this point uses the new
                            // count.
                            format ="%." +Integer.valueOf(DecimalPoint)+ "f";
                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });            }
            else {

                format ="%." +Integer.valueOf(DecimalPoint)+ "f";
            }


        // Company root that Calculate reads from; it must be set before the first Calculate call.
        mRootReferance = mRoot.child("Companies").child(ClientID);



            // First view covers today only, so From and To below show the same day.
            Calculate(FromDate,Size);
            CalendarText.setText("From : " + new SimpleDateFormat("dd-MM-yyyy").format(FromDate) +" " + "\t " +"\t" + "To : " + new SimpleDateFormat("dd-MM-yyyy").format(FromDate));
            CalenadrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    OnSelectDateListener onSelectDateListener = new OnSelectDateListener() {
                        @Override
                        public void onSelect(List<Calendar> calendars) {
                            // The picker returns one Calendar per selected day, so picking the
                            // 10th through the 12th gives a first element on the 10th and Size 3.
                            FromDate = calendars.get(0).getTime();
                            Size = calendars.size();
                            Log.v("AAAAAAAAAA",Size+" ");
                            Calculate(FromDate,Size);
                            CalendarText.setText("From : " + new SimpleDateFormat("dd-MM-yyyy").format(calendars.get(0).getTime()) +"  " + "\t " + "\t " +"To : " + new SimpleDateFormat("dd-MM-yyyy").format(calendars.get(calendars.size()-1).getTime()));
                        }
                    };

                    // The picker opens on today's date.
                    new DatePickerBuilder(SingleAccounts.this,onSelectDateListener).pickerType(CalendarView.RANGE_PICKER).date(Calendar.getInstance()).build().show();

                }
            });


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CompaniesListener is always assigned in onCreate, because addValueEventListener returns
        // the listener passed in.
        mRoot.child("Companies").removeEventListener(CompaniesListener);
    }


    /**
     * Rebuilds the ledger for Size days starting at FromDate from a single read of the account's
     * data, which is keyed by day. It resets the grid and totals first, then fills them when the
     * data arrives.
     */
    private void Calculate(Date FromDate, final int Size){

        reportsGSs.clear();
        reportsAdapter = new ReportsAdapter(this,reportsGSs);
        // An empty adapter is shown at once, so old rows disappear while the read is pending.
        gridView.setAdapter(reportsAdapter);
        // calendar moves forward through the range, while openingDay moves backward looking for an
        // opening balance.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(FromDate);
        final Calendar openingDay = Calendar.getInstance();
        openingDay.setTime(FromDate);
        // openingDay starts one day before FromDate, so the opening balance is the closing of an
        // earlier day rather than the first day of the range.
        openingDay.add(Calendar.DATE,-1);

        // One-element arrays let the anonymous listener change these values, since captured locals
        // must be effectively final.
        final boolean[] isOP = {true};

        // Zero placeholders stay in place if the read is cancelled or the account has no data.
        OpeningBalanceText.setText("Opening" +" \t "+String.format(format,0.0));
        EndBalanceText.setText("Closing" +" \t "+String.format(format,0.0));
        final Double[] Credit = {0.00};
        final Double[] Debit = {0.00};
        CreditText.setText("Credit" +" \t "+String.format(format,Credit[0]));
        DebitText.setText("Debit" +" \t "+String.format(format,Debit[0]));


        mRootReferance.child("Accounts").child(Group).child("Data").child(NameString).child("Data").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot accountDataSnapshot) {
                // Clears again on arrival, so an earlier range's pending read does not leave its
                // rows in the shared list.
                reportsGSs.clear();

                // Walk back day by day until a day with a closing balance is found; with none in
                // 1000 days the account opens at 0.
                for (int i=0;i<=1000;i++) {

                    // Keys are built without zero padding, so month 3, day 9 gives year-3-9;
                    // database keys must use the same form.
                    String CalendarDate = String.valueOf(openingDay.get(Calendar.YEAR)) + "-" + String.valueOf(openingDay.get(Calendar.MONTH) + 1) + "-" + String.valueOf(openingDay.get(Calendar.DATE));
                    Log.v("zzzzzzzzzzz",CalendarDate);


                    // On the final step, 0.0 is used without a read, so isOP is always cleared by
                    // then and the loop ends.
                    Object OpeningValue = i == 1000 ? 0.0 : accountDataSnapshot.child(CalendarDate).child("ClosingBalance").getValue();
                    if (OpeningValue!=null) {


                        if (isOP[0]) {
                            isOP[0] = false;
                            OpeningBalanceText.setText("Opening" + " \t " + String.format(format, Double.valueOf(String.valueOf(OpeningValue))));
                            // EndValue is the running balance, starting from the opening balance.
                            Double EndValue = Double.valueOf(String.valueOf(OpeningValue));
                            EndBalanceText.setText("Closing" + " \t" + String.format(format, EndValue));


                            // Runs once per day in the range; for Size 3, it reads FromDate and
                            // the next two days.
                            for (int ii = 1; ii <= Size; ii++) {


                                Log.v("aaaaaaa", ii + "iiiii");
                                final String RangeDate = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "-" + String.valueOf(calendar.get(Calendar.DATE));




                                // Each entry must hold numeric Debit, Credit and Balance values. A
                                // missing one becomes the text "null", and Double.valueOf throws
                                // on it.
                                for (DataSnapshot df : accountDataSnapshot.child(RangeDate).child("Data").getChildren()) {


                                    ReportsGS reportsGS = new ReportsGS();
                                    reportsGS.setFrom("Accounts");
                                    reportsGS.setOne(String.valueOf(df.child("Date").getValue()));
                                    reportsGS.setTwo(String.valueOf(df.child("Voucher").getValue()));
                                    reportsGS.setThree(String.valueOf(df.child("Particulars").getValue()));
                                    reportsGS.setFour(String.format(format, Double.valueOf(String.valueOf(df.child("Debit").getValue()))));
                                    reportsGS.setFive(String.format(format, Double.valueOf(String.valueOf(df.child("Credit").getValue()))));
                                    // Balance is each entry's change to the running total. With an
                                    // opening balance of 100 and entries of 20 and -5, column six
                                    // shows 120 then 115.
                                    EndValue = EndValue + Double.valueOf(String.valueOf(df.child("Balance").getValue()));
                                    reportsGS.setSix(String.format(format, EndValue));
                                    reportsGSs.add(reportsGS);
                                    Credit[0] = Credit[0] + Double.valueOf(String.valueOf(df.child("Credit").getValue()));
                                    Debit[0] = Debit[0] + Double.valueOf(String.valueOf(df.child("Debit").getValue()));

                                }

                                // Closing shows the ClosingBalance of the last day in the range
                                // that has one, else the opening balance.
                                if (accountDataSnapshot.child(RangeDate).child("ClosingBalance").getValue() != null) {
                                    EndBalanceText.setText("Closing" + " \t" + String.format(format, Double.valueOf(String.valueOf(accountDataSnapshot.child(RangeDate).child("ClosingBalance").getValue()))));

                                }


                                // The grid and the debit and credit totals are updated once, after
                                // the last day of the range.
                                if (ii == Size) {


                                    reportsAdapter = new ReportsAdapter(SingleAccounts.this, reportsGSs);
                                    gridView.setAdapter(reportsAdapter);
                                    CreditText.setText("Credit" + " \t " + String.format(format, Credit[0]));
                                    DebitText.setText("Debit" + " \t " + String.format(format, Debit[0]));

                                }

                                // Moves calendar to the next day in the range; calendar is local
                                // to this call, so each Calculate starts again from its own
                                // FromDate.
                                calendar.add(Calendar.DATE,1);
                            }
                        }

                    }
                    // Stops the backward walk as soon as an opening balance has been found and the
                    // range processed.
                    if (!isOP[0]){
                        break;
                    }
                    openingDay.add(Calendar.DATE,-1);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



    }




    /**
     * Returns the current time in milliseconds since the epoch as a decimal string.
     */
    public static String getToken() {
        String token = String.valueOf(Calendar.getInstance().getTimeInMillis());
        Random random = new Random();
        StringBuilder tokenBuilder = new StringBuilder(5);
        for (int i = 0; i < 2; i++) {
            tokenBuilder.append("abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ234567890".charAt(random.nextInt(59)));
        }
        return token;
    }
}
