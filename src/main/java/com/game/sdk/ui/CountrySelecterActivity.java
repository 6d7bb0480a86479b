/*
 * Shows the area codes from the country_codes string array as a tappable list and returns the
 * picked one to the caller. Each row is built from the first and third pipe-separated fields of an
 * item. A tap splits the same item again and sends all three fields back with result code 1. The
 * back button finishes without setting any result.
 */
package com.game.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The area-code list of phone login; a pick ends with result code 1 and the extras "name", "en"
 * and "code" (int).
 */
public class CountrySelecterActivity extends BaseActivity {
    private static final int RESULT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        setContentView(getLayoutId("activity_country_selecter"));
        findViewById(getViewId("tv_back")).setOnClickListener(v -> finish());
        // Each item is "name|English name|code".
        final String[] countries = getResources().getStringArray(getResources().getIdentifier("country_codes", "array", getPackageName()));
        List<String> rows = new ArrayList<>();
        for (String country : countries) {
            // split takes a regex, so the pipe must be escaped; an unescaped "|" would split
            // between every character. An item "A|B|44" is shown as "A  +44".
            String[] parts = country.split("\\|");
            rows.add(parts[0] + "  +" + parts[2]);
        }
        ListView listView = findViewById(getViewId("lv_country"));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes countries directly because rows was filled in the same order, one
            // row per item.
            String[] parts = countries[position].split("\\|");
            Intent data = new Intent();
            data.putExtra("name", parts[0]);
            data.putExtra("en", parts[1]);
            // The third field must be digits, since it is parsed to an int for the "code" extra.
            data.putExtra("code", Integer.parseInt(parts[2]));
            setResult(RESULT_CODE, data);
            finish();
        });
    }
}
