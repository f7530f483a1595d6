/*
 * The app's home screen: it shows activity_main, and its open_stickers button starts
 * FirstActivity, the next step of the sticker flow.
 */
package com.brilavia.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bricktower.wastickerappbobotohpersib.R;

/**
 * The launcher and home screen: its button leads into the sticker flow.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each click starts a new FirstActivity on top of this screen; AppStartTest checks that
        // this is the activity started.
        findViewById(R.id.open_stickers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, FirstActivity.class));
            }
        });
    }
}
