/*
 * Passes the persistable-bundle form of onCreate straight to AppCompatActivity without adding any
 * behaviour.
 */
package com.belberix.baby.ui;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

}
