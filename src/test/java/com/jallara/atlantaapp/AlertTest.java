/*
 * Checks that Alert's layout shows a message view whose text is "Alert".
 */
package com.jallara.atlantaapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

/** Alert shows activity_alert. */
public class AlertTest extends AppTest {

    @Test
    public void showsItsLayout() {
        Alert alert = start(Alert.class, new Intent());
        assertEquals("Alert", ((TextView) alert.findViewById(R.id.message)).getText().toString());
    }
}
