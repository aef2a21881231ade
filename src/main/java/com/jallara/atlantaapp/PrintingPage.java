/*
 * Builds a receipt for one order as two parallel stacks of row bitmaps: fixed 400-pixel black rows
 * in Bitmaps for the printer and screen-width gray rows in ViewBitmaps for an on-screen preview.
 * onCreate first needs a company ID from the ClientApiID preferences. Without one it prompts for
 * an ID, checks it against the company keys loaded from the database, stores it and restarts
 * itself with the same extras. With an ID, it reads the company details, the customers and the
 * order under Companies/<ID>, calls the row helpers in the order the rows should appear, then
 * stacks ViewBitmaps into BaseLayout. The print button hands each Bitmaps entry to PrintMaker in
 * list order, and the history button copies the order record under Bills, deletes it from Order
 * and closes the page.
 */
package com.jallara.atlantaapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Every row helper appends one new bitmap to a list and draws nothing on screen itself, so callers
 * fix the row order purely by call order. The print and preview lists are never cleared, so one
 * instance builds exactly one receipt.
 */
public class PrintingPage extends AppCompatActivity {
    FirebaseDatabase firebaseDatabase= FirebaseDatabase.getInstance();
    /**
     * All paths hang off the database root; mRootReferance later narrows this to one company once
     * the ID is known.
     */
    DatabaseReference mRoot=firebaseDatabase.getReference();
    /**
     * Intent extras plus cached company settings. Node names the child of the company from which
     * the order is read for printing, while saving to history always reads under Order instead.
     */
    String ClientID,Uid,VehicleNO,OrderID,DecimalPoint,From,Node,CurrencyUniCode;
    /**
     * Keys of every child of Companies, rebuilt by CompaniesListener on each change; the ID prompt
     * accepts only a value found here.
     */
    ArrayList<String> ClientIDs=new ArrayList<>();
    /**
     * Printer rows, each 400 pixels wide, in the order they will be sent; PrintButton walks this
     * list as it stands when pressed.
     */
    ArrayList<Bitmap> Bitmaps=new ArrayList<>();
    /**
     * Preview rows sized to the display width, turned into ImageViews once the order read
     * finishes.
     */
    ArrayList<Bitmap> ViewBitmaps=new ArrayList<>();
    DatabaseReference mRootReferance;
    /**
     * Money pattern such as %.2f, passed to String.format for every amount except the preview tax
     * column.
     */
    String format;
    RelativeLayout BaseLayout;
    Button PrintButton,SaveToHistory;
    boolean SuccessF,SuccessK,STATUS,proceed;
    Context mContext;
    Socket socket;
    OutputStream outputStream;
    private OutputStream staticStream;
    private Context context;
    int x=0;
    /**
     * Kept so onDestroy can detach the Companies listener, which otherwise stays registered for
     * the life of the activity.
     */
    ValueEventListener CompaniesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printing_page);
        BaseLayout=findViewById(R.id.BaseLayout);
        SaveToHistory=findViewById(R.id.SaveToHistory);
        PrintButton=findViewById(R.id.PrintButton);
        // getExtras returns null when the intent carries no extras, and each cast assumes a String
        // value; the same bundle is reused to restart the page after an ID is chosen.
        Bundle bundle = getIntent().getExtras();
        Uid=(String)bundle.get("Uid");
        VehicleNO=(String)bundle.get("VehicleNO");
        OrderID=(String)bundle.get("OrderID");
        From=(String)bundle.get("From");
        Node=(String)bundle.get("Node");
        // Unlike every other read in this class, this listener stays registered and rebuilds
        // ClientIDs on each change under Companies. The list is therefore empty until the first
        // snapshot arrives, and an ID typed before then is rejected.
        CompaniesListener = mRoot.child("Companies").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ClientIDs.clear();
                for(DataSnapshot dataSnapshot:snapshot.getChildren()){
                    ClientIDs.add(dataSnapshot.getKey());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // The preference file ClientApiID holds the company ID together with the CurrencyIcon and
        // DecimalPoint values cached for that company.
        SharedPreferences ClientApiID=getApplicationContext().getSharedPreferences("ClientApiID",MODE_PRIVATE);
       ClientID=ClientApiID.getString("ClientID",null);
        // Without a stored ID this instance shows only the prompt; none of the database reads,
        // rows or button listeners below are set up until the restarted instance runs.
        if (ClientID==null) {
            final LinearLayout layout = new LinearLayout(this);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final TextInputLayout textInputLayout = new TextInputLayout(this);
            textInputLayout.setLayoutParams(params);
            final EditText editText = new EditText(this);
            editText.setHint("Enter API ID");
            textInputLayout.addView(editText);
            layout.addView(textInputLayout);
            // setCancelable(false) keeps the prompt up until SAVE is pressed, so the back key or
            // an outside tap cannot dismiss it.
            new AlertDialog.Builder(this)
                    .setView(layout)
                    .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Input is trimmed before both the check and the save, so " 42 " is
                            // accepted and stored as "42" when 42 is a company key.
                            if (ClientIDs.contains(editText.getText().toString().trim())) {
                                SharedPreferences.Editor editor =  ClientApiID.edit();
                                editor.putString("ClientID", editText.getText().toString().trim());
                                editor.apply();
                                // apply updates the in-memory preferences at once and writes to
                                // disk later, so this read already sees the new ID; the restart
                                // then runs onCreate again, this time taking the branch with an
                                // ID.
                                if (ClientApiID.getString("ClientID", null) != null) {
                                    Intent intent=new Intent(PrintingPage.this,PrintingPage.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }


                            } else {
                                // An unknown ID opens a second dialog; its Cancel restarts the
                                // page with the same extras, which shows the prompt again because
                                // nothing was stored.
                                new AlertDialog.Builder(PrintingPage.this)
                                        .setMessage("Enter a valid ID number")
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent=new Intent(PrintingPage.this,PrintingPage.class);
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
        } else {
            // The currency icon is fetched only when it is not cached, and the fetched value is
            // stored, so later server changes are not seen while the preference exists.
            CurrencyUniCode=ClientApiID.getString("CurrencyIcon",null);
            if(CurrencyUniCode==null){
                mRoot.child("Companies").child(ClientID).child("Details").child("CurrencyIcon").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing node leaves both the preference and CurrencyUniCode null, so
                        // the next start fetches it again.
                        if(snapshot.getValue()!=null){
                            SharedPreferences.Editor editor= ClientApiID.edit();
                            editor.putString("CurrencyIcon",String.valueOf(snapshot.getValue()));
                            CurrencyUniCode=String.valueOf(snapshot.getValue());
                            editor.apply();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }

            // The decimal count comes from the cache when present. Otherwise it is fetched once
            // and cached, so later changes on the server are not seen while the preference exists.
            // The amount rows below call String.format(format, ...); until the company's value is
            // known they use the app's default decimal count.
            format = "%." + getResources().getInteger(R.integer.decimalPoint) + "f";
            DecimalPoint=ClientApiID.getString("DecimalPoint",null);
            if(DecimalPoint!=null){
                // Integer.valueOf needs a whole-number string: a stored 3 gives %.3f and prints
                // 12.5 as 12.500, while a stored value such as 2.5 throws NumberFormatException.
                format = "%." + Integer.valueOf(DecimalPoint) + "f";
            }else{
                mRoot.child("Companies").child(ClientID).child("Details").child("DecimalPoint").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Only a present value is cached; when the node is missing the resource
                        // default stays in force and the fetch repeats on the next start.
                        if(snapshot.getValue()!=null){
                            SharedPreferences.Editor editor= ClientApiID.edit();
                            editor.putString("DecimalPoint",String.valueOf(snapshot.getValue()));
                            DecimalPoint=String.valueOf(snapshot.getValue());
                            editor.apply();
                            format = "%." + Integer.valueOf(DecimalPoint) + "f";

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }



            // Asks the database client to keep the company's Customers subtree synchronised in its
            // local cache, which the Customers read below can then use.
            mRoot.child("Companies").child(ClientID).child("Customers").keepSynced(true);
            // Every later path in this instance, including the save to history, is relative to
            // this company node.
            mRootReferance = mRoot.child("Companies").child(ClientID);
            // Header rows come from this callback while order rows come from the separate nested
            // read below. Both append to the same lists, so the header lands above the order rows
            // only if this callback runs first.
            mRootReferance.child("Details").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Print rows are appended before the matching preview rows because each helper
                    // only appends. A missing child shows as the text null, since String.valueOf
                    // maps a null value to "null".
                    BlankPrint();
                    BlankPrint();
                    Heading1Print(String.valueOf(snapshot.child("CompanyName").getValue()));
                    NormalTextPrint(String.valueOf(snapshot.child("Address").getValue()));
                    NormalTextPrint(String.valueOf(snapshot.child("PhoneNumber").getValue()));
                    Blank();
                    Blank();
                    Heading1(String.valueOf(snapshot.child("CompanyName").getValue()));
                    NormalText(String.valueOf(snapshot.child("Address").getValue()));
                    NormalText(String.valueOf(snapshot.child("PhoneNumber").getValue()));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // Customers is loaded first so the nested order callback can look up the customer's
            // balance without another read.
            mRootReferance.child("Customers").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot customShot) {
                    // The order is read from Node/VehicleNO/OrderID, so the caller chooses which
                    // branch of the company is printed through the Node extra.
                    mRootReferance.child(Node).child(VehicleNO).child(OrderID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The receipt date is the device's current date in dd-MM-yyyy, not a
                            // date stored with the order.
                            String date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                            Blank();
                            OneLine();
                            SubHeadingTwoWordBold("Voucher Number ",OrderID);
                            TwoWord("Party Name: "+snapshot.child("CustomerName").getValue(),"Date : "+date);
                            // The order's CustomerID, trimmed, is the key into Customers. If the
                            // order has no CustomerID the key becomes "null", that child has no
                            // Balance, and the balance row is skipped in both preview and print.
                            if (customShot.child(String.valueOf(snapshot.child("CustomerID").getValue()).trim()).child("Balance").getValue() != null) {
                                TwoWord("Balance", String.valueOf(customShot.child(String.valueOf(snapshot.child("CustomerID").getValue()).trim()).child("Balance").getValue()));
                            }
                            TwoWord("Van NO : "+VehicleNO,"Driver : "+Uid);
                            OneLine();
                            // The preview table has a TAX column, but the printed table below has
                            // only four columns.
                            FiveWordBold("ITEM", "QTY", "RATE", "TAX", "TOTAL");
                            OneLine();
                            // receipt lines sent to the printer
                            NormalTextPrint(OrderID);
                            BlankPrint();
                            OneLinePrint();
                            // Printed rows drop the "Party Name:", "Date :", "Van NO :" and
                            // "Driver :" labels that the preview rows carry, leaving only the
                            // values.
                            TwoWordPrint(String.valueOf(snapshot.child("CustomerName").getValue()), date);
                            if (customShot.child(String.valueOf(snapshot.child("CustomerID").getValue()).trim()).child("Balance").getValue() != null) {
                                TwoWordPrint("Balance", String.valueOf(customShot.child(String.valueOf(snapshot.child("CustomerID").getValue()).trim()).child("Balance").getValue()));
                            }
                            TwoWordPrint(VehicleNO, Uid);
                            OneLinePrint();
                            FourWordBoldPrint("ITEM", "QTY", "RATE", "TOTAL");
                            OneLinePrint();
                            // The printed TOTAL is recomputed as Rate times Qty rather than read
                            // from Total: Rate 12.5 and Qty 3 under %.2f give 12.50 and 37.50. A
                            // missing Rate or Qty becomes the string null, which Double.valueOf
                            // rejects with NumberFormatException.
                            for (DataSnapshot dataSnapshot : snapshot.child("Items").getChildren()) {
                                FourWordPrint(String.valueOf(dataSnapshot.child("ItemName").getValue()), String.valueOf(dataSnapshot.child("Qty").getValue()), String.format(format, Double.valueOf(String.valueOf(dataSnapshot.child("Rate").getValue()))), String.format(format, Double.valueOf(String.valueOf(dataSnapshot.child("Rate").getValue())) * Double.valueOf(String.valueOf(dataSnapshot.child("Qty").getValue()))));
                            }

                            // The preview loop walks the same items a second time, using the
                            // stored Total and the raw Rate and Qty strings.
                            for (DataSnapshot dataSnapshot : snapshot.child("Items").getChildren()) {
                                if (dataSnapshot.child("TaxAmount").getValue() != null) {
                                    // Tax is shown with one decimal and blanked when it rounds to
                                    // zero: 0.04 formats as 0.0 and leaves the column as a space,
                                    // while 5 formats as 5.0 and is shown.
                                    if (!String.format("%.1f", Double.valueOf(String.valueOf(dataSnapshot.child("TaxAmount").getValue())))
                                            .equals("0.0")) {
                                        FiveWord(String.valueOf(dataSnapshot.child("ItemName").getValue()), String.valueOf(dataSnapshot.child("Qty").getValue()), String.valueOf(dataSnapshot.child("Rate").getValue()), String.format("%.1f", Double.valueOf(String.valueOf(dataSnapshot.child("TaxAmount").getValue()))), String.format(format, Double.valueOf(String.valueOf(dataSnapshot.child("Total").getValue()))));
                                    } else {
                                        FiveWord(String.valueOf(dataSnapshot.child("ItemName").getValue()), String.valueOf(dataSnapshot.child("Qty").getValue()), String.valueOf(dataSnapshot.child("Rate").getValue()), " ", String.format(format, Double.valueOf(String.valueOf(dataSnapshot.child("Total").getValue()))));

                                    }
                                } else {
                                    // Items without a TaxAmount child get the same blank TAX
                                    // column as those whose tax rounds to zero.
                                    FiveWord(String.valueOf(dataSnapshot.child("ItemName").getValue()), String.valueOf(dataSnapshot.child("Qty").getValue()), String.valueOf(dataSnapshot.child("Rate").getValue()), " ", String.format(format, Double.valueOf(String.valueOf(dataSnapshot.child("Total").getValue()))));

                                }
                            }

                            // Sale orders get a totals block from BillAmount, TaxAmount, RoundOff,
                            // CashReceived, CardReceived and Balance. Any other From value shows
                            // only the Amount child as the bill amount. From must be set, since
                            // equals is called on it.
                            if (From.equals("Sale")) {
                                TwoLinePrint();
                                TwoWordBoldPrint("Bill Amount", String.format(format, Double.valueOf(String.valueOf(snapshot.child("BillAmount").getValue()))));
                                TwoWordPrint("Tax", String.format(format, Double.valueOf(String.valueOf(snapshot.child("TaxAmount").getValue()))));
                                TwoWordPrint("RoundOff", String.format(format, Double.valueOf(String.valueOf(snapshot.child("RoundOff").getValue()))));
                                TwoWordPrint("Cash", String.format(format, Double.valueOf(String.valueOf(snapshot.child("CashReceived").getValue()))));
                                TwoWordPrint("Card", String.format(format, Double.valueOf(String.valueOf(snapshot.child("CardReceived").getValue()))));
                                TwoWordPrint("Balance", String.format(format, Double.valueOf(String.valueOf(snapshot.child("Balance").getValue()))));
                                // The six trailing blank rows add 60 pixels of paper after the
                                // totals, at 10 pixels per row.
                                BlankPrint();
                                BlankPrint();
                                BlankPrint();
                                BlankPrint();
                                BlankPrint();
                                BlankPrint();
                                TwoLine();
                                TwoWordBold("Bill Amount", String.format(format, Double.valueOf(String.valueOf(snapshot.child("BillAmount").getValue()))));
                                TwoWord("Tax", String.format(format, Double.valueOf(String.valueOf(snapshot.child("TaxAmount").getValue()))));
                                TwoWord("RoundOff", String.format(format, Double.valueOf(String.valueOf(snapshot.child("RoundOff").getValue()))));
                                TwoWord("Cash", String.format(format, Double.valueOf(String.valueOf(snapshot.child("CashReceived").getValue()))));
                                TwoWord("Card", String.format(format, Double.valueOf(String.valueOf(snapshot.child("CardReceived").getValue()))));
                                TwoWord("Balance", String.format(format, Double.valueOf(String.valueOf(snapshot.child("Balance").getValue()))));
                                Blank();
                                Blank();
                            } else {
                                TwoLinePrint();
                                TwoWordBoldPrint("Bill Amount", String.format(format, Double.valueOf(String.valueOf(snapshot.child("Amount").getValue()))));
                                // Five blank rows here, 50 pixels, against six in the Sale branch.
                                BlankPrint();
                                BlankPrint();
                                BlankPrint();
                                BlankPrint();
                                BlankPrint();
                                TwoLine();
                                TwoWordBold("Bill Amount", String.format(format, Double.valueOf(String.valueOf(snapshot.child("Amount").getValue()))));
                                Blank();
                                Blank();

                            }
                            // on-screen preview built from the view bitmaps
                            LinearLayout linearLayout=new LinearLayout(PrintingPage.this);
                            LinearLayout.LayoutParams linearLayoutparams=new LinearLayout.LayoutParams(800, LinearLayout.LayoutParams.WRAP_CONTENT);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            // Only bitmaps already in ViewBitmaps at this point become ImageViews.
                            // Rows appended later, such as a header that arrives after this
                            // callback, are not added to the layout.
                            for(Bitmap bitmap:ViewBitmaps){
                                ImageView imageView=new ImageView(PrintingPage.this);
                                imageView.setImageBitmap(bitmap);
                                linearLayout.addView(imageView);
                            }
                            BaseLayout.addView(linearLayout);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

            // The button prints whatever is in Bitmaps when pressed. Pressing before the reads
            // finish sends only the rows built so far, and pressing twice sends the whole list
            // twice.
            PrintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(PrintingPage.this)
                            .setMessage("Do you want print ")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.v("qqqqqqqqqq","12345");
                                    // This local counter shadows the field x; it only tells the
                                    // first bitmap apart from the rest.
                                    int x=0;
                                    for(Bitmap bitmap:Bitmaps){
                                        // Utils.decodeBitmap turns each row image into the bytes
                                        // handed to PrintMaker, and a new PrintMaker is built for
                                        // every row.
                                        byte[] data = Utils.decodeBitmap(bitmap);
                                        try {
                                            // The loop runs on the thread that handles the dialog
                                            // click and sleeps 30 ms before each row, so a 20-row
                                            // receipt holds that thread for at least 600 ms.
                                            Thread.sleep(30);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // The first row gets a PrintMaker constructed with true,
                                        // and every later row one constructed with false; the two
                                        // branches differ only in that flag.
                                        if(x==0){
                                            PrintMaker printMaker=new PrintMaker(PrintingPage.this,true);
                                            printMaker.printData(data);
                                            printMaker.Print();
                                        }else{
                                            PrintMaker printMaker=new PrintMaker(PrintingPage.this,false);
                                            printMaker.printData(data);
                                            printMaker.Print();
                                        }

                                        x++;
                                    }
                                }
                            })
                            .setNeutralButton("CANCEL",null)
                            .create()
                            .show();
                }
            });

            // Saving to history runs only after confirmation, then moves the order record out of
            // Order into a dated Bills path.
            SaveToHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(PrintingPage.this)
                            .setMessage("Are you sure")
                            .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The record is read from Order/VehicleNO/OrderID, whatever
                                    // Node was used for printing.
                                    mRootReferance.child("Order").child(VehicleNO).child(OrderID).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            Calendar c = Calendar.getInstance();
                                            int year = c.get(Calendar.YEAR);
                                            // Calendar.MONTH counts from zero, hence the +1. The
                                            // parts are not zero-padded, so month 3 and day 5 give
                                            // a key ending in -3-5.
                                            int month = c.get(Calendar.MONTH) + 1;
                                            int day = c.get(Calendar.DATE);
                                            String date = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
                                            // The write and the delete are issued without waiting
                                            // for completion, and the page finishes right after.
                                            // If the order node is empty, setValue receives null,
                                            // which clears the target Bills path rather than
                                            // writing a record.
                                            mRootReferance.child("Bills").child(VehicleNO).child(date).child(OrderID).setValue(snapshot.getValue());
                                            mRootReferance.child("Order").child(VehicleNO).child(OrderID).removeValue();
                                            Finish();
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });
                                }
                            })
                            .setNeutralButton("CANCEL",null)
                            .create()
                            .show();
                }
            });

        }
    }
   /**
    * Called from the history callback once the copy and delete have been issued.
    */
   private void Finish(){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the Companies listener needs removing, because single-value listeners detach
        // themselves after their one callback.
        mRoot.child("Companies").removeEventListener(CompaniesListener);
    }

    /**
     * Bold 30-pixel text is centred on x=200 of a 400x40 row with baseline 25. Text wider than 400
     * pixels is cut at both edges, since nothing wraps or scales it.
     */
    public void Heading1Print(String String1){
        Bitmap bitmap= Bitmap.createBitmap(400,40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(30);
        canvas.drawText(String1,0,String1.length(),400/2,25,paint);
        Bitmaps.add(bitmap);
    }
    /**
     * A 10-pixel white spacer row for the printer.
     */
    public void BlankPrint(){
        Bitmap bitmap=Bitmap.createBitmap(400,10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Bitmaps.add(bitmap);

    }
    /**
     * Both strings are drawn bold at 16 pixels on a 400x30 row with the baseline on the bottom
     * edge at y=30; the first starts at x=20.
     */
    public void SubHeadingTwoWordBoldPrint(String String1,String String2){
        Bitmap bitmap=Bitmap.createBitmap(400,30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(16);
        Paint paint1=new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.BLACK);
        paint1.setTextSize(16);
        paint1.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint1.setTextAlign(Paint.Align.LEFT);

        canvas.drawText(String1,0,String1.length(),20,30,paint);
        canvas.drawText(String2,0,String2.length(),400,30,paint1);
        Bitmaps.add(bitmap);
    }
    /**
     * The centre shifts left by one pixel per character, so a 10-character string is centred on
     * x=175 instead of 185.
     */
    public void SubHeadingPrint(String string1){
        Bitmap bitmap=Bitmap.createBitmap(400,30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16);
        canvas.drawText(string1,0,string1.length(),185-string1.length(),30,paint);
        Bitmaps.add(bitmap);
    }
    /**
     * Centred on x=200 in a 20-pixel font, with baseline 15 in a 30-pixel row, leaving 15 pixels
     * below the baseline.
     */
    public void NormalTextPrint(String String1){
        Bitmap bitmap=Bitmap.createBitmap(400,30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        canvas.drawText(String1,0,String1.length(),200,15,paint);
        Bitmaps.add(bitmap);
    }
    /**
     * The label is left-aligned from x=20 and the value right-aligned to end at x=380, giving
     * 20-pixel margins on the 400-pixel row; both are bold at 20 pixels.
     */
    public void TwoWordBoldPrint(String String1,String String2){
        Bitmap bitmap=Bitmap.createBitmap(400,25, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        Paint paint1=new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.BLACK);
        paint1.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint1.setTextSize(20);
        paint1.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String1,0,String1.length(),20,18,paint);
        canvas.drawText(String2,0,String2.length(),380,18,paint1);
        Bitmaps.add(bitmap);
    }
    /**
     * Same layout as TwoWordBoldPrint in regular weight; used for the printed party, date, van and
     * total lines.
     */
    public void TwoWordPrint(String String1,String String2){
        Bitmap bitmap=Bitmap.createBitmap(400,25, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
         Paint paint1=new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.BLACK);
        paint1.setTextSize(20);
        paint1.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String1,0,String1.length(),20,18,paint);
        canvas.drawText(String2,0,String2.length(),380,18,paint1);
        Bitmaps.add(bitmap);
    }
    /**
     * Column anchors on the 400-pixel row: the item starts at 20, the quantity is centred on 160,
     * the rate ends at 280 and the total ends at 380. A long item name is not clipped and can run
     * under the quantity column.
     */
    public void FourWordPrint(String String1,String String2,String String3,String String4){
        Bitmap bitmap=Bitmap.createBitmap(400,25, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
       
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.BLACK);
        paint.setTextSize(17);
        Paint paint1=new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.BLACK);
        paint1.setTextSize(17);
        paint1.setTextAlign(Paint.Align.CENTER);
        Paint paint2=new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(Color.BLACK);
        paint2.setTextSize(17);
        paint2.setTextAlign(Paint.Align.RIGHT);
        Paint paint3=new Paint();
        paint3.setAntiAlias(true);
        paint3.setColor(Color.BLACK);
        paint3.setTextSize(17);
        paint3.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String1,0,String1.length(),20,18,paint);
        canvas.drawText(String2,0,String2.length(),160,18,paint1);
        canvas.drawText(String3,0,String3.length(),280,18,paint2);
        canvas.drawText(String4,0,String4.length(),380,18,paint3);

        Bitmaps.add(bitmap);
    }
    /**
     * Header version of FourWordPrint with the same anchors, bold and one pixel larger at 18, so
     * the headings line up over the item columns.
     */
    public void FourWordBoldPrint(String String1,String String2,String String3,String String4) {
        Bitmap bitmap=Bitmap.createBitmap(400,25, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
      
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(18);
        Paint paint1=new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.BLACK);
        paint1.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint1.setTextSize(18);
        paint1.setTextAlign(Paint.Align.CENTER);
        Paint paint2=new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(Color.BLACK);
        paint2.setTextSize(18);
        paint2.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint2.setTextAlign(Paint.Align.RIGHT);
        Paint paint3=new Paint();
        paint3.setAntiAlias(true);
        paint3.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint3.setColor(Color.BLACK);
        paint3.setTextSize(18);
        paint3.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String1,0,String1.length(),20,18,paint);
        canvas.drawText(String2,0,String2.length(),160,18,paint1);
        canvas.drawText(String3,0,String3.length(),280,18,paint2);
        canvas.drawText(String4,0,String4.length(),380,18,paint3);

        Bitmaps.add(bitmap);
    }
   /**
    * Dashes are 5 pixels with 2-pixel gaps. The phase 30 is taken modulo the 7-pixel pattern, so
    * the line starts 2 pixels into its first dash.
    */
   public void OneLinePrint(){
        Bitmap bitmap=Bitmap.createBitmap(400,10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        DashPathEffect dashPath = new DashPathEffect(new float[]{5,2}, 30);
        paint.setPathEffect(dashPath);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawLine(0,5,400,5,paint);
        Bitmaps.add(bitmap);
    }
    /**
     * Two dashed rules at y=3 and y=7 inside a 10-pixel row, with the same 5-on 2-off pattern as
     * OneLinePrint.
     */
    public void TwoLinePrint(){
        Bitmap bitmap=Bitmap.createBitmap(400,10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        DashPathEffect dashPath = new DashPathEffect(new float[]{5,2}, 30);
        paint.setPathEffect(dashPath);

        canvas.drawLine(0,3,400,3,paint);
        canvas.drawLine(0,7,400,7,paint);
        Bitmaps.add(bitmap);
    }
    /**
     * Preview rows size text in density-independent units, rounding 20 * density + 0.5 down to
     * whole pixels. At density 2.625 this gives 53, a 73-pixel-high row and a baseline 10 pixels
     * above the bottom.
     */
    public void Heading1(String String1){
        Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int textSize = (int) (20 * this.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap=Bitmap.createBitmap(width,textSize+20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        // The centre moves left one pixel per character, so a 12-character name on a 1080-pixel
        // display is centred on x=528.
        int xPos = (width / 2)-String1.length();
        canvas.drawText(String1,0,String1.length(),xPos,textSize + 10,paint);
        ViewBitmaps.add(bitmap);
    }
    /**
     * The spacer is ten pixels shorter than the 20-unit text size, for example 30 pixels high at
     * density 2.
     */
    public void Blank(){
        Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int textSize = (int) (20 * this.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap=Bitmap.createBitmap(width,textSize-10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        ViewBitmaps.add(bitmap);
    }
    /**
     * Bold 16-unit text, with the label starting at x=20 and the value ending 20 pixels before the
     * right edge; used for the voucher number line.
     */
    public void SubHeadingTwoWordBold(String String1,String String2){
        Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int textSize = (int) (16 * this.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap=Bitmap.createBitmap(width,textSize+20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.GRAY);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(textSize);
        Paint paint1=new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.GRAY);
        paint1.setTextSize(textSize);
        paint1.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint1.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String1,0,String1.length(),20,textSize+10,paint);
        canvas.drawText(String2,0,String2.length(),width-20,textSize+10,paint1);
        ViewBitmaps.add(bitmap);
    }
     /**
      * Regular-weight version of Heading1, with the same one-pixel-per-character shift of the
      * centre.
      */
     public void SubHeading(String String1){
         Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
         int width = display.getWidth();
         int textSize = (int) (20 * this.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
         Bitmap bitmap=Bitmap.createBitmap(width,textSize+20, Bitmap.Config.ARGB_8888);
         bitmap.eraseColor(Color.WHITE);
         Canvas canvas=new Canvas(bitmap);
         Paint paint=new Paint();
         paint.setAntiAlias(true);
         paint.setTextAlign(Paint.Align.CENTER);
         paint.setColor(Color.GRAY);
         paint.setTextSize(textSize);
         int xPos = (width / 2)-String1.length() ;
         canvas.drawText(String1,0,String1.length(),xPos,textSize+10,paint);
         ViewBitmaps.add(bitmap);
    }
   /**
    * Centred 14-unit text for the company address and phone number in the preview; at density 2 it
    * is 28 pixels on a 48-pixel row.
    */
   public void NormalText(String String1){
       Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
       int width = display.getWidth();
       int textSize = (int) (14 * this.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
       Bitmap bitmap=Bitmap.createBitmap(width,textSize+20, Bitmap.Config.ARGB_8888);
       bitmap.eraseColor(Color.WHITE);
       Canvas canvas=new Canvas(bitmap);
       Paint paint=new Paint();
       paint.setAntiAlias(true);
       paint.setTextAlign(Paint.Align.CENTER);
       paint.setColor(Color.GRAY);
       paint.setTextSize(textSize);
       int xPos = (width / 2)-String1.length() ;
       canvas.drawText(String1,0,String1.length(),xPos,textSize+10,paint);
       ViewBitmaps.add(bitmap);
    }
    /**
     * Bold 15-unit label and value pair, used for the preview Bill Amount line, with the same
     * anchors as TwoWord.
     */
    public void TwoWordBold(String String1,String String2){
        Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int textSize = (int) (15 * this.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap=Bitmap.createBitmap(width,textSize+20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        Paint paint1=new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.GRAY);
        paint1.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint1.setTextSize(textSize);
        paint1.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String1,0,String1.length(),20,textSize+10,paint);
        canvas.drawText(String2,0,String2.length(),width-20,textSize+10,paint1);

        ViewBitmaps.add(bitmap);
    }
    /**
     * The common preview detail row: a 13-unit label and value pair with 20-pixel margins.
     */
    public void TwoWord(String String1,String String2){
        Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int textSize = (int) (13 * this.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap=Bitmap.createBitmap(width,textSize+20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);

        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        Paint paint1=new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.GRAY);
        paint1.setTextSize(textSize);
        paint1.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String1,0,String1.length(),20,textSize+10,paint);
        canvas.drawText(String2,0,String2.length(),width-20,textSize+10,paint1);

        ViewBitmaps.add(bitmap);
    }
    /**
     * The quantity ends one pixel left of the middle per character, the rate starts 50 pixels
     * right of the middle and the total ends 20 pixels from the edge. On a 1080-pixel display a
     * 2-character quantity ends at 538 and the rate starts at 590.
     */
    public void FourWord(String String1,String String2,String String3,String String4){
        Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int textSize = (int) (13 * this.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap=Bitmap.createBitmap(width,textSize+20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);

        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        Paint paint1=new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.GRAY);
        paint1.setTextSize(textSize);
        paint1.setTextAlign(Paint.Align.RIGHT);
        Paint paint2=new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(Color.GRAY);
        paint2.setTextSize(textSize);
        paint2.setTextAlign(Paint.Align.LEFT);
        Paint paint3=new Paint();
        paint3.setAntiAlias(true);
        paint3.setColor(Color.GRAY);
        paint3.setTextSize(textSize);
        paint3.setTextAlign(Paint.Align.RIGHT);
        int xPos = (width / 2);
        canvas.drawText(String1,0,String1.length(),20,textSize+10,paint);
        canvas.drawText(String2,0,String2.length(),xPos-String2.length(),textSize+10,paint1);
        canvas.drawText(String3,0,String3.length(),xPos+50,textSize+10,paint2);
        canvas.drawText(String4,0,String4.length(),width-20,textSize+10,paint3);

        ViewBitmaps.add(bitmap);
    }
    /**
     * Column ends on a 1080-pixel display are: quantity at 460, rate at 690, tax at 820 and total
     * at 1060, each right-aligned, with the item starting at 20. The rate end stays left of the
     * tax end only for widths above 560; at 480 pixels the ends are 160, 390, 370 and 460.
     */
    public void FiveWord(String String1,String String2,String String3,String String4,String String5){
        Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();

        int textSize = (int) (13 * this.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap=Bitmap.createBitmap(width,textSize+20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        Paint paint1=new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.GRAY);
        paint1.setTextSize(textSize);
        paint1.setTextAlign(Paint.Align.RIGHT);
        Paint paint2=new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(Color.GRAY);
        paint2.setTextSize(textSize);
        paint2.setTextAlign(Paint.Align.RIGHT);
        Paint paint3=new Paint();
        paint3.setAntiAlias(true);
        paint3.setColor(Color.GRAY);
        paint3.setTextSize(textSize);
        paint3.setTextAlign(Paint.Align.RIGHT);
        int xPos = (width / 2);
        int xPos1 = (width / 2) + (width / 4);

        Paint paint4=new Paint();
        paint4.setAntiAlias(true);
        paint4.setColor(Color.GRAY);
        paint4.setTextSize(textSize);
        paint4.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String1,0,String1.length(),20,textSize+10,paint);
        canvas.drawText(String2,0,String2.length(),xPos-80,textSize+10,paint1);
        canvas.drawText(String3,0,String3.length(),xPos+150,textSize+10,paint2);
        canvas.drawText(String4,0,String4.length(),xPos1+10,textSize+10,paint3);
        canvas.drawText(String5,0,String5.length(),width-20,textSize+10,paint4);
        ViewBitmaps.add(bitmap);
    }
    /**
     * Header row for the preview item table, using the same column anchors as FiveWord in bold, so
     * each heading ends where its column's values end.
     */
    public void FiveWordBold(String String1,String String2,String String3,String String4,String String5){
        Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();

        int textSize = (int) (13 * this.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap=Bitmap.createBitmap(width,textSize+20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.GRAY);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(textSize);
        Paint paint1=new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.GRAY);
        paint1.setTextSize(textSize);
        paint1.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint1.setTextAlign(Paint.Align.RIGHT);
        Paint paint2=new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(Color.GRAY);
        paint2.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint2.setTextSize(textSize);
        paint2.setTextAlign(Paint.Align.RIGHT);

        Paint paint3=new Paint();
        paint3.setAntiAlias(true);
        paint3.setColor(Color.GRAY);
        paint3.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint3.setTextSize(textSize);
        paint3.setTextAlign(Paint.Align.RIGHT);
        int xPos = (width / 2);
        int xPos1 = (width / 2) + (width / 4);

        Paint paint4=new Paint();
        paint4.setAntiAlias(true);
        paint4.setColor(Color.GRAY);
        paint4.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint4.setTextSize(textSize);
        paint4.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String1,0,String1.length(),20,textSize+10,paint);
        canvas.drawText(String2,0,String2.length(),xPos-80,textSize+10,paint1);
        canvas.drawText(String3,0,String3.length(),xPos+150,textSize+10,paint2);
        canvas.drawText(String4,0,String4.length(),xPos1+10,textSize+10,paint3);
        canvas.drawText(String5,0,String5.length(),width-20,textSize+10,paint4);
        ViewBitmaps.add(bitmap);
    }
    /**
     * The 10-pixel stroke is centred on y=20, the bottom edge of the 20-pixel row, so only its
     * upper 5 pixels fall inside the bitmap. Dashes are 15 pixels with 10-pixel gaps, and the
     * phase 50 is a whole number of 25-pixel cycles.
     */
    public void OneLine(){
        Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        Bitmap bitmap=Bitmap.createBitmap(width,20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);

        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setAlpha(255);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        DashPathEffect dashPath = new DashPathEffect(new float[]{15,10}, 50);
        paint.setPathEffect(dashPath);
        canvas.drawLine(0,20,width,20,paint);
        ViewBitmaps.add(bitmap);
    }
    /**
     * Two 5-pixel dashed rules sit at y=20 and y=40 in a 45-pixel row; the lower one spans 37.5 to
     * 42.5, so it stays inside the row.
     */
    public void TwoLine(){
        Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        Bitmap bitmap=Bitmap.createBitmap(width,45, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        DashPathEffect dashPath = new DashPathEffect(new float[]{15,10}, 50);
        paint.setPathEffect(dashPath);

        canvas.drawLine(0,20,width,20,paint);
        canvas.drawLine(0,40,width,40,paint);
        ViewBitmaps.add(bitmap);
    }


}
