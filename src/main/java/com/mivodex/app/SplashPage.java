/*
 * A splash screen that checks for a network connection and then decides whether to download a
 * promotional image, based on the date and image stored through DatabaseHelper. The onCreate
 * method reads today's date and opens both cursors. Then onResume either asks the user to turn on
 * data or runs theMainMethod. Every path that reaches a download or a cached image starts a
 * five-second countdown that opens HomePage and closes this screen.
 */
package com.mivodex.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SplashPage extends AppCompatActivity {
    int currentTime;
    /**
     * Text in year-month-day form, compared as a string with the stored date, so any change of
     * calendar day counts as a new day.
     */
    String date;
    DatabaseHelper databaseHelper;
    /**
     * Both cursors are queried once in onCreate, read only at their first row, and closed in
     * onDestroy.
     */
    Cursor imageCursor;
    Cursor dateCursor;
    String savedDate;
    ConnectionDetector connectionDetector;
    /**
     * Stays null until startCountDown runs, which onDestroy relies on.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_page);

        currentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        databaseHelper = new DatabaseHelper(SplashPage.this);

        imageCursor = databaseHelper.getImage();
        dateCursor = databaseHelper.getDate();

        connectionDetector = new ConnectionDetector(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs right after onCreate and again on every return to this screen, so the connection
        // is checked once per launch and again on coming back from the settings.
        if (connectionDetector.isConnected()) {
            theMainMethod();
        } else {
            AlertDialog.Builder networkDialog = new AlertDialog.Builder(this);
            // The dialog cannot be dismissed with back or an outside tap, so the user must choose
            // Check Network or Exit.
            networkDialog.setCancelable(false);
            networkDialog.setTitle("No Network!");
            networkDialog.setMessage("Please turn on you data and come back again.");
            networkDialog.setPositiveButton("Check Network", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            });
            networkDialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    SplashPage.this.finish();
                }
            });
            networkDialog.show();
        }
    }

    /**
     * Stored date differs: the date and image are replaced and the image is fetched. Same date
     * with a cached image: only the countdown runs. Same date with no image, or no stored date:
     * the image is fetched.
     */
    public void theMainMethod() {

        if (dateCursor.moveToFirst()) {
            savedDate = dateCursor.getString(0);
            // The string date is never null here, so a null stored value compares unequal and
            // leads to a refetch.
            if (!date.equals(savedDate)) {
                databaseHelper.deleteDate();
                databaseHelper.addDate(date);
                // The old image is removed before fetching, so a failed load leaves no stale image
                // for HomePage.
                databaseHelper.deleteImage();
                getImageFromFirebase();
            } else {
                if (imageCursor.moveToFirst()) {
                    startCountDown();
                } else {
                    getImageFromFirebase();
                }
            }
        } else {
            getImageFromFirebase();
        }
    }

    public void getImageFromFirebase() {
        Toast.makeText(getApplicationContext(), "Loading...Please Wait!", Toast.LENGTH_LONG).show();

        // Today's date is stored before the load result is known. After a failed load, a relaunch
        // the same day finds the date but no image at the cursor check and fetches again.
        databaseHelper.addDate(date);
        Glide.with(this)
                .asBitmap()
                .load("https://media-host.example/tbuddy/ads_image.jpg")
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Nothing is stored, so HomePage shows its failure toast and the
                        // server's image.
                        startCountDown();
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Convert the bitmap to a byte array
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Quality 70 of 100 gives a smaller, lossy JPEG blob in the database.
                        resource.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                        byte[] imageBytes = byteArrayOutputStream.toByteArray();

                        // Cache the image, which HomePage shows
                        databaseHelper.addImage(imageBytes);

                        // Open HomePage once the countdown ends
                        startCountDown();
                    }
                });
    }

    private void startCountDown() {
        // The timer runs 5000 ms, and its 2500 ms ticks do nothing. HomePage therefore opens five
        // seconds after the image is cached, fails to load, or is found already stored.
        countDownTimer = new CountDownTimer(5000, 2500) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
                Intent intent = new Intent(SplashPage.this, HomePage.class);
                startActivity(intent);
                SplashPage.this.finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both cursors are always created in onCreate, so they are non-null here.
        imageCursor.close();
        dateCursor.close();
        // Leaving before the countdown ends opens nothing; without a connection none started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
