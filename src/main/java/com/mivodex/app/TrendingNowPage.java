/*
 * Shows the ten most-searched phone numbers, lets the user search the full list by number or name,
 * and reports each number that is called or messaged back to a server. In onCreate a stored fetch
 * time decides between two sources: contacts cached through DatabaseHelper, or a fresh download by
 * GetJson that is parsed, cached and ranked. calculateTopTen ranks the entries and setList fills
 * the ten fixed rows. The lists allNames, allNumbers and allSearchCount are paired by index and
 * must stay the same length and order. Call and message buttons record a number in
 * isSearchCountToBeUpdated, and onPause sends it through UpdateSearchCount. A Handler loop keeps
 * running NotificationChecker, which stores server notifications and may post the newest one.
 */
package com.mivodex.app;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SearchView.OnQueryTextListener itself, and onCreate registers it, so every keystroke
 * in the search box reaches onQueryTextChange.
 */
public class TrendingNowPage extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Request code used for every CALL_PHONE permission request, both the one at start and those
     * from the ten dial buttons.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    /**
     * Loaded once in onCreate; the donate button shows it only while isLoaded reports true.
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Local cache for contacts, the last fetch time and notifications. onCreate creates it before
     * the cache check reads the time table, and NotificationChecker also uses it.
     */
    DatabaseHelper databaseHelper;

    /**
     * Copy of the recorded number that onPause sends to the server.
     */
    String numberInPaused;
    /**
     * Raw value from the time table: the date, a space and the hour.
     */
    String storedTime;
    /**
     * Hour of day, 0 to 23, taken when onCreate ran. It is compared with the stored hour and
     * written back with the date when a fetch starts.
     */
    int currentTime;
    /**
     * Today's date as yyyy-MM-dd in the default locale. With currentTime it forms the stored fetch
     * time.
     */
    String date;

    Boolean toUpdateSqlite = false;
    SearchView searchView;

    /**
     * Full contact set, paired by index: entry i of each of the three lists describes one contact.
     * Search reads allNames and allNumbers by the same index, so both must keep the same length
     * and order.
     */
    ArrayList<String> allNames = new ArrayList<>();
    ArrayList<String> allNumbers = new ArrayList<>();
    ArrayList<String> allSearchCount = new ArrayList<>();
    /**
     * Ranking output that calculateTopTen fills with ten entries per call, padded with empty
     * strings. setList reads indices 0 to 9.
     */
    ArrayList<String> topTenNames = new ArrayList<>();
    ArrayList<String> topTenNumbers = new ArrayList<>();
    ArrayList<String> topTenSearchCounts = new ArrayList<>();

    /**
     * Working copies handed to calculateTopTen, which removes each ranked entry from them. The all
     * lists stay whole for search.
     */
    ArrayList<String> tempNames = new ArrayList<>();
    ArrayList<String> tempNumbers = new ArrayList<>();
    ArrayList<String> tempSearchCounts = new ArrayList<>();
    ListView listView;
    AllNumbersListAdapter allNumbersListAdapter;
    /**
     * Holds the shared number during onPause. Null means no call or message was started since the
     * last send.
     */
    String isNumberPresent = null;
    /**
     * Created with the activity on the main thread, so its runners start AsyncTasks from the UI
     * thread.
     */
    Handler mHandler = new Handler();
    /**
     * Set from the stored time in onCreate. True clears the cached contacts and starts a server
     * download.
     */
    Boolean doNextFetchFromFirebase = false;

    ImageView notification,addMyNumber,donateUs;
    ConstraintLayout constraintLayout4;
    ScrollView scrollView;
    ProgressBar progressBar;

    /**
     * Ten fixed rows of the top-ten panel. Row k shows ranking entry k-1, and its call and message
     * buttons read the number text of that same row at tap time.
     */
    ImageView callOne, callTwo, callThree, callFour, callFive, callSix, callSeven, callEight, callNine, callTen;
    ImageView messageOne, messageTwo, messageThree, messageFour, messageFive, messageSix, messageSeven, messageEight, messageNine, messageTen;
    TextView numberOne, numberTwo, numberThree, numberFour, numberFive, numberSix, numberSeven, numberEight, numberNine, numberTen;
    TextView nameOne, nameTwo, nameThree, nameFour, nameFive, nameSix, nameSeven, nameEight, nameNine, nameTen;

    /**
     * Single task instance. An AsyncTask can execute only once, so getAllContactsFromServer may
     * run only once per activity, and each branch of the cache check calls it at most once.
     */
    GetJson getJson = new GetJson(this);
    /**
     * onPause replaces this with a fresh task each time it has a number to send.
     */
    UpdateSearchCount updateSearchCount = new UpdateSearchCount(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trending_now_page);

        // Must exist before the cache check further down reads the time table.
        databaseHelper = new DatabaseHelper(this);


        // Starts the ads SDK with an empty callback. The ad loads below run right after this call
        // and do not wait for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // On Android 6.0 and up CALL_PHONE is a runtime permission, so it is requested at start
        // when not yet granted. The request is asynchronous and start-up goes on without the
        // answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        }

        // Notification channels exist from Android 8.0, and showNotifications posts to this id, so
        // the channel has to exist before any notification. Creating a channel whose id already
        // exists leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("myNotifications", "myNotifications", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);

        }

        currentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        date = dateFormat.format(new Date());

        searchView = findViewById(R.id.search_numbers);
        notification = findViewById(R.id.notifications);
        addMyNumber = findViewById(R.id.add_my_number);
        donateUs = findViewById(R.id.donate_us);
        listView = findViewById(R.id.all_numbers_list_view);
        constraintLayout4 = findViewById(R.id.constraintLayout4);
        scrollView = findViewById(R.id.scrollView2);
        // The search result list stays hidden until a query is typed. onQueryTextChange swaps it
        // with the top-ten panel.
        listView.setVisibility(View.INVISIBLE);


        progressBar = findViewById(R.id.progressBar);
        // Visible until setList has filled the ten rows, whether the data came from the cache or
        // from the download.
        progressBar.setVisibility(View.VISIBLE);
        callOne = findViewById(R.id.call_one);
        callTwo = findViewById(R.id.call_two);
        callThree = findViewById(R.id.call_three);
        callFour = findViewById(R.id.call_four);
        callFive = findViewById(R.id.call_five);
        callSix = findViewById(R.id.call_six);
        callSeven = findViewById(R.id.call_seven);
        callEight = findViewById(R.id.call_eight);
        callNine = findViewById(R.id.call_nine);
        callTen = findViewById(R.id.call_ten);
        messageOne = findViewById(R.id.message_one);
        messageTwo = findViewById(R.id.message_two);
        messageThree = findViewById(R.id.message_three);
        messageFour = findViewById(R.id.message_four);
        messageFive = findViewById(R.id.message_five);
        messageSix = findViewById(R.id.message_six);
        messageSeven = findViewById(R.id.message_seven);
        messageEight = findViewById(R.id.message_eight);
        messageNine = findViewById(R.id.message_nine);
        messageTen = findViewById(R.id.message_ten);

        numberOne = findViewById(R.id.number_one);
        numberTwo = findViewById(R.id.number_two);
        numberThree = findViewById(R.id.number_three);
        numberFour = findViewById(R.id.number_four);
        numberFive = findViewById(R.id.number_five);
        numberSix = findViewById(R.id.number_six);
        numberSeven = findViewById(R.id.number_seven);
        numberEight = findViewById(R.id.number_eight);
        numberNine = findViewById(R.id.number_nine);
        numberTen = findViewById(R.id.number_ten);

        nameOne = findViewById(R.id.name_one);
        nameTwo = findViewById(R.id.name_two);
        nameThree = findViewById(R.id.name_three);
        nameFour = findViewById(R.id.name_four);
        nameFive = findViewById(R.id.name_five);
        nameSix = findViewById(R.id.name_six);
        nameSeven = findViewById(R.id.name_seven);
        nameEight = findViewById(R.id.name_eight);
        nameNine = findViewById(R.id.name_nine);
        nameTen = findViewById(R.id.name_ten);

        // Reposts itself every 150 s (2 * 75 * 1000 ms), first 150 s after start. onStop and
        // onDestroy remove it with removeCallbacksAndMessages.
        final Runnable mNotificationRunner = new Runnable() {
            @Override
            public void run() {
                Log.e("NOTIFICATION ", "RUNNER STARTED");
                // Each run builds a new task because an AsyncTask instance runs only once. The
                // thread pool executor lets it run alongside the contact download instead of
                // queuing behind it.
                new NotificationChecker(TrendingNowPage.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mHandler.postDelayed(this, 2 * 75 * 1000);
            }
        };
        mHandler.postDelayed(mNotificationRunner, 2 * 75 * 1000);


        // Banner ad, loaded with a default request.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);

        // Shared rewarded video instance. loadAd fetches one video that the donate button can show
        // later.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());

        // Every callback is empty, so loads, closes, rewards and load failures trigger nothing in
        // this class.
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

        // The SearchView's inner text field has no id in this layout, so it is looked up by its
        // framework resource name. Its hint and text are then recolored black.
        EditText searchEditText = searchView.findViewById(getResources().getIdentifier("android:id/search_src_text",
                null, null));
        searchEditText.setHintTextColor(Color.BLACK);
        searchEditText.setTextColor(Color.BLACK);

        searchView.setOnQueryTextListener(this);

        // The time table holds the date and hour of day of the last server fetch, as in
        // "2024-05-01 9". A fetch is due on a later date, or once the current hour is at least
        // six past it. For example, a stored 9 of today fetches again from 15:00 on.
        Cursor cursor1 = databaseHelper.getTime();
        // No row means no fetch was ever recorded. The final else handles that case: it stores the
        // time and downloads.
        if (cursor1.moveToFirst()) {
            storedTime = cursor1.getString(0);
            // The hour follows the space; a value with no date is an hour alone. Integer.valueOf
            // throws NumberFormatException if it isn't a plain integer.
            int intStoredTime = Integer.valueOf(storedTime.substring(storedTime.indexOf(' ') + 1));
            // Any date other than today's, earlier or later, counts as stale. With a stored hour
            // of 18 or more, no same-day check can pass because HOUR_OF_DAY stops at 23, so the
            // cache then lasts until the date changes.
            if (!storedTime.startsWith(date + " "))
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 0 && currentTime >= 6)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 1 && currentTime >= 7)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 2 && currentTime >= 8)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 3 && currentTime >= 9)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 4 && currentTime >= 10)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 5 && currentTime >= 11)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 6 && currentTime >= 12)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 7 && currentTime >= 13)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 8 && currentTime >= 14)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 9 && currentTime >= 15)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 10 && currentTime >= 16)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 11 && currentTime >= 17)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 12 && currentTime >= 18)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 13 && currentTime >= 19)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 14 && currentTime >= 20)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 15 && currentTime >= 21)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 16 && currentTime >= 22)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 17 && currentTime >= 23)
                doNextFetchFromFirebase = true;
            else if (intStoredTime == 18 && currentTime >= 24)
                doNextFetchFromFirebase = true;
            else
                doNextFetchFromFirebase = false;
            // Old contacts and time are cleared first, so the rows that the download adds and the
            // new time replace them. The time is written before the download finishes, so a failed
            // download still counts as a fetch for the next six hours.
            if (doNextFetchFromFirebase) {
                databaseHelper.deleteContacts();
                databaseHelper.deleteTime();
                databaseHelper.addTime(date + " " + currentTime);
                getAllContactsFromServer();
            } else {
                // Three separate queries. The lists built from them are paired by index, so the
                // helper must return each column's rows in the same order.
                Cursor c1 = databaseHelper.getNumbers();
                Cursor c2 = databaseHelper.getNames();
                Cursor c3 = databaseHelper.getSearchCount();
                // All three cursors must have rows. If any one is empty, the cache counts as
                // missing and the contacts are downloaded again.
                if (c1.moveToFirst() && c2.moveToFirst() && c3.moveToFirst()) {
                    do {
                        String number = c1.getString(0);
                        allNumbers.add(number);
                        tempNumbers.add(number);
                    } while (c1.moveToNext());
                    do {
                        String name = c2.getString(0);
                        allNames.add(name);
                        tempNames.add(name);
                    } while (c2.moveToNext());
                    do {
                        String sc = c3.getString(0);
                        allSearchCount.add(sc);
                        tempSearchCounts.add(sc);
                    } while (c3.moveToNext());
                    // Ranks only the temp copies, so the all lists keep every contact for search.
                    calculateTopTen(tempSearchCounts, tempNames, tempNumbers);
                } else {
                    // Only the time row is replaced on this path. The contact table is not cleared
                    // before the download adds its rows.
                    databaseHelper.deleteTime();
                    databaseHelper.addTime(date + " " + currentTime);
                    getAllContactsFromServer();
                }
                c1.close();
                c2.close();
                c3.close();
            }
        } else {
            // First start: with no stored time, record the current one and download.
            databaseHelper.addTime(date + " " + currentTime);
            getAllContactsFromServer();
        }
        cursor1.close();

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TrendingNowPage.this, NotificationsPage.class));
            }
        });

        addMyNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes this page, so coming back from AddMyNumberPage needs a new
                // instance, which runs onCreate and the cache check again.
                startActivity(new Intent(TrendingNowPage.this, AddMyNumberPage.class));
                finish();
            }
        });

        donateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the video has loaded does nothing, and no load is retried here.
                if (mRewardedVideoAd.isLoaded())
                    mRewardedVideoAd.show();
            }
        });

        // Dials this row's current number. The two else branches bind by nesting: the first
        // belongs to the permission check and the second to the version check. So below Android
        // 6.0 it dials with no check, and on 6.0 and up without the permission it only requests
        // it.
        callOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row padded by calculateTopTen has empty text, so the dialer opens with no
                // number and an empty string is recorded, which onPause still sends because it is
                // not null.
                String phone = numberOne.getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (ContextCompat.checkSelfPermission(TrendingNowPage.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TrendingNowPage.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    // Recorded before startActivity, so the onPause that follows when the dialer
                    // comes forward finds the number and sends it.
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                }
            }
        });

        // Row two, with the same dial flow as row one but using numberTwo.
        callTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberTwo.getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (ContextCompat.checkSelfPermission(TrendingNowPage.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TrendingNowPage.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                }
            }
        });

        // Row three's button reads numberThree at tap time, so it dials whatever setList last
        // wrote there.
        callThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberThree.getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (ContextCompat.checkSelfPermission(TrendingNowPage.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TrendingNowPage.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                }
            }
        });

        // Row four. When the permission is missing, a tap only requests it, and the user has to
        // tap again after granting.
        callFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberFour.getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (ContextCompat.checkSelfPermission(TrendingNowPage.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TrendingNowPage.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                }
            }
        });
        // Row five, with the same dial-and-record flow as row one.
        callFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberFive.getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (ContextCompat.checkSelfPermission(TrendingNowPage.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TrendingNowPage.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                }
            }
        });
        // Row six; the recorded number is sent only when the next onPause runs.
        callSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberSix.getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (ContextCompat.checkSelfPermission(TrendingNowPage.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TrendingNowPage.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                }
            }
        });
        // Row seven, with the same flow as row one using numberSeven.
        callSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberSeven.getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (ContextCompat.checkSelfPermission(TrendingNowPage.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TrendingNowPage.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                }
            }
        });
        // Row eight, with the same flow as row one using numberEight.
        callEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberEight.getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (ContextCompat.checkSelfPermission(TrendingNowPage.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TrendingNowPage.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                }
            }
        });
        // Row nine, with the same flow as row one using numberNine.
        callNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberNine.getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (ContextCompat.checkSelfPermission(TrendingNowPage.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TrendingNowPage.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                }
            }
        });
        // Row ten, the lowest-ranked entry. It is the first row left empty when fewer than ten
        // contacts exist.
        callTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberTen.getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (ContextCompat.checkSelfPermission(TrendingNowPage.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TrendingNowPage.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                } else {
                    isSearchCountToBeUpdated.numbertobeupdated = phone;
                    startActivity(callIntent);
                }
            }
        });
        // Opens an SMS app addressed to the row's number through ACTION_SENDTO with an smsto URI.
        // No permission is checked, and the number is recorded for onPause just as for a call.
        messageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberOne.getText().toString();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + phone));
                isSearchCountToBeUpdated.numbertobeupdated = phone;
                startActivity(sendIntent);
            }
        });
        // Row two's message button, with the same flow as row one.
        messageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberTwo.getText().toString();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + phone));
                isSearchCountToBeUpdated.numbertobeupdated = phone;
                startActivity(sendIntent);
            }
        });
        messageThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberThree.getText().toString();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + phone));
                isSearchCountToBeUpdated.numbertobeupdated = phone;
                startActivity(sendIntent);
            }
        });
        // Row four's message button. Tapping it while the row is empty opens a message with no
        // recipient.
        messageFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberFour.getText().toString();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + phone));
                isSearchCountToBeUpdated.numbertobeupdated = phone;
                startActivity(sendIntent);
            }
        });
        messageFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberFive.getText().toString();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + phone));
                isSearchCountToBeUpdated.numbertobeupdated = phone;
                startActivity(sendIntent);
            }
        });
        // Row six's message button, with the same flow as row one.
        messageSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberSix.getText().toString();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + phone));
                isSearchCountToBeUpdated.numbertobeupdated = phone;
                startActivity(sendIntent);
            }
        });
        messageSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberSeven.getText().toString();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + phone));
                isSearchCountToBeUpdated.numbertobeupdated = phone;
                startActivity(sendIntent);
            }
        });
        // Row eight's message button, with the same flow as row one.
        messageEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberEight.getText().toString();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + phone));
                isSearchCountToBeUpdated.numbertobeupdated = phone;
                startActivity(sendIntent);
            }
        });
        messageNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberNine.getText().toString();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + phone));
                isSearchCountToBeUpdated.numbertobeupdated = phone;
                startActivity(sendIntent);
            }
        });
        // Row ten's message button. Like its dial button, it reads the text at tap time.
        messageTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = numberTen.getText().toString();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("smsto:" + phone));
                isSearchCountToBeUpdated.numbertobeupdated = phone;
                startActivity(sendIntent);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        toUpdateSqlite = false;
        try {
            isNumberPresent = isSearchCountToBeUpdated.numbertobeupdated;
        } catch (NullPointerException e) {
            isNumberPresent = isSearchCountToBeUpdated.numbertobeupdated;
        }
        // Only the call and message buttons set the shared field, so other pauses, such as opening
        // another page of this app, send nothing.
        if (isNumberPresent != null) {
            numberInPaused = isNumberPresent;
            // Shows the number about to be sent.
            Toast.makeText(getApplicationContext(), " " + numberInPaused, Toast.LENGTH_SHORT).show();
            // an AsyncTask can run only once, so each update gets a new task
            updateSearchCount = new UpdateSearchCount(this);
            updateSearchCount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, numberInPaused);
            // Cleared so the next pause does not send the same number again.
            isSearchCountToBeUpdated.numbertobeupdated = null;
        }
    }

    /**
     * Each stop replaces the runners posted earlier with one self-repeating check: first after
     * 15 s, then every 150 s (2 * 75 * 1000 ms). It goes on when the page resumes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Removes every pending runner, including the loop started in onCreate, so only the new
        // loop stays queued.
        mHandler.removeCallbacksAndMessages(null);
        final Runnable mNotificationRunner = new Runnable() {
            @Override
            public void run() {
                // Goes through getNotifications, which builds the task with the application
                // context instead of this activity.
                getNotifications();
                mHandler.postDelayed(this, 2 * 75 * 1000);
            }
        };
        mHandler.postDelayed(mNotificationRunner, 15 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued check so none runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Valid only once per activity instance, since it reuses the single getJson task.
     */
    public void getAllContactsFromServer() {
        getJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Picks the ten largest search counts by repeated selection. Each round scans for the maximum,
     * appends that entry to the topTen lists and removes it from the input lists, so the caller's
     * lists shrink by ten, or to empty. On ties the earliest index wins, because only a strictly
     * larger count replaces the current one. For example, counts [3, 7, 7, 1] yield 7 (index 1),
     * then 7 (the former index 2), then 3, then 1. With fewer than ten entries the rows left over
     * get empty texts. Counts must parse as int, otherwise valueOf throws.
     */
    private void calculateTopTen(ArrayList<String> searchCounts, ArrayList<String> names, ArrayList<String> numbers) {
        int i = 0;
        while (i < 10) {
            // The input can run out before ten rounds. Each missing row then gets empty strings,
            // so setList always finds ten entries.
            if (searchCounts.isEmpty()) {
                topTenNames.add("");
                topTenNumbers.add("");
                topTenSearchCounts.add("");
                i++;
                continue;
            }
            int largest = 0;
            int whereIsLargest = 0;
            // Runs exactly once, seeding the running maximum with the count at index 0.
            for (int j = 0; j < 1; j++) {
                largest = Integer.valueOf(searchCounts.get(j));
                whereIsLargest = j;
                Log.e("COMPARISON", "largest" + searchCounts.get(j));
            }
            int size = searchCounts.size();
            Log.e("COMPARISON", "SIZE" + size);
            // Only a strictly greater count moves the choice, which keeps the first index among
            // equal counts.
            for (int k = 0; k < size; k++) {
                if (largest < Integer.valueOf(searchCounts.get(k))) {
                    largest = Integer.valueOf(searchCounts.get(k));
                    whereIsLargest = k;
                }
            }
            Log.e("COMPARISON", "NAME : " + names.get(whereIsLargest) + " SC : " + searchCounts.get(whereIsLargest));
            topTenNames.add(names.get(whereIsLargest));
            topTenNumbers.add(numbers.get(whereIsLargest));
            topTenSearchCounts.add(searchCounts.get(whereIsLargest));
            // Removing the same index from all three lists keeps them paired for the next round.
            names.remove(whereIsLargest);
            numbers.remove(whereIsLargest);
            searchCounts.remove(whereIsLargest);
            i++;
        }
        // The topTen lists are only appended to, so setList shows the first ten entries ever
        // ranked. Each activity instance ranks once.
        setList(topTenNames, topTenNumbers);
    }

    /**
     * Fills row k with entry k-1 of both lists. Each list needs at least ten entries, otherwise
     * get throws IndexOutOfBoundsException. Hiding the progress bar comes last, once every row is
     * set.
     */
    public void setList(ArrayList<String> names, ArrayList<String> numbers) {
        nameOne.setText(names.get(0));
        numberOne.setText(numbers.get(0));
        nameTwo.setText(names.get(1));
        numberTwo.setText(numbers.get(1));
        nameThree.setText(names.get(2));
        numberThree.setText(numbers.get(2));
        nameFour.setText(names.get(3));
        numberFour.setText(numbers.get(3));
        nameFive.setText(names.get(4));
        numberFive.setText(numbers.get(4));
        nameSix.setText(names.get(5));
        numberSix.setText(numbers.get(5));
        nameSeven.setText(names.get(6));
        numberSeven.setText(numbers.get(6));
        nameEight.setText(names.get(7));
        numberEight.setText(numbers.get(7));
        nameNine.setText(names.get(8));
        numberNine.setText(numbers.get(8));
        nameTen.setText(names.get(9));
        numberTen.setText(numbers.get(9));
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Started by the onStop loop; the task gets the application context rather than this activity.
     */
    public void getNotifications() {
        new NotificationChecker(getApplication()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts one notification on the myNotifications channel, and only when both strings are
     * non-null. Tapping it opens NotificationsPage, and CLEAR_TOP clears any activities above an
     * existing instance of that page.
     */
    public void showNotifications(String title, String message) {
        if (title != null && message != null) {
            Intent intent = new Intent(TrendingNowPage.this, NotificationsPage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT makes this PendingIntent usable for one launch.
            PendingIntent pendingIntent = PendingIntent.getActivity(TrendingNowPage.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(TrendingNowPage.this, "myNotifications")
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 0, so each new notification replaces the one shown before.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView. Filtering already happened on
        // each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The query is trimmed and lower-cased once here. Names and numbers are lower-cased per
        // comparison, so matching ignores case.
        s = s.toLowerCase().trim();
        ArrayList<String> filteredListNumbers = new ArrayList<>();
        ArrayList<String> filteredListNames = new ArrayList<>();
        // An empty query, including one of only spaces, restores the top-ten panel and hides the
        // result list.
        if (s.isEmpty()) {
            constraintLayout4.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            constraintLayout4.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            // A query counts as numeric if Long.parseLong accepts it, so "98765" and a full
            // phone number such as "9876543210" search numbers. Anything with an inner space is
            // matched against names instead.
            try {
                filteredListNames.clear();
                filteredListNumbers.clear();
                // numeric queries search numbers, anything else searches names
                Long.parseLong(s);
                // Substring match on the number. The name at the same index is added too, so the
                // adapter's two lists stay paired.
                for (int i = 0; i < allNumbers.size(); i++) {
                    if (allNumbers.get(i).toLowerCase().contains(s)) {
                        filteredListNames.add(allNames.get(i));
                        filteredListNumbers.add(allNumbers.get(i));
                    }
                }
                // A new adapter over fresh lists on every keystroke, which replaces the previous
                // results.
                AllNumbersListAdapter adapter = new AllNumbersListAdapter(getApplicationContext(), filteredListNames, filteredListNumbers);
                listView.setAdapter(adapter);
            } catch (NumberFormatException e) {
                filteredListNumbers.clear();
                filteredListNames.clear();
                // Example: query "ra" keeps every contact whose lower-cased name contains "ra",
                // each with the number at the same index.
                for (int j = 0; j < allNames.size(); j++) {
                    if (allNames.get(j).toLowerCase().contains(s)) {
                        filteredListNames.add(allNames.get(j));
                        filteredListNumbers.add(allNumbers.get(j));
                    }
                }
                AllNumbersListAdapter adapter = new AllNumbersListAdapter(getApplicationContext(), filteredListNames, filteredListNumbers);
                listView.setAdapter(adapter);
            }

        }
        // True tells the SearchView the change was handled.
        return true;
    }

    /**
     * Downloads the whole contact list in the background, then parses, caches and ranks it on the
     * UI thread. The builder is filled in doInBackground and read in onPostExecute, and AsyncTask
     * makes the background writes visible there.
     */
    private class GetJson extends AsyncTask<String, String, String> {
        JSONObject jsonObject;
        JSONArray jsonArray;
        Context context;

        /**
         * Index of the next array element to read. It persists as a field, and the instance runs
         * only once.
         */
        int count = 0;
        StringBuilder stringBuilder = new StringBuilder();
        String name, searchCount, number;

        GetJson(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download starts.
            Toast.makeText(context, "Loading....Please Wait!", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // If the download failed, the builder is empty and JSONObject throws; the catch
                // says so and leaves the lists as they were. Entries added before a malformed
                // entry stay added.
                jsonObject = new JSONObject(stringBuilder.toString().trim());
                Log.e("DATA ENTERED ", "GOT JSON OBJ ");
                jsonArray = jsonObject.getJSONArray("server_response");
                Log.e("DATA ENTERED ", " GOT JSON ARAY");
                Log.e("DATA ENTERED ", " " + jsonArray.length());
                // Each element needs the string fields numbers, name and searchCount. getString
                // throws JSONException when one is missing, which ends the loop.
                while (count < jsonArray.length()) {
                    JSONObject entry = jsonArray.getJSONObject(count);
                    number = entry.getString("numbers");
                    name = entry.getString("name");
                    searchCount = entry.getString("searchCount");
                    allNumbers.add(number);
                    allNames.add(name);
                    allSearchCount.add(searchCount);
                    // Each entry goes into the local cache as it is parsed, so the next start
                    // inside the fetch window can skip the download.
                    databaseHelper.addContacts(number, name, searchCount);
                    Log.e("DATA ENTERED ", "DATA ENTERED");
                    count++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "Could not load the numbers...Please try again!", Toast.LENGTH_LONG).show();
            }
            // Runs even after a parse failure, so the ranking covers whatever entries were added.
            // With none, all ten rows come out empty and the progress bar is still hidden.
            tempNames.addAll(allNames);
            tempNumbers.addAll(allNumbers);
            tempSearchCounts.addAll(allSearchCount);
            calculateTopTen(tempSearchCounts, tempNames, tempNumbers);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                // A POST with no body. The whole response is read line by line.
                URL url = new URL("https://backend.example/tbuddy/fetch_contacts_tbuddy.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                InputStream inputStream = httpURLConnection.getInputStream();
                // ISO-8859-1 turns each response byte into one char with the same code.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // readLine strips line ends, so newlines are added back. JSONObject skips them
                    // as whitespace.
                    stringBuilder.append(line).append("\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
            } catch (Exception e) {
                // Any failure is only printed. The builder keeps whatever was read, and
                // onPostExecute still runs.
                e.printStackTrace();
            }
            // Returns null; onPostExecute works from the builder field and ignores its argument.
            return null;
        }
    }

    /**
     * Sends one number to the server and then toasts the reply followed by that number.
     */
    private class UpdateSearchCount extends AsyncTask<String, String, String> {

        Context context;
        String number;
        /**
         * Reply lines are appended with no separator. It stays empty if the request fails before
         * reading.
         */
        String result = "";

        UpdateSearchCount(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            Log.e("SEARC COUNT", "STARTED UPLOADING");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // When the request fails, s is empty and only the number is shown.
            Toast.makeText(getApplicationContext(), s + number, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.e("SEARC COUNT", "STARTED UPLOADING");
            // The number is the only execute argument; strings[0] throws if none was passed.
            number = strings[0];
            try {
                URL url = new URL("https://backend.example/tbuddy/update_sc_tbuddy.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
                // Form-encoded body, for example number=9876543210. URLEncoder escapes characters
                // such as a leading plus sign or spaces.
                String data =
                        URLEncoder.encode("number", "UTF-8") + "=" + URLEncoder.encode(number, "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Reads a stored value from the cache on the UI thread, then in the background fetches every
     * notification, stores each one and may post the newest.
     */
    private class NotificationChecker extends AsyncTask<String, String, String> {
        String notificationsUrl = "https://backend.example/tbuddy/notifications_tbuddy.php";
        StringBuilder stringBuilder = new StringBuilder();
        JSONObject jsonObject;
        JSONArray jsonArray;
        int retrievedMessageCount;
        String id, title, message, flag = "false";
        int count;

        ArrayList<String> allIds = new ArrayList<>();
        ArrayList<String> allTitles = new ArrayList<>();
        ArrayList<String> allMessages = new ArrayList<>();

        /**
         * Stays -1 when the notification cursor has no rows.
         */
        int storedNotificationsCount = -1;

        private Context activityReference;

        NotificationChecker(Context activityReference) {
            this.activityReference = activityReference;
        }

        @Override
        protected void onPreExecute() {
            // Keeps the first column of the last row. This is read on the UI thread before the
            // background work starts.
            Cursor cursor = databaseHelper.getNotificationId();
            if (cursor.moveToFirst()) {
                do {
                    storedNotificationsCount = cursor.getInt(0);
                    Log.e("NOTIFICATION ", "GOT CURSOR");
                } while (cursor.moveToNext());
            }
            cursor.close();

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(notificationsUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                Log.e("NOTIFICATION ", "ESTABLISHED CONNECTION");
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                Log.e("NOTIFICATION ", "GOT OUTPUT STREAM");
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
                // The request body is TYPE=fetchNote.
                String data =
                        URLEncoder.encode("TYPE", "UTF-8") + "=" + URLEncoder.encode("fetchNote",
                                "UTF-8");
                bufferedWriter.write(data);
                Log.e("NOTIFICATION ", "WROTE POST");
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();

                Log.e("NOTIFICATION ", "GOT INPUT STREAM");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                    Log.e("NOTIFICATION ", "GOT STRING BUILDER");

                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

                // The response must be an object holding a server_response array. Anything else
                // throws JSONException, which is caught below, and nothing is shown.
                jsonObject = new JSONObject(stringBuilder.toString().trim());
                jsonArray = jsonObject.getJSONArray("server_response");
                count = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject entry = jsonArray.getJSONObject(i);
                    id = entry.getString("id");
                    title = entry.getString("title");
                    message = entry.getString("message");
                    // Every received entry is written through addNotification, including entries
                    // received on earlier runs. The id must parse as an integer.
                    databaseHelper.addNotification(Integer.parseInt(id), title, message);
                    allIds.add(id);
                    allTitles.add(title);
                    allMessages.add(message);
                    Log.e("NOTIFICATION ", "GOT A NOTE");
                    count++;
                }
                // index of the last received notification
                count--;
                Log.e("NOTIFICATION ", "COUNT " + count);
                Log.e("NOTIFICATION ", "storedNotificationsCount " + storedNotificationsCount);
                // Posts only the newest entry, and only when the stored value differs from its
                // index, in either direction. Example: stored 2 with four entries gives count 3,
                // so entry 3 is shown; stored 3 shows nothing.
                if (storedNotificationsCount < count)
                    showNotifications(allTitles.get(count), allMessages.get(count));
                if (storedNotificationsCount > count)
                    showNotifications(allTitles.get(count), allMessages.get(count));

            } catch (IOException | JSONException e) {
                // Network and parse errors are only printed, and no notification is posted.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after the fetch. Storing and posting have already happened in
            // doInBackground.
            Log.e("NOTIFICATION ", "IN POST EXECUTE");
            if (flag.equals("true")) {
            }
        }
    }

}
