package com.galdevia.digitalwaremoji;

import android.content.Context;

import java.util.TreeMap;

public class WorldRecordBaseAdapter extends LocalRecordBaseAdapter {
    // The world board's rows are the local ones, highest first, without a delete button.
    public WorldRecordBaseAdapter(Context context, TreeMap<Float, String[]> worldRecords) {
        super(context, worldRecords, false);
    }
}
