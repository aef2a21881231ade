/*
 * Routes the user into the app once a company ID and a login are known. On create, it starts the
 * Configuration service and keeps ClientIDs filled with every key under Companies. With no saved
 * ClientID, it shows a prompt that cannot be cancelled; a known ID is saved and a new copy of this
 * screen is started. With a saved ClientID, a Uid kept in the local USER table logs in at once
 * with no password, and the button runs a password login. In both cases, LogIn reads the user's
 * record once and chooses the next screen.
 */
package com.jallara.atlantaapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Launcher screen. A user saved in table USER of database "USERS" goes straight on; otherwise the
 * phone number (Uid) and password are checked against Companies/<ClientID>/USERS/<Uid>. Admins
 * open AdminPage, everyone else OrderList with the privilege extras of their record.
 */
public class LogInPage extends AppCompatActivity {
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference mRoot = firebaseDatabase.getReference();
    /**
     * Cleared and refilled by the Companies listener on each change, so deleted companies drop
     * out. It stays empty until the first snapshot arrives, and until then SAVE rejects every ID.
     */
    ArrayList<String> ClientIDs = new ArrayList<>();
    /**
     * Read once in onCreate; LogIn builds its path from it and is only called on the branch where
     * it is non-null.
     */
    String ClientID;
    EditText PhoneNumber, Password;
    Button LogInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in_page);
        startService(new Intent(this, Configuration.class));
        PhoneNumber = findViewById(R.id.PhoneNumber);
        Password = findViewById(R.id.Password);
        LogInButton = findViewById(R.id.LogInButton);

        // This listener stays registered, so ClientIDs follows later changes under Companies.
        mRoot.child("Companies").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ClientIDs.clear();
                for (DataSnapshot Client : dataSnapshot.getChildren()) {
                    ClientIDs.add(Client.getKey());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // The ClientApiID preferences file holds the chosen company key under the name ClientID.
        final SharedPreferences ClientApiID = getApplicationContext().getSharedPreferences("ClientApiID", MODE_PRIVATE);
        ClientID = ClientApiID.getString("ClientID", null);
        if (ClientID == null) {
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextInputLayout textInputLayout = new TextInputLayout(this);
            textInputLayout.setLayoutParams(params);
            final EditText editText = new EditText(this);
            editText.setHint("Enter API ID");
            textInputLayout.addView(editText);
            layout.addView(textInputLayout);
            new AlertDialog.Builder(this)
                    .setView(layout)
                    .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The match is exact and case-sensitive after trimming: typing " C1 "
                            // saves "C1" when C1 is a key, but "c1" is rejected.
                            if (ClientIDs.contains(editText.getText().toString().trim())) {
                                SharedPreferences.Editor editor = ClientApiID.edit();
                                editor.putString("ClientID", editText.getText().toString().trim());
                                // apply writes to disk in the background, but the in-memory value
                                // is visible at once, so the restarted screen's getString already
                                // sees it.
                                editor.apply();
                                // The new LogInPage finds the saved ID and takes the login branch.
                                startActivity(new Intent(LogInPage.this, LogInPage.class));
                            } else {
                                new AlertDialog.Builder(LogInPage.this)
                                        .setMessage("Enter a valid ID number")
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel also starts a new LogInPage, which shows
                                                // the ID prompt again.
                                                startActivity(new Intent(LogInPage.this, LogInPage.class));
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
        } else {
            // The local USERS database keeps the Uid of the last password login. The table is
            // created here first, so the SELECT works on a first run.
            SQLiteDatabase db = openOrCreateDatabase("USERS", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS USER(Uid VARCHAR)");
            Cursor cursor = db.rawQuery("SELECT Uid FROM USER", null);
            // Only the first row is read; LogIn deletes before it inserts, so it leaves at most
            // one. The null password tells LogIn to skip the check.
            if (cursor.moveToFirst()) {
                LogIn(cursor.getString(0), null);
            }
            cursor.close();
            // The button is only wired on this branch; without a ClientID, the form does nothing.
            LogInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The phone number is trimmed but the password is not, so spaces around it
                    // count.
                    LogIn(PhoneNumber.getText().toString().trim(), Password.getText().toString());
                }
            });
        }
    }

    /**
     * Reads the user record once; a record without a Password is no user. A null password means
     * the Uid was saved by an earlier login, so no password is checked.
     */
    private void LogIn(final String Uid, final String password) {
        // Reads Companies/<ClientID>/USERS/<Uid> once, for example
        // Companies/C1/USERS/+911111111111.
        mRoot.child("Companies").child(ClientID).child("USERS").child(Uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot user) {
                // A missing record and a record with no Password both end here.
                if (user.child("Password").getValue() == null) {
                    Toast.makeText(LogInPage.this, "Invalid Phone Number", Toast.LENGTH_SHORT).show();
                } else if (password != null && !password.equals(String.valueOf(user.child("Password").getValue()))) {
                    // String.valueOf lets a number stored as the password compare as text: a
                    // stored 1234 matches the typed "1234".
                    Toast.makeText(LogInPage.this, "Wrong Password", Toast.LENGTH_SHORT).show();
                } else {
                    // Only a password login is saved; a login from the stored Uid leaves the table
                    // and preferences as they are.
                    if (password != null) {
                        SQLiteDatabase db = openOrCreateDatabase("USERS", Context.MODE_PRIVATE, null);
                        // Emptying the table first keeps a single stored Uid.
                        db.execSQL("DELETE FROM USER");
                        db.execSQL("INSERT INTO USER(Uid) VALUES(?)", new Object[]{Uid});
                        // The Uid is also kept under the name Uid in the User preferences file.
                        getApplicationContext().getSharedPreferences("User", MODE_PRIVATE).edit().putString("Uid", Uid).apply();
                    }
                    Intent intent;
                    // The literal is on the left, so a record with no Type goes to OrderList; only
                    // the exact text "Admin" opens AdminPage.
                    if ("Admin".equals(user.child("Type").getValue())) {
                        intent = new Intent(LogInPage.this, AdminPage.class);
                        intent.putExtra("From", "Admin");
                    } else {
                        intent = new Intent(LogInPage.this, OrderList.class);
                        // A missing field becomes the text "null" here and in each privilege
                        // extra, never a Java null.
                        intent.putExtra("VehicleNO", String.valueOf(user.child("VehicleNO").getValue()));
                        // Each privilege is passed on under the same name the record uses,
                        // spelling included.
                        for (String privilege : new String[]{"RatePrivilege", "StockVisibiltyPrivilege", "GenerateInvoicePrivilege", "SalesReportPrivilege", "ReceiptCalendarPrivilege", "ReceiptPortalPrivilege", "AdminPrivilege"}) {
                            intent.putExtra(privilege, String.valueOf(user.child(privilege).getValue()));
                        }
                    }
                    intent.putExtra("Uid", Uid);
                    intent.putExtra("NAME", String.valueOf(user.child("NAME").getValue()));
                    startActivity(intent);
                    // Finishing takes the login screen off the back stack, so Back from the next
                    // screen does not return to it.
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
