/*
 * Shows the handed packs in a plain ListView built in code, one row per pack with its name above
 * its publisher. Tapping a row opens StickerPackDetailsActivity for that pack, with an up button.
 */
package com.brilavia.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the packs it is handed in "sticker_pack_list"; picking one opens its details.
 */
public class StickerPackListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must set this extra, because the loop below dereferences the list.
        final ArrayList<StickerPack> stickerPacks = getIntent().getParcelableArrayListExtra("sticker_pack_list");
        ArrayList<String> rows = new ArrayList<>();
        for (StickerPack pack : stickerPacks) {
            // Rows keep the order of stickerPacks, so a row's position is also the pack's index in
            // onItemClick.
            rows.add(pack.name + "\n" + pack.publisher);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StickerPackListActivity.this, StickerPackDetailsActivity.class);
                // These are the same extras DetailsTest passes: the pack itself, and
                // show_up_button set to true.
                intent.putExtra("sticker_pack", stickerPacks.get(position));
                intent.putExtra("show_up_button", true);
                startActivity(intent);
            }
        });
        setContentView(listView);
    }
}
