/*
 * Shows a form for a name and a phone number, sends them to a server as a form-encoded POST, and
 * also shows a banner ad and a rewarded video ad behind a donate button. onCreate binds the views,
 * starts both ads and wires the click handlers. The submit handler checks that both fields are
 * non-blank and then runs an AddRequest task off the main thread. That task disables the submit
 * button before it starts, does the network exchange in doInBackground, and in onPostExecute
 * re-enables the button and shows either the server's reply or a failure message. The system back
 * key and the on-screen back arrow both replace this screen with TrendingNowPage.
 */
package com.mivodex.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class AddMyNumberPage extends AppCompatActivity {

    EditText name;
    EditText number;
    ImageView backButton;
    Button submitButton;
    TextView tandc;
    ImageView donateUsButton;
    /**
     * Rewarded ad loaded once in onCreate and shown later by the donate button.
     */
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    public void onBackPressed() {
        // Starts TrendingNowPage explicitly and finishes this activity so it does not stay on the
        // back stack beneath it.
        startActivity(new Intent(AddMyNumberPage.this, TrendingNowPage.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_my_number_page);

        name = findViewById(R.id.addnopg_name);
        number = findViewById(R.id.addnopg_number);
        backButton = findViewById(R.id.addnopg_back_to_home);
        donateUsButton = findViewById(R.id.addonpg_donate_us);
        submitButton = findViewById(R.id.addnopg_submit_button);
        tandc = findViewById(R.id.tandc);

        AdView mAdView = findViewById(R.id.adView_addnopg);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //rewarded ad object
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.loadAd("YOUR_TEST_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
        // Every callback is empty, so ad events such as a reward or a failed load change nothing
        // on this screen.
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


        // Hands the privacy policy address to any app that accepts an ACTION_VIEW intent for it.
        tandc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri u = Uri.parse("https://server.example/tbuddy/privacy_policy.html");
                Intent i = new Intent(Intent.ACTION_VIEW, u);
                startActivity(i);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AddMyNumberPage.this, TrendingNowPage.class));
                finish();
            }
        });

        // Shows the rewarded ad when it has loaded; otherwise it requests another load and calls
        // show() straight away on the same object.
        donateUsButton.setOnClickListener(v -> {

            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
            else {
                mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
                mRewardedVideoAd.show();
            }

        });

        // Both fields are trimmed first, so input made only of spaces counts as empty. The name is
        // checked before the number, so at most one field error appears per tap.
        submitButton.setOnClickListener(view -> {
            String _name = name.getText().toString().trim();
            String _number = number.getText().toString().trim();
            if (!_name.isEmpty()) {
                if (!_number.isEmpty()) {
                    // The task takes the number first and the name second, and doInBackground
                    // reads them as params[0] and params[1] in that order. THREAD_POOL_EXECUTOR
                    // lets the task run alongside other AsyncTasks instead of waiting in the
                    // serial queue.
                    Toast.makeText(getApplicationContext(), "Sending Request...Please wait!", Toast.LENGTH_LONG).show();
                    // an AsyncTask runs only once, so each submit needs its own task
                    new AddRequest(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _number, _name);
                } else {
                    number.setError("Please Enter Your Number");
                }
            } else {
                name.setError("Please Enter Your Name");
            }
        });
    }

    /**
     * One-shot task that sends a single add request. It collects the response body in result, or
     * sets result to null when any step throws.
     */
    private class AddRequest extends AsyncTask<String, Void, String> {
        Context context;
        /**
         * Starts empty so each response line can be appended. An empty reply body leaves it as "",
         * which is not null and so counts as success in onPostExecute.
         */
        String result = "";

        AddRequest(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so further taps on submit do nothing
            // until onPostExecute re-enables the button.
            submitButton.setEnabled(false);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("REQUEST ", "IN POST EXECUTE");
            // The fields are reset to a single space rather than emptied. A failed request (null)
            // keeps them, so the same input can be sent again.
            if (result != null) {
                name.setText(" ");
                number.setText(" ");
            }
            name.clearFocus();
            number.clearFocus();
            submitButton.setEnabled(true);
            // On success the toast shows the raw response text, with all of its lines joined
            // together.
            Toast.makeText(getApplicationContext(), result != null ? result : "Request failed...Please try again!", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("REQUEST ", "IN DO IN BG");
            String addnumber = params[0];
            String addname = params[1];
            try {
                URL url = new URL("https://server.example/tbuddy/requests_tbuddy.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                Log.e("REQUEST ", "GOT URL");
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                Log.e("REQUEST ", "GOT OUTPUT SYREAM");
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
                Log.e("REQUEST ", "Name : " + addname);
                Log.e("REQUEST ", "Number : " + addnumber);
                // Builds the body TYPE=addreq&number=...&name=..., with every key and value
                // URL-encoded as UTF-8. For example, the name "A B" is sent as A+B and the number
                // "+91" as %2B91.
                String post_data = URLEncoder.encode("TYPE", "UTF-8") + "=" + URLEncoder.encode("addreq", "UTF-8") + "&"
                        + URLEncoder.encode("number", "UTF-8") + "=" + URLEncoder.encode(addnumber, "UTF-8") + "&"
                        + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(addname, "UTF-8");
                bufferedWriter.write(post_data);
                Log.e("REQUEST ", "DATA POST");
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                Log.e("REQUEST ", "GOT INPUT STREAM");
                // Decodes the reply as ISO-8859-1, one char per byte. readLine drops the line
                // breaks, so "OK\nDone" becomes "OKDone" in result.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                    Log.e("REQUEST ", "GOT RESULT");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }
    }

}
