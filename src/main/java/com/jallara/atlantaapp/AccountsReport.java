/*
 * Shows a ledger of account balances for one company stored in Firebase Realtime Database. It has
 * a spinner of account groups, a searchable grid of accounts and a total. The company ID comes
 * from the "ClientApiID" preferences. When the ID is absent, a dialog asks for one, checks it
 * against the keys under "Companies" and restarts the activity so the report branch runs. With an
 * ID, a live listener on the company's "Accounts" node refills the spinner with "All" plus each
 * group key. Every refill or selection calls Calculate, which reads balances once and rebuilds the
 * grid, with every amount shown in the shared format.
 */
package com.jallara.atlantaapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.jallara.atlantaapp.Views.TwoWordAdapter;
import com.jallara.atlantaapp.Views.TwoWordGS;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class AccountsReport extends AppCompatActivity {
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    /**
     * mRootReferance is set only in the branch that has a company ID, the same branch that sets
     * AccountsListener, so onDestroy touches it only when that listener exists.
     */
    DatabaseReference mRoot = firebaseDatabase.getReference(), mRootReferance;
    /**
     * format is a String.format pattern such as "%.2f" built from a decimal count; DecimalPoint
     * caches that count as read from preferences or the database.
     */
    String ClientID, format, DecimalPoint;
    Spinner spinner;
    /**
     * Keys of the children under "Companies", refreshed by CompaniesListener and used only to
     * validate a typed ID.
     */
    ArrayList<String> ClientIDs = new ArrayList<>();
    /**
     * Backing list handed to each new TwoWordAdapter; Calculate clears and refills it, so the grid
     * shows only the latest query's rows.
     */
    ArrayList<TwoWordGS> twoWordGSs = new ArrayList<>();
    TwoWordAdapter twoWordAdapter;
    GridView gridView;
    TextView TotalBalance;
    SearchView Search;
    /**
     * Kept so onDestroy can detach them; AccountsListener stays null when no company ID is stored.
     */
    ValueEventListener CompaniesListener, AccountsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_report);
        gridView = findViewById(R.id.gridView);
        spinner = findViewById(R.id.SelectOutlet);
        TotalBalance = findViewById(R.id.TotalBalance);
        Search = findViewById(R.id.Search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Stays attached for the activity's lifetime and replaces ClientIDs on each change, so the
        // ID dialog checks against current keys. If no snapshot has arrived when SAVE is pressed,
        // the list is empty and any ID is rejected.
        CompaniesListener = mRoot.child("Companies").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ClientIDs.clear();
                // Result will be holded Here
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    ClientIDs.add(dsp.getKey()); //add result into array list
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        final SharedPreferences ClientApiID = getApplicationContext().getSharedPreferences("ClientApiID", MODE_PRIVATE);
        ClientID = ClientApiID.getString("ClientID", null);
        // With no stored ID the report cannot be built, so a non-cancelable dialog collects one
        // instead, and none of the report setup in the else branch runs in this instance.
        if (ClientID == null) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextInputLayout textInputLayout = new TextInputLayout(this);
            textInputLayout.setLayoutParams(linearLayoutParams);
            final EditText editText = new EditText(this);
            editText.setHint("Enter API ID");
            textInputLayout.addView(editText);
            linearLayout.addView(textInputLayout);
            new AlertDialog.Builder(this)
                    .setView(linearLayout)
                    .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The trimmed text must match an existing company key exactly; on a
                            // match it is saved and the activity restarts itself, so the new
                            // instance reads the ID and takes the report branch.
                            if (ClientIDs.contains(editText.getText().toString().trim())) {
                                SharedPreferences.Editor editor = ClientApiID.edit();
                                editor.putString("ClientID", editText.getText().toString().trim());
                                editor.apply();
                                Intent intent = new Intent(AccountsReport.this, AccountsReport.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // Cancel on the error also restarts the activity, which shows the
                                // ID dialog again because nothing was saved.
                                new AlertDialog.Builder(AccountsReport.this)
                                        .setMessage("Enter a valid ID number")
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(AccountsReport.this, AccountsReport.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .create().show();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            // The app's default decimal count holds until the company's DecimalPoint is known.
            format = "%." + getResources().getInteger(R.integer.decimalPoint) + "f";
            DecimalPoint = ClientApiID.getString("DecimalPoint", null);
            if (DecimalPoint != null) {
                // A cached count skips the database read; for example a stored "3" gives "%.3f",
                // which prints 12.5 as "12.500".
                format = "%." + Integer.valueOf(DecimalPoint) + "f";
            } else {
                // Read once and then cached in preferences. Until it arrives, rows are formatted
                // with the default pattern, and rows already built keep that text until Calculate
                // runs again.
                mRoot.child("Companies").child(ClientID).child("Details").child("DecimalPoint").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            SharedPreferences.Editor editor = ClientApiID.edit();
                            editor.putString("DecimalPoint", String.valueOf(dataSnapshot.getValue()));
                            DecimalPoint = String.valueOf(dataSnapshot.getValue());
                            editor.apply();
                            format = "%." + Integer.valueOf(DecimalPoint) + "f";
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
            mRootReferance = mRoot.child("Companies").child(ClientID);
            // Empty text clears the grid's filter; any other text is passed to the GridView as
            // filter text. Returning false on submit leaves the default handling to the
            // SearchView.
            Search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    if (TextUtils.isEmpty(s)) {
                        gridView.clearTextFilter();
                    } else {
                        gridView.setFilterText(s);
                    }
                    return true;
                }


            });
            // Each change under "Accounts" rebuilds the spinner from scratch with "All" first,
            // then each group key. It then recalculates for the spinner's selected item after the
            // new adapter is set.
            AccountsListener = mRootReferance.child("Accounts").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    ArrayList<String> Groups = new ArrayList<>();
                    Groups.add("All");
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        Groups.add(dsp.getKey()); //add result into array list
                    }
                    ArrayAdapter arrayAdapter = new ArrayAdapter(AccountsReport.this, android.R.layout.simple_list_item_1, Groups.toArray(new String[Groups.size()]));
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(arrayAdapter);
                    Calculate(String.valueOf(spinner.getSelectedItem()));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
            // Choosing a group reloads the grid and total for it; "All" takes the branch that
            // gathers every group.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Calculate(String.valueOf(spinner.getSelectedItem()));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // Passes the tapped row's displayed name, formatted balance and group to
            // SingleAccounts by reading the text of that row's views rather than the list item.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.v("xxxxxz", "ition\t" + position + " ");
                    final Intent intent = new Intent(AccountsReport.this, SingleAccounts.class);
                    TextView name = view.findViewById(R.id.First);
                    String Name = name.getText().toString();
                    TextView total = view.findViewById(R.id.Second);
                    String Balance = total.getText().toString();
                    TextView group = view.findViewById(R.id.Group);
                    String Group = group.getText().toString();
                    intent.putExtra("Name", Name);
                    intent.putExtra("Balance", Balance);
                    intent.putExtra("Group", Group);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CompaniesListener is always attached in onCreate, so it is removed without a check; the
        // Accounts listener exists only when a company ID was stored.
        mRoot.child("Companies").removeEventListener(CompaniesListener);
        if (AccountsListener != null) {
            mRootReferance.child("Accounts").removeEventListener(AccountsListener);
        }
    }

    /**
     * Loads balances for one group, or for all groups when group is "All", with a single read. The
     * grid is first bound to an empty adapter over the cleared shared list, so old rows vanish
     * while the read is in flight. The callback clears the list again before refilling it.
     */
    private void Calculate(final String group) {
        twoWordGSs.clear();
        twoWordAdapter = new TwoWordAdapter(AccountsReport.this, twoWordGSs);
        gridView.setAdapter(twoWordAdapter);
        if (group.equals("All")) {
            mRootReferance.child("Accounts").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    twoWordGSs.clear();
                    // AllBalance sums each group's own TotalBalance node, not the per-account
                    // values; for example, groups holding 100 and 25.5 under "%.2f" give "125.50".
                    double AllBalance = 0;
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        DataSnapshot data = dsp.child("Data");
                        // Each account under a group's "Data" becomes one row, with its key as
                        // name and search text, the group key as group, and its TotalBalance
                        // formatted with format.
                        for (DataSnapshot snapshot : data.getChildren()) {
                            TwoWordGS twoWordGS = new TwoWordGS();
                            twoWordGS.setFirst(snapshot.getKey());
                            twoWordGS.setSearch(snapshot.getKey());
                            twoWordGS.setGroup(dsp.getKey());
                            twoWordGS.setSecond(String.format(format, Double.valueOf(String.valueOf(snapshot.child("TotalBalance").getValue()))));
                            twoWordGSs.add(twoWordGS);
                        }
                        AllBalance += Double.valueOf(String.valueOf(dsp.child("TotalBalance").getValue()));
                        // The total and adapter are updated after each group. The grid and total
                        // grow as groups are processed and finish with every group's rows and the
                        // full sum.
                        TotalBalance.setText(String.format(format, AllBalance));
                        twoWordAdapter = new TwoWordAdapter(AccountsReport.this, twoWordGSs);
                        gridView.setAdapter(twoWordAdapter);
                        gridView.setTextFilterEnabled(true);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } else {
            mRootReferance.child("Accounts").child(group).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    twoWordGSs.clear();
                    // A single group's rows come from its "Data" children, and the total shown is
                    // the group's own stored TotalBalance, not a sum of the rows.
                    DataSnapshot data = dataSnapshot.child("Data");
                    for (DataSnapshot snapshot : data.getChildren()) {
                        TwoWordGS twoWordGS = new TwoWordGS();
                        twoWordGS.setFirst(snapshot.getKey());
                        twoWordGS.setSearch(snapshot.getKey());
                        twoWordGS.setGroup(group);
                        twoWordGS.setSecond(String.format(format, Double.valueOf(String.valueOf(snapshot.child("TotalBalance").getValue()))));
                        twoWordGSs.add(twoWordGS);
                    }
                    TotalBalance.setText(String.format(format, Double.valueOf(String.valueOf(dataSnapshot.child("TotalBalance").getValue()))));
                    twoWordAdapter = new TwoWordAdapter(AccountsReport.this, twoWordGSs);
                    gridView.setAdapter(twoWordAdapter);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

    }

    /**
     * Returns the current time in milliseconds since the epoch as a decimal string.
     */
    public static String getToken() {
        Calendar calendar = Calendar.getInstance();
        String token = String.valueOf(calendar.getTimeInMillis());
        Random rand = new Random();
        StringBuilder res = new StringBuilder(5);
        char[] chars = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNOPQRSTUVWXYZ234567890".toCharArray();
        for (int i = 0; i < 2; i++) {
            char c = chars[rand.nextInt(chars.length)];
            res.append(c);
        }
        return token;
    }
}
