/*
 * Shows a Twitter account's timeline in a scrolling list and loads older tweets as the user nears
 * the end. onCreate picks the account name from the shared config or a fallback and the API base
 * from a preference. When online, getCredentials exchanges the app's key and secret for a bearer
 * token and then calls load. load fetches twenty tweets per page, using the last listed tweet's id
 * to page backwards, and appends them to the adapter. The adapter's getView calls load again near
 * the bottom. While open, the screen disables the main activity's ad view and enables it again in
 * onDestroy.
 */
package ralsalin.generico.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.model.ConfigDto;
import ralsalin.generico.util.Arquivo;
import ralsalin.generico.util.Rotinas;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TwitterGson extends ActionBarActivity {

    private ArrayAdapter<Tweet> tweetAdapter;
    private ListView listView;

    private LinearLayout layProgress;

    /**
     * Bearer token set by getCredentials; every timeline request in load sends it.
     */
    String accessToken;
    /**
     * Future for the request in flight, checked by load so that only one timeline request runs at
     * a time.
     */
    Future<List<Tweet>> loading;
    private final String TAG = "twitter";

    private AdView adView;

    private String nomeTwitter;

    // The API's address: the saved url_twitter preference, as url_base is read.
    private String urlTwitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter);
        this.setTitle(getString(R.string.noticias));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // Turns off the main activity's ad view while this screen is open; onDestroy turns it back
        // on.
        adView = null;
        if (MainDrawerActivity.mMainDrawerActivity!=null)
            adView = (AdView) MainDrawerActivity.mMainDrawerActivity.findViewById(R.id.adView);
        if (adView!=null)
            adView.setEnabled(false);



        // Uses the account name from the shared config when it is present and non-empty, otherwise
        // the fixed fallback account.
        ConfigDto config = TabelaPageFragment.configApp;
        if (config!=null && config.NomeTwitter!=null && !config.NomeTwitter.isEmpty()){
            nomeTwitter = config.NomeTwitter;
        }else{
            nomeTwitter = "FutebolTerra";
        }

        urlTwitter = (String) Arquivo.obterPreference(getApplicationContext(), "url_twitter", "https://api.twitter.com");

        layProgress = (LinearLayout)findViewById(R.id.layProgress);
        // Shows the progress overlay and raises it above the list until esconderProgress hides it.
        runOnUiThread(new Runnable() {
            public void run() {
                layProgress.setVisibility(View.VISIBLE);
                layProgress.bringToFront(); //Traz o layout para frente
            }
        });

        // The adapter must exist before it is set on the list and before load reads its count.
        createAdapter();
        listView = (ListView)findViewById(R.id.list);
        listView.setAdapter(tweetAdapter);
        // Once we have an adapter, let's get some tweets.
        // * Vou pegar um token.
        if (!Rotinas.isOnline(this)) {
            Toast.makeText(this, R.string.conexao_nao_disponivel, Toast.LENGTH_LONG).show();
            this.esconderProgress();
        }
        else
            getCredentials();

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.MY_DEVICE))
                .build();
        adView.loadAd(adRequest);

    }

    public void createAdapter() {
        // Passes resource 0 because getView inflates its own row layout instead of relying on
        // ArrayAdapter's default view.
        tweetAdapter = new ArrayAdapter<Tweet>(this, 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled view that is an AdView does not have the tweet row's children, so a
                // fresh row is inflated.
                if (convertView == null || convertView instanceof AdView) {
                    convertView = getLayoutInflater().inflate(R.layout.tweet, null);
                }
                // Fetches the next page when a row in the last three is drawn. With 20 tweets,
                // rows 17 to 19 trigger it. load ignores the call while a request is still
                // running.
                if (position >= getCount() - 3)
                    load();

                Tweet tweet = getItem(position);

                // If this tweet is a retweet, the info should
                // be referenced to the retweeted object
                final Tweet retweet = tweet.retweetedStatus;
                if (retweet != null)
                    tweet = retweet;

                // Multimedia - using the excelent Ion's library
                ImageView image = (ImageView)convertView.findViewById(R.id.image);
                String mediaURL = "";
                // Uses the first attached media item's URL, or an empty string when there is none;
                // the launcher icon is the placeholder.
                if (tweet.entities.media != null && tweet.entities.media.size() > 0)
                    mediaURL = tweet.entities.media.get(0).media_url;

                Ion.with(image)
                        .placeholder(R.mipmap.ic_launcher)
                        .load(mediaURL);

                TextView handle = (TextView)convertView.findViewById(R.id.handle);
                handle.setText(tweet.user.name);

                TextView tvSeguindo = (TextView)convertView.findViewById(R.id.seguindo);
                tvSeguindo.setText("@" + tweet.user.screenName);

                TextView text = (TextView)convertView.findViewById(R.id.tweet);
                // setTags makes every link in the text clickable and returns the first one. That
                // link is also what a tap on the image opens.
                String urlLink = setTags(text, tweet.text);

                if (urlLink == null || urlLink.isEmpty()) {
                    image.setTag(null);
                }else {
                    image.setTag(urlLink);
                }

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An image with no stored link ignores taps.
                        if (v.getTag() != null) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            Uri data = Uri.parse((String) v.getTag());
                            i.setData(data);
                            startActivity(i);
                        }
                    }
                });


                return convertView;
            }
        };

    }

    private void getCredentials() {

        // Requests an app-only OAuth2 token. The key and secret go as HTTP Basic credentials, with
        // grant_type=client_credentials as a form body.
        Ion.with(this)
                .load(urlTwitter + "/oauth2/token")
                .basicAuthentication(this.getString(R.string.twitter_api_key), this.getString(R.string.twitter_secret_key))
                .setBodyParameter("grant_type", "client_credentials")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On failure, or an error body without a token, the progress view is
                        // hidden and nothing is retried.
                        if (e != null || !result.has("access_token")) {
                            TwitterGson.this.esconderProgress();
                            Log.e(TAG, "getCredentials: " + (e != null ? e.getMessage() : result));
                        }else {
                            // With the token in hand, the first page is fetched right away.
                            accessToken = result.get("access_token").getAsString();
                            load();
                        }
                    }
                });
    }

    private void load() {
        // Returns when a previous request is neither done nor cancelled, so scrolling cannot start
        // overlapping fetches.
        if (loading != null && !(loading.isDone() || loading.isCancelled()))
            return;

        String url = urlTwitter + "/1.1/statuses/user_timeline.json?screen_name="+nomeTwitter+"&count=20";

        // The first request has no max_id; the next ones
        // ask for the Tweets older than the last Tweet in the list
        if (tweetAdapter.getCount() > 0) {
            Tweet last = tweetAdapter.getItem(tweetAdapter.getCount() - 1);
            // Asks only for older tweets. If the last listed id is 1000, max_id is 999, so that
            // tweet is not fetched twice.
            url += "&max_id=" + (Long.parseLong(last.id) - 1);
        }

        loading = Ion.with(this)
                .load(url)
                .setHeader("Authorization", "Bearer " + accessToken)
                .as(new TypeToken<List<Tweet>>(){})
                .setCallback(new FutureCallback<List<Tweet>>() {
                    @Override
                    public void onCompleted(Exception e, List<Tweet> result) {
                        // Errors are only logged. Any non-null result is still appended, and the
                        // progress view is hidden either way.
                        if (e != null)
                            Log.e(TAG, "Load error: " + e.getMessage());
                        if (result != null) {
                            for (int i = 0; i < result.size(); i++)
                                tweetAdapter.add(result.get(i));
                        }
                        TwitterGson.this.esconderProgress();
                    }
                });
    }


    private String setTags(TextView pTextView, String pTagString) {
        SpannableString string = new SpannableString(pTagString);
        String finalTag = "";

        int start = -1;
        for (int i = 0; i < pTagString.length(); ++i) {

            if (pTagString.substring(i).startsWith("http://") || pTagString.substring(i).startsWith("https://")) {
                start = i;
            }

            if ((pTagString.charAt(i) == ' ' || i==pTagString.length()-1 && start!=-1) && start!=-1) {
                // At the last character, the end index is moved one past it so substring and
                // setSpan include that character.
                if (i==pTagString.length()-1) ++i;
                if (finalTag.equals(""))
                    finalTag = pTagString.substring(start, i);

                final String finalTag1 = pTagString.substring(start, i);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse(finalTag1);
                        i.setData(data);
                        TwitterGson.this.startActivity(i);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Link color comes from the link_twitter resource, and the underline is
                        // turned off.
                        ds.setColor(getResources().getColor(R.color.link_twitter));
                        ds.setUnderlineText(false);
                    }
                };
                string.setSpan(clickableSpan, start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = -1;
            }
        }
        // Without LinkMovementMethod, taps on the ClickableSpans would not be delivered.
        pTextView.setMovementMethod(LinkMovementMethod.getInstance());
        pTextView.setText(string);
        return finalTag;
    }


    /**
     * Posts to the UI thread so it can be called from network callbacks as well as from onCreate.
     */
    private void esconderProgress()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                layProgress.setVisibility(View.GONE);
            }
        });
    }


    // Date processing part
    public static Date getTwitterDate(String date) throws ParseException {
        // Twitter's created_at layout. The English locale is needed so day and month names parse
        // on devices in other languages.
        final String twitter = "EEE MMM dd HH:mm:ss ZZZZZ yyyy";
        SimpleDateFormat sf = new SimpleDateFormat(twitter, Locale.ENGLISH);
        sf.setLenient(true);
        return sf.parse(date);
    }

    // Model part
    static class Tweet {
        User user;
        String text;

        @SerializedName("retweeted_status")
        Tweet retweetedStatus;

        /**
         * The string id, less one, is what load() sends as max_id.
         */
        @SerializedName("id_str")
        String id;

        @SerializedName("entities")
        Entities entities;
    }


    /**
     * The media list starts empty, so a tweet whose JSON has no media key still gives a non-null
     * list.
     */
    static class Entities {
        @SerializedName("media")
        private List<TwitterMedia> media = new ArrayList<TwitterMedia>();

    }
    /**
     * Maps a media item's JSON fields; the adapter reads only media_url.
     */
    static class TwitterMedia {
        private String type;
        public String media_url_https;
        private String media_url;
        private Long id;

        @SerializedName("id_str")
        private String idStr;

        private String url;

        @SerializedName("expanded_url")
        private String expandedUrl;

        @SerializedName("display_url")
        private String displayUrl;

    }

    /**
     * screen_name is shown after an "@"; name is shown as the row heading.
     */
    static class User {
        @SerializedName("screen_name")
        String screenName;


        String name;

    }

    /**
     * Clears any menu items, then hands the emptied menu to the activity's own menu creation.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        super.onCreateOptionsMenu(menu);
    }

    /**
     * Turns the main activity's ad view back on, if one was found in onCreate.
     */
    @Override
    public void onDestroy() {
        if (adView!=null)
            adView.setEnabled(true);
        super.onDestroy();
    }
}
