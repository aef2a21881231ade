/*
 * Shows the activity_alert layout and adds no further behavior.
 */
package com.jallara.atlantaapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Alert extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
    }
}
