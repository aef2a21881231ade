/*
 * Configures the Firebase Realtime Database once per process. It enables disk persistence, which
 * Firebase requires before any other use of the database instance. It then keeps the stored user's
 * node synced locally, and also the company's copy of that node when a company ID is stored.
 */
package com.jallara.atlantaapp;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class AtlantaApp extends Application {
    String ClientID;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        DatabaseReference mRoot = FirebaseDatabase.getInstance().getReference();
        SharedPreferences sp = getApplicationContext().getSharedPreferences("User", MODE_PRIVATE);
        String Uid = sp.getString("Uid", "+0000000000");
        mRoot.child("Users").child(Uid).keepSynced(true);
        SharedPreferences ClientApiID = getApplicationContext().getSharedPreferences("ClientApiID", MODE_PRIVATE);
        ClientID = ClientApiID.getString("ClientID", null);
        if(ClientID!=null){
            mRoot.child("Companies").child(ClientID).child("USERS").child(Uid).keepSynced(true);
        }

    }
}
