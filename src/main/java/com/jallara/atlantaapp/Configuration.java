/*
 * Copies the "config" node of the Firebase Realtime Database into several private
 * SharedPreferences files on the device each time the service is started. onStartCommand starts a
 * background thread that marks the node for local sync and registers a one-shot listener. When a
 * non-null snapshot arrives, a second thread writes the floor, kitchen, billing-address, POINT and
 * setting values, each floor or kitchen attribute into its own file under the floor or kitchen
 * key. It then downloads the image at LogoURL and stores it as Base64 JPEG text made by
 * encodeTobase64.
 */
package com.jallara.atlantaapp;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Configuration extends Service {

    /**
     * Created when the service object is constructed and shared with the listener below, which
     * reads through mRootReferance.
     */
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference mRootReferance = firebaseDatabase.getReference();
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Each start spawns a new thread and a new one-shot read, so repeated starts repeat the whole
     * fetch and rewrite. START_STICKY asks the system to recreate the service after it is killed,
     * which calls this method again with a null intent; the intent is not read here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Keeps the local copy of this node synchronised even while no listener is
                // attached.
                mRootReferance.child("config").keepSynced(true);
                // A single-value listener is called once with the current data and then removed,
                // so later remote changes are not copied until the service is started again.
                mRootReferance.child("config").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                        Log.v("Configuration", "Done");
                        // An absent config node gives a null value; nothing is written then, and
                        // every preferences file keeps its previous contents.
                        if(dataSnapshot.getValue()!=null) {
                            // The writes and the logo download run on another thread because
                            // Firebase delivers this callback on the main thread, where network
                            // access throws NetworkOnMainThreadException.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Sixteen editors, one per preferences file. The floor and
                                    // kitchen files map a node key to one attribute of that node;
                                    // the others hold fixed keys.
                                    SharedPreferences.Editor floorNameEditor = getApplicationContext().getSharedPreferences("FloorNames",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor floorIPEditor = getApplicationContext().getSharedPreferences("FloorIP",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor nikalaIPEditor = getApplicationContext().getSharedPreferences("NikalaIP",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor floorKitchenPrintEditor = getApplicationContext().getSharedPreferences("FloorKitchenPrint",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor counterIPEditor = getApplicationContext().getSharedPreferences("CounterIP",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor floorConsolidated = getApplicationContext().getSharedPreferences("FloorConsolidated",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor nikalaConsolidated = getApplicationContext().getSharedPreferences("NikalaConsolidated",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor nikalaSeparated = getApplicationContext().getSharedPreferences("NikalaSeparated",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor addressEditor = getApplicationContext().getSharedPreferences("BillingAddress",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor kitchenNameEditor = getApplicationContext().getSharedPreferences("KitchenNames",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor kitchenIPEditor = getApplicationContext().getSharedPreferences("KitchenIP",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor kitchenConsolidatedEditor = getApplicationContext().getSharedPreferences("KitchenConsolidated",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor kitchenSeparatedEditor = getApplicationContext().getSharedPreferences("KitchenSeparated",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor settingEditor = getApplicationContext().getSharedPreferences("Settings",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor logoEditor = getApplicationContext().getSharedPreferences("LogoImage",MODE_PRIVATE).edit();
                                    SharedPreferences.Editor pointEditor =  getApplicationContext().getSharedPreferences("POINT",MODE_PRIVATE).edit();
                                    // Each Floors child key, for example "F1", becomes the key in
                                    // all eight floor files. Values go through String.valueOf, so
                                    // a number 1 is stored as "1", true as "true", and a missing
                                    // field as "null".
                                    for(DataSnapshot data : dataSnapshot.child("Floors").getChildren())
                                    {
                                        floorNameEditor.putString(data.getKey(),String.valueOf(data.child("Name").getValue()));
                                        floorIPEditor.putString(data.getKey(),String.valueOf(data.child("IP").getValue()));
                                        nikalaIPEditor.putString(data.getKey(),String.valueOf(data.child("NIP").getValue()));
                                        counterIPEditor.putString(data.getKey(),String.valueOf(data.child("CIP").getValue()));
                                        floorKitchenPrintEditor.putString(data.getKey(),String.valueOf(data.child("KitchenPrint").getValue()));
                                        floorConsolidated.putString(data.getKey(),String.valueOf(data.child("FloorConsolidated").getValue()));
                                        nikalaConsolidated.putString(data.getKey(),String.valueOf(data.child("NikalaConsolidated").getValue()));
                                        nikalaSeparated.putString(data.getKey(),String.valueOf(data.child("NikalaSeparated").getValue()));
                                    }
                                    // apply writes asynchronously. Keys are only put, never
                                    // removed, so a floor deleted from the database stays in these
                                    // files.
                                    nikalaIPEditor.apply();
                                    floorIPEditor.apply();
                                    floorNameEditor.apply();
                                    counterIPEditor.apply();
                                    floorConsolidated.apply();
                                    nikalaConsolidated.apply();
                                    nikalaSeparated.apply();
                                    floorKitchenPrintEditor.apply();
                                    // Kitchens are copied the same way, with their key shared by
                                    // four files.
                                    for(DataSnapshot data : dataSnapshot.child("Kitchens").getChildren())
                                    {
                                        kitchenNameEditor.putString(data.getKey(),String.valueOf(data.child("Name").getValue()));
                                        kitchenIPEditor.putString(data.getKey(),String.valueOf(data.child("IP").getValue()));
                                        kitchenConsolidatedEditor.putString(data.getKey(),String.valueOf(data.child("KitchenConsolidated").getValue()));
                                        Log.v("WERTY",data.getKey() + " " + data.child("KitchenConsolidated").getValue());
                                        kitchenSeparatedEditor.putString(data.getKey(),String.valueOf(data.child("KitchenSeparated").getValue()));
                                    }
                                    kitchenNameEditor.apply();
                                    kitchenIPEditor.apply();
                                    kitchenSeparatedEditor.apply();
                                    kitchenConsolidatedEditor.apply();
                                    // Each BillingAddress child is stored as text under its own
                                    // key.
                                    for(DataSnapshot data : dataSnapshot.child("BillingAddress").getChildren()){
                                        addressEditor.putString(data.getKey(),String.valueOf(data.getValue()));
                                    }
                                    addressEditor.apply();
                                    // POINT is written only when the node exists; otherwise the
                                    // file keeps its previous values. BCA and VALUE are put only
                                    // when present, and are parsed from text, so "2.5" is stored
                                    // as 2.5f.
                                    if(dataSnapshot.child("POINT").getValue()!=null){
                                        if(dataSnapshot.child("POINT").child("BCA").getValue()!=null){
                                            // A value that is not numeric text makes Float.valueOf
                                            // throw NumberFormatException. Nothing here catches
                                            // it, so the settings and the logo after it are not
                                            // written on this run.
                                            pointEditor.putFloat("BCA", Float.valueOf(String.valueOf(dataSnapshot.child("POINT").child("BCA").getValue())));
                                        }
                                        // SENDER is put whenever POINT exists, and becomes "null"
                                        // if that child is missing.
                                        pointEditor.putString("SENDER", String.valueOf(dataSnapshot.child("POINT").child("SENDER").getValue()));
                                        if(dataSnapshot.child("POINT").child("VALUE").getValue()!=null){
                                            pointEditor.putFloat("VALUE",Float.valueOf(String.valueOf(dataSnapshot.child("POINT").child("VALUE").getValue())));
                                        }
                                    }
                                    // Applying an editor with nothing put leaves the file as it
                                    // was.
                                    pointEditor.apply();
                                    // Settings are stored as text, so readers compare strings; a
                                    // missing setting is stored as "null", which replaces any
                                    // earlier value.
                                    settingEditor.putString("DailySalary", String.valueOf(dataSnapshot.child("DailySalary").getValue()));
                                    settingEditor.putString("SingleTabSystem", String.valueOf(dataSnapshot.child("SingleTabSystem").getValue()));
                                    settingEditor.putString("CancellationLogin", String.valueOf(dataSnapshot.child("CancellationLogin").getValue()));
                                    settingEditor.putString("SMS", String.valueOf(dataSnapshot.child("SMS").getValue()));
                                    settingEditor.putString("TimeZone", String.valueOf(dataSnapshot.child("TimeZone").getValue()));
                                    settingEditor.putString("HotelName", String.valueOf(dataSnapshot.child("HotelName").getValue()));
                                    settingEditor.putString("CRM", String.valueOf(dataSnapshot.child("CRM").getValue()));
                                    settingEditor.apply();
                                    // A missing LogoURL becomes the text "null". That raises
                                    // MalformedURLException, which is an IOException, so it is
                                    // caught. Nothing is put in that case, nor when the content
                                    // is not an image, and the stored "Logo" keeps its old value.
                                    try {
                                        URL logoURL = new URL( String.valueOf( dataSnapshot.child("LogoURL").getValue()));
                                        // A blocking download; this is why the work runs off the
                                        // main thread.
                                        InputStream logoStream = logoURL.openConnection().getInputStream();
                                        // decodeStream returns null when the data cannot be
                                        // decoded as an image.
                                        Bitmap logo = BitmapFactory.decodeStream(logoStream);
                                        logoStream.close();
                                        if(logo!=null){
                                            logoEditor.putString("Logo", encodeTobase64(logo));
                                        }
                                    } catch (IOException e) {
                                        Log.v("ERROR",e.getMessage());
                                    }
                                    logoEditor.apply();
                                }
                            });
                            thread.start();
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        });
        thread.start();
        return START_STICKY;
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into memory, then Base64-encodes the bytes.
     * JPEG has no alpha channel, so transparency is not kept. Base64.DEFAULT inserts line breaks,
     * which Base64.decode accepts when the image is read back.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }
}
