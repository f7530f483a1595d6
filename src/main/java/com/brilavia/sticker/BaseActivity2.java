package com.brilavia.sticker;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompat base of the app's sticker screens.
 */
public abstract class BaseActivity2 extends AppCompatActivity {
}
