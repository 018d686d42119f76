/*
 * Feeds the local score list: the constructor copies the score map into a TreeMap sorted highest
 * first, and getView draws row n from the n-th key with its rank, score and name. A row is
 * inflated fresh on every call, and even rows are tinted. When the editable flag is set, each
 * row's delete button is made visible.
 */
package com.galdevia.digitalwaremoji;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.TreeMap;

public class LocalRecordBaseAdapter extends BaseAdapter {
    static final String TAG = LocalRecordBaseAdapter.class.getSimpleName();

    /**
     * Replaced in the constructor by a reverse-ordered copy, so position 0 holds the highest
     * score.
     */
    private TreeMap<Float, String[]> localRecords = new TreeMap<>();
    LayoutInflater inflater;
    Context context;
    boolean editable;

    /**
     * putAll copies the entries, so later changes to the caller's map do not reach the adapter;
     * keys must be Float and values String[] for getItem's casts. E.g. keys 900.0 and 1500.0 come
     * out as 1500.0, then 900.0.
     */
    public LocalRecordBaseAdapter(Context context, TreeMap localRecords, boolean editable) {
        // Highest score first
        TreeMap<Float, String[]> reverseMap = new TreeMap<>(Collections.reverseOrder());
        reverseMap.putAll(localRecords);
        this.localRecords = reverseMap;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.editable = editable;
    }


    public int getCount() {
        return localRecords.size();
    }

    public Object getItem(int position) {
        // The key set is turned into an array on each call and indexed, so each lookup walks the
        // whole map.
        float mark = (float) localRecords.keySet().toArray()[position];
        String[] player = localRecords.get(mark);
        return new AbstractMap.SimpleEntry<>(mark, player);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View viewLocalRecord;
        // convertView is not reused; each call inflates a new row, so no state from earlier rows
        // carries over.
        viewLocalRecord = inflater.inflate(R.layout.local_record_item, parent,
                    false);
        AbstractMap.SimpleEntry<Float, String[]> output = (AbstractMap.SimpleEntry<Float, String[]>) getItem(position);
        float mark = output.getKey();
        String[] nameLevel = output.getValue();

        TextView rank = (TextView) viewLocalRecord.findViewById(R.id.rank);
        TextView score = (TextView) viewLocalRecord.findViewById(R.id.score);
        TextView playerName = (TextView) viewLocalRecord.findViewById(R.id.playerName);
        ImageButton deleteRecordButton = (ImageButton) viewLocalRecord.findViewById(R.id.deleteRecordButton);
        if (editable)
            deleteRecordButton.setVisibility(View.VISIBLE);

        // Rank is 1-based: position 0 shows "1.".
        rank.setText((position + 1) + ".");
        // "%.0f" rounds away decimals, e.g. 1499.6 shows as "1500".
        score.setText(String.format("%.0f", mark));
        playerName.setText(nameLevel[0]);

        // Even positions (ranks 1, 3, 5, ...) get a translucent cyan; the other rows keep the
        // layout background.
        if (position % 2 == 0)
            viewLocalRecord.setBackgroundColor(Color.argb(150, 120, 250, 250));
        return viewLocalRecord;
    }

}
