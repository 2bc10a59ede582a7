/*
 * Turns two parallel lists, names and numbers, into rows of a list view. Each row shows one name
 * and number pair and has a call icon and a message icon. Tapping either icon first stores that
 * row's number in isSearchCountToBeUpdated.numbertobeupdated and then opens the dialer or an SMS
 * compose screen for that number.
 */
package com.mivodex.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class AllNumbersListAdapter extends ArrayAdapter {

    private ArrayList<String> allNumbersList = new ArrayList<>();
    private ArrayList<String> allNamesList = new ArrayList<>();

    AllNumbersListAdapter(Context mcontext, ArrayList<String> allNamesList, ArrayList<String> allNumbersList) {
        // Only the numbers list reaches the superclass, so it sets the row count. The names list
        // must line up with it by index and be at least as long, or getView throws for a missing
        // name.
        super(mcontext, R.layout.trending_page_number_list, R.id.number, allNumbersList);
        this.allNamesList = allNamesList;
        this.allNumbersList = allNumbersList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates a fresh row for every position; convertView is never reused.
        final View itemView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.trending_page_number_list, parent, false);

        Log.e("POSITION", "position is : " + position);

        TextView name = itemView.findViewById(R.id.name);
        TextView number = itemView.findViewById(R.id.number);
        ImageView call = itemView.findViewById(R.id.call);
        ImageView message = itemView.findViewById(R.id.message);

        name.setText(allNamesList.get(position));
        number.setText(allNumbersList.get(position));

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is stored before the intent starts. ACTION_DIAL opens the dialer with
                // the number filled in but does not place the call.
                isSearchCountToBeUpdated.numbertobeupdated = allNumbersList.get(position);
                String number = "tel:" + allNumbersList.get(position);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the adapter's context
                // is not an Activity.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(callIntent);

            }
        });

        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSearchCountToBeUpdated.numbertobeupdated = allNumbersList.get(position);
                // An smsto: URI with ACTION_SENDTO opens a messaging app addressed to this number.
                String number = "smsto:" + allNumbersList.get(position);
                Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(number));
                messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(messageIntent);

            }
        });

        return itemView;
    }
}
