/*
 * Lists stored notifications and also shows a banner ad and a rewarded video ad behind a donate
 * button. onCreate reads the Notifications table through three separate single-column queries. The
 * id query only checks whether any rows exist; then every title and every message is read into its
 * own list, and NotificationsAdapter pairs the two lists by index. The back arrow only finishes
 * this activity, which returns to whichever screen is beneath it.
 */
package com.mivodex.app;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

public class NotificationsPage extends AppCompatActivity {

    ImageView backButton;
    ImageView donateUsButton;

    DatabaseHelper databaseHelper = new DatabaseHelper(this);

    ArrayList<String> titlesList;
    ArrayList<String> messagesList;

    int count;
    int id;

    private RewardedVideoAd mRewardedVideoAd;

    RecyclerView notificationsRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_page);

        backButton = findViewById(R.id.addnopg_back_to_home);
        donateUsButton = findViewById(R.id.addonpg_donate_us);
        notificationsRecyclerView = findViewById(R.id.notifications_list);
        notificationsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        count = 0;

        titlesList = new ArrayList<>();
        messagesList = new ArrayList<>();

        AdView mAdView = findViewById(R.id.adView_addnopg);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //rewarded ad object
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
        // Every callback is empty, so ad events such as a reward or a failed load change nothing
        // on this page.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        Cursor idCursor = databaseHelper.getNotificationId();
        // Titles and messages are read only when the id query returns at least one row. With an
        // empty table no adapter is set, so the list stays blank.
        if (idCursor.moveToFirst()) {
            final Cursor titleCursor = databaseHelper.getTitle();
            // The result of moveToFirst is not checked here; the id check above already showed the
            // table has rows. The do-while reads the current row before advancing, so the first
            // row is included.
            titleCursor.moveToFirst();
            do {
                String title = titleCursor.getString(0);
                titlesList.add(title);
            } while (titleCursor.moveToNext());
            titleCursor.close();

            // Messages come from a separate query, and row i of each list is treated as the same
            // notification. For example, titles [A, B] and messages [x, y] produce the rows A/x
            // and B/y.
            final Cursor messageCursor = databaseHelper.getMessage();
            messageCursor.moveToFirst();
            do {
                String message = messageCursor.getString(0);
                messagesList.add(message);
            } while (messageCursor.moveToNext());
            messageCursor.close();

            notificationsRecyclerView.setAdapter(new NotificationsAdapter(titlesList, messagesList));

        }
        idCursor.close();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike AddMyNumberPage's back arrow, this starts no new screen; it only finishes
                // this activity.
                finish();
            }
        });

        donateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same donate behaviour as AddMyNumberPage: shows the ad if it has loaded, and
                // otherwise requests a new load and calls show() right away.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    mRewardedVideoAd.loadAd("YOUR_TEST_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
                    mRewardedVideoAd.show();
                }

            }
        });
    }
}
