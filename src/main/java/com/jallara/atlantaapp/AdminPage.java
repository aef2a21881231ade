/*
 * Presents an admin home screen with a grid of report entries, the user's name and ID taken from
 * the launching Intent, and a logout control. Tapping an entry opens the sales, stock or ledger
 * report and passes the same Uid along. Logging out signs out of Firebase Authentication, drops
 * the local USER table and opens the login screen. Callers that pass "SalesMan" as From get no
 * logout control.
 */
package com.jallara.atlantaapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.jallara.atlantaapp.Views.IconAdapter;

public class AdminPage extends AppCompatActivity {
    /**
     * menuText and menuIcon are parallel arrays: index i gives one grid cell's label and icon. The
     * click handler switches on the label at the tapped position, so these labels must match its
     * case strings.
     */
    String[] menuText = {"Sales Register", "Stock Report", "Ledger"};
    int[] menuIcon = {R.drawable.reporticon, R.drawable.inventory, R.drawable.mis_report};
    GridView menuGrid;
    TextView NameText, PhoneText;
    String Uid, Name, From;
    Button LogoutButton;
    RelativeLayout LogoutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_page);
        menuGrid = findViewById(R.id.menugridview);
        NameText = findViewById(R.id.Name);
        PhoneText = findViewById(R.id.PhoneNumber);
        LogoutButton = findViewById(R.id.LogoutButton);
        LogoutLayout = findViewById(R.id.LogoutLayout);
        IconAdapter adapter = new IconAdapter(this, menuText, menuIcon);
        menuGrid.setAdapter(adapter);
        // The extras Uid, NAME and From are read with no check, and From is compared with equals,
        // so the launching Intent must supply it.
        Bundle bundle = getIntent().getExtras();
        Uid = (String) bundle.get("Uid");
        Name = (String) bundle.get("NAME");
        From = (String) bundle.get("From");
        NameText.setText("\t" + Name);
        // The Uid is what fills the phone-number field.
        PhoneText.setText("\t" + Uid);
        if(From.equals("SalesMan")){
            LogoutLayout.setVisibility(View.GONE);
        }
        LogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(AdminPage.this)
                        .setMessage("Are you sure want to exit?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            private FirebaseAuth mAuth;
                            @Override

                            public void onClick(DialogInterface dialog, int which) {
                                mAuth = FirebaseAuth.getInstance();
                                mAuth.signOut();
                                Toast.makeText(AdminPage.this, "SUCCESSFULLY LOGGED OUT", Toast.LENGTH_SHORT).show();
                                // openOrCreateDatabase creates the USERS database if it is
                                // missing, and IF EXISTS keeps the drop from failing when the
                                // table is absent.
                                SQLiteDatabase db = openOrCreateDatabase("USERS", Context.MODE_PRIVATE, null);
                                db.execSQL("DROP TABLE IF EXISTS USER");
                                db.close();
                                Intent intent = new Intent(AdminPage.this, LogInPage.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("CANCEL", null)
                        .create().show();
            }
        });

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching on the label rather than the position keeps each entry mapped to its
                // report if the menu is reordered, as long as both arrays move together.
                switch ( menuText[position]){
                    case "Sales Register":
                        Intent SalesReg = new Intent(AdminPage.this, MIS_SalesReport.class);
                        SalesReg.putExtra("Uid", Uid);
                        startActivity(SalesReg);
                        break;
                    case "Stock Report":
                        Intent StockReg = new Intent(AdminPage.this, StockReport.class);
                        StockReg.putExtra("Uid", Uid);
                        startActivity(StockReg);
                        break;
                    case "Ledger":
                        Intent Ledger = new Intent(AdminPage.this, AccountsReport.class);
                        Ledger.putExtra("Uid", Uid);
                        startActivity(Ledger);
                        break;
                }
            }
        });

    }
}
