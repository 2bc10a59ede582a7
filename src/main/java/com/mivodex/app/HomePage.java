/*
 * Splash screen that shows a promotional image for five seconds and then opens TrendingNowPage. It
 * reads the image blob saved by DatabaseHelper.addImage and, if one exists, decodes it into the
 * ImageView. If no blob is stored, it shows a toast and fetches the image from the server with
 * Glide. Both branches start the same five-second timer, which opens TrendingNowPage when it
 * finishes and closes this screen; onDestroy cancels the timer.
 */
package com.mivodex.app;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomePage extends AppCompatActivity {

    ImageView imageView;

    Cursor imageCursor;
    Cursor dateCursor;

    DatabaseHelper databaseHelper;

    int currentTime;
    String date;
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_page);

        imageView = findViewById(R.id.ad);
        currentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        databaseHelper = new DatabaseHelper(this);
        imageCursor = databaseHelper.getImage();
        dateCursor = databaseHelper.getDate();

        // moveToFirst returns false when the AddImage table is empty; otherwise only the first
        // row's blob is used.
        if (imageCursor.moveToFirst()) {
            byte[] imageByte = imageCursor.getBlob(0);
            // decodeByteArray returns null for bytes it cannot decode, and setImageBitmap(null)
            // leaves the view blank.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
            imageView.setImageBitmap(bitmap);

            // Runs for 5000 ms with 250 ms ticks that do nothing; only onFinish has an effect.
            countDownTimer = new CountDownTimer(5000, 250) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(HomePage.this, TrendingNowPage.class);
                    startActivity(intent);
                    finish();
                }
            }.start();

        } else {
            Toast.makeText(getApplicationContext(), "Failuer", Toast.LENGTH_LONG).show();
            // Glide ties this load to the activity's lifecycle, so the load stops if the activity
            // is destroyed first.
            Glide.with(HomePage.this).asBitmap()
                    .load("https://server.example/tbuddy/ads_image.jpg").into(imageView);

            countDownTimer = new CountDownTimer(5000, 250) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(HomePage.this, TrendingNowPage.class);
                    startActivity(intent);
                    finish();
                }
            }.start();
        }
        // Closing the cursors does not affect the image already decoded or the timer, which keeps
        // running until it finishes or is cancelled.
        imageCursor.close();
        dateCursor.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the five seconds pass opens nothing.
        countDownTimer.cancel();
    }

    public void startCountDown() {

    }
}
