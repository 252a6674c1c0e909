/*
 * Searches a public recall web service and passes the matches to a results screen, with ad, rating
 * and sharing features around the search. onCreate wires the date pickers, the clear buttons and
 * the search button. The search button builds a query URL from the two date labels and the two
 * text fields, then runs JsonTask. JsonTask downloads the response off the UI thread, parses its
 * JSON array into data_output objects in the static Data_Results list, and starts Results when
 * that list is not empty. Back presses go through a rating prompt whose counter, first-use time
 * and opt-out flag are kept in the default SharedPreferences.
 */
package com.syvemex.urecall;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used for Toasts inside listeners and JsonTask callbacks, where plain
     * this would refer to the anonymous object.
     */
    private Context mContext;
    /**
     * Shared by the start and end pickers; each click replaces it with a new dialog, so it only
     * ever refers to the most recently opened picker.
     */
    DatePickerDialog datePickerDialog;
    /**
     * The date buttons use their own label as state: the text is either a picked date or the
     * placeholder "Select Date...", which the search handler checks for.
     */
    Button datestart,dateend,clearstartdate,clearenddate;
    Button cleartitle,cleardesc;



    /**
     * Static, so the parsed results outlive this activity instance and other classes can read them
     * without anything being put in the Intent; JsonTask clears it before each parse.
     */
    public static ArrayList<data_output> Data_Results=new ArrayList<data_output>();

    /**
     * Created in JsonTask.onPreExecute and dismissed in onPostExecute on every path, including a
     * failed download and a JSON error.
     */
    ProgressDialog pd;
    /**
     * Converted to milliseconds in onBackPressed: 3 * 24 * 60 * 60 * 1000 = 259,200,000, which
     * still fits in an int.
     */
    private final static int DAYS_UNTIL_PROMPT = 3;
    /**
     * Compared with the counter that onBackPressed increments, so the prompt can appear on the
     * third counted back press at the earliest.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 3;


    /**
     * Decides whether leaving the app shows the rating prompt; every path either finishes the
     * activity or shows a dialog whose two buttons finish it.
     */
    @Override
    public void onBackPressed() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Declared final so the anonymous button listeners below can reuse the same editor to
        // write the opt-out flag and reset the counter.
        final SharedPreferences.Editor editor = prefs.edit();

        // Once the user has chosen Rate Now, the flag is true and back always finishes
        // immediately, without counting.
        if (prefs.getBoolean("dontshowagain", false)) {
            Log.d("LOGGER","dontshowagain=true   - finish");
            finish();
            return;
        }else{
            Log.d("LOGGER","dontshowagain=false");
        }

        // Counts back presses, not activity starts; commit writes it synchronously so the new
        // value is stored before any dialog appears.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        editor.commit();

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero is the default for a missing key, so the first counted back press records the
        // current time once and never changes it afterwards.
        if (date_firstLaunch == 0) {
            Log.d("LOGGER","datefirstlaunch true setting todays date");
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
            editor.commit();
        }

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            Log.d("LOGGER","launch_count >= 3");
            // Both conditions must hold. For example, with the first press stored 2 days ago and
            // the counter at 5, the time check fails and the activity just finishes; once
            // 259,200,000 ms have passed, the next press shows the dialog.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                Log.d("LOGGER","date >= firstlanchdate * days to next prompt (3)");
                // The prompt is built entirely in code rather than from a layout resource: a
                // vertical LinearLayout holding the message and two buttons.
                final Dialog dialog = new Dialog(this);
                dialog.setTitle("Product Recall");
                Log.d("LOGGER","in create rate dialog");
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView tv = new TextView(this);
                tv.setText("Liking our App? Before you go would you mind giving us a review?");
                tv.setTextColor(Color.parseColor("#000000"));
                // setWidth takes pixels, so the visible width of the text depends on screen
                // density.
                tv.setWidth(260);
                tv.setPadding(6, 0, 6, 10);
                ll.addView(tv);
                Button b1 = new Button(this);
                b1.setText("Rate Now");
                b1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Log.d("LOGGER", "Showing rate intent");
                        // The market scheme opens the store app directly; if no app handles it,
                        // startActivity throws ActivityNotFoundException and the web URL is tried
                        // instead.
                        intent.setData(Uri.parse("market://details?id=" + "com.syvemex.urecall"));


                        try {

                            MainActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {


                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.syvemex.urecall"));
                            // Its boolean result is ignored here; if the web URL cannot be opened
                            // either, the exception is caught inside that method, so the code
                            // below still runs.
                            WillActivityStart(intent);

                        }

                        Log.d("LOGGER", "Rate intent shown - setting downshowagain to true");
                        // Set even when no store or browser could be opened, so after Rate Now the
                        // prompt never appears again.
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                        dialog.dismiss();
                        MainActivity.this.finish();
                    }
                });
                ll.addView(b1);

                Button b2 = new Button(this);
                b2.setText("Remind Me Later");
                b2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        Log.d("LOGGER", "in Remind Later setting launch_count back to 0");
                        // Only the counter is reset; the first-use time stays. The delay has
                        // already passed, so the prompt returns on the third counted back press
                        // after this.
                        editor.putLong("launch_count", 0);
                        editor.commit();
                        MainActivity.this.finish();
                    }

                });

                ll.addView(b2);

                dialog.setContentView(ll);
                dialog.show();
            }else{
                Log.d("LOGGER","date NOT >= firstlanchdate * days to next prompt (3) - finish");
                finish();
            }
        }else{
            Log.d("LOGGER","launch_count NOT >= 3 - finish");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is assigned in onCreate from the layout; the null check covers destruction before
        // that assignment happened.
        if (adView != null) {
            adView.destroy();
        }
    }
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext=this;

        getSupportActionBar().setTitle("Product Recall");



        // Loads a banner ad with a default request as soon as the screen is created.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        //Date  button
        datestart = findViewById(R.id.start_date);

        datestart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Start picker opens on a fixed default date, 15 November 2000
                int mYear = 2000;
                int mMonth = Calendar.NOVEMBER;
                int mDay = 15;

                // The listener fires only when the user confirms a date; cancelling leaves the
                // button label unchanged.
                datePickerDialog = new DatePickerDialog(MainActivity.this,


                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // Month is zero-based, so it is shifted by one, and no digits are
                                // zero-padded: confirming the default date gives "2000-11-15",
                                // while 5 March 2001 gives "2001-3-5".
                                datestart.setText(year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();


            }
        });

        dateend = findViewById(R.id.end_date);

        dateend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(MainActivity.this,

                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                dateend.setText(year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth);


                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();


            }
        });

        // Builds the query from the current widget state on each click; nothing from earlier
        // searches is reused.
        Button find = findViewById(R.id.find_button);
        find.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                // Dates are sent only as a pair: if either label still holds the placeholder,
                // neither date goes into the query.
                boolean usedates=true;
                String startDate="";
                // The comparison must match the placeholder text exactly; the clear-date buttons
                // below reset the labels to this same string.
                if(datestart.getText().toString().equals("Select Date...")){
                    usedates=false;
                }else{
                    startDate=datestart.getText().toString();
                }
                String endDate="";
                // The end date is read only when a start date was picked; a lone end date is
                // ignored.
                if(usedates){
                    if(dateend.getText().toString().equals("Select Date...")){
                        usedates=false;
                    }else{
                        endDate=dateend.getText().toString();
                    }
                }


                EditText desc=findViewById(R.id.textsearch_desc);
                // Lowercased text is URL encoded when it is appended to the query.
                String descsearchtext=desc.getText().toString().toLowerCase();

                EditText title=findViewById(R.id.textsearch_title);
                String titlesearchtext=title.getText().toString().toLowerCase();


                String Aurl="https://www.saferproducts.gov/RestWebServices/Recall?format=json";
                // Date labels are appended without encoding, in the picker's unpadded form, e.g.
                // "&RecallDateStart=2000-11-15&RecallDateEnd=2001-3-5".
                if(usedates){Aurl=Aurl+"&RecallDateStart="+startDate+"&RecallDateEnd="+endDate;}
                if(titlesearchtext.length()>0){
                    Aurl=Aurl+"&RecallTitle="+Uri.encode(titlesearchtext);
                }
                if(descsearchtext.length()>0){
                    Aurl=Aurl+"&RecallDescription="+Uri.encode(descsearchtext);
                }


                // When nothing was appended, Aurl still refers to the same interned string
                // literal, so this reference comparison is true exactly when the query has no
                // dates, title or description.
                if(Aurl=="https://www.saferproducts.gov/RestWebServices/Recall?format=json"){
                    Toast.makeText(mContext, "Input some search text or dates!", Toast.LENGTH_LONG).show();
                }else {
                    // A new task is created on each click, because an AsyncTask instance can run
                    // only once.
                    new JsonTask().execute(Aurl);
                }

            }
        });

        cleartitle=findViewById(R.id.clear_button_title);
        cleartitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the field again on each click rather than keeping a reference; clearing
                // only empties it, and the next search then leaves that parameter out.
                EditText title = findViewById(R.id.textsearch_title);
                title.setText("");

            }
        });

        cleardesc=findViewById(R.id.clear_button_desc);
        cleardesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText desc = findViewById(R.id.textsearch_desc);
                desc.setText("");

            }
        });

        clearstartdate=findViewById(R.id.clear_button_startdate);
        clearstartdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the label to the placeholder is what makes the search handler drop
                // both dates.
                Button startdate = findViewById(R.id.start_date);
                startdate.setText("Select Date...");

            }
        });
        clearenddate=findViewById(R.id.clear_button_enddate);
        clearenddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button enddate = findViewById(R.id.end_date);
                enddate.setText("Select Date...");

            }
        });

    }
    /*
    Converts a date string from one format to another; returns an empty string if it can't be parsed
    */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){



        // Holds the result; it stays empty when parsing fails, so callers get "" instead of an
        // exception for an unparseable date.
        String outputDate = "";
        // Both formats use the device locale, so month abbreviations in the output follow the
        // device language.
        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());



            Date date = null;
            try {
                // parse reads from the start of the string and ignores trailing text; for example,
                // "2019-03-07T00:00:00" read with "yyyy-MM-dd" and written with "dd, MMM yyyy"
                // gives "07, Mar 2019" in an English locale.
                date = df_input.parse(inputDate);


                outputDate = df_output.format(date);


            } catch (ParseException e) {
            }
            return outputDate;
    }







    @Override
    public boolean onCreateOptionsMenu(Menu menu) {



        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Returns true for the three menu items handled here and leaves any other item to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.info_menu :
                // Offers to open the data source's page in a browser; "View" closes the dialog
                // before starting the browser intent.
                AlertDialog.Builder alert_dialog = new AlertDialog.Builder(this);

                alert_dialog.setTitle("Recall Information");
                alert_dialog.setMessage("Contains Data provided by the Consumer Product Safety Commission (CPSC. More information at https://www.cpsc.gov/About-CPSC)" );
                alert_dialog.setPositiveButton("View", new DialogInterface.OnClickListener() {//SET POSITIVE BUTTON
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.cancel();

                        String url = "https://www.cpsc.gov/About-CPSC";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        // Called directly, unlike the rate path, so it is not wrapped in the catch
                        // used by WillActivityStart.
                        startActivity(i);

                    }
                });
                alert_dialog.setNegativeButton("No",new DialogInterface.OnClickListener() {	//SET NEGATIVE BUTTON
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.cancel();								//DIALOG WILL CLOSE ON CLICK EVENT
                    }
                });

                AlertDialog AD = alert_dialog.create();		//CREATE ALERT BOX
                AD.show();									//SHOW ALERT DIALOG
                break;
            // Tries the store app first, then the web listing; a Toast appears only if neither can
            // be opened.
            case R.id.rate_menu:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + "com.syvemex.urecall"));

                // The branch is empty because WillActivityStart has already started the activity
                // when it returns true.
                if (WillActivityStart(intent)) {



                } else {

                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.syvemex.urecall"));

                    if(WillActivityStart(intent)){



                    }else{
                        Toast.makeText(this, "Install Google Play App", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            // Sends the store link as plain text through a chooser, so the user picks the
            // receiving app.
            case R.id.share_menu:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Take a look at this Android App");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.syvemex.urecall");
                startActivity(Intent.createChooser(shareIntent, "Product Recalls"));

                break;

            default:handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;

    }

    /**
     * Does not just check; it actually starts the activity, returning true on success and false
     * when no activity handles the intent.
     */
    private boolean WillActivityStart(Intent aIntent)
    {
        boolean okToStart = false;

        try
        {
            startActivity(aIntent);
            okToStart = true;
        }
        catch(ActivityNotFoundException anf)
        {
            okToStart = false;
        }

        return okToStart;
    }





    // ------------- asyn list fetch ------------

    private class JsonTask extends AsyncTask<String, String, String> {

        /**
         * Runs on the UI thread before the download; the non-cancelable dialog blocks input until
         * onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage("Please wait");
            pd.setCancelable(false);
            pd.show();
        }

        /**
         * Runs on a worker thread; params[0] is the query URL built by the search button. Returns
         * the whole response body, or null on any I/O failure.
         */
        protected String doInBackground(String... params) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // A default HttpURLConnection sends a GET request.
                connection.connect();


                // For an HTTP error status, getInputStream throws an IOException, which ends up in
                // the null return below.
                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                // readLine strips line breaks, so each line gets one "\n" back; the JSON parser
                // ignores this whitespace.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                // The finally block still runs after this return, closing the reader and
                // disconnecting.
                return buffer.toString();


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after a caught exception; onPostExecute treats null as a failed
            // download.
            return null;
        }

        /**
         * Runs on the UI thread with doInBackground's result, and updates the shared list and UI
         * only here.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Cleared before any check, so a failed or empty search never leaves results from an
            // earlier search in the list.
            Data_Results.clear();
            // A failed download leaves nothing to parse
            if (result == null) {
                if(pd.isShowing()){
                    pd.dismiss();
                }
                return;
            }
            try {
                // The service is expected to return a top-level JSON array; an object or any other
                // text throws JSONException and goes to the catch below.
                JSONArray jArray = new JSONArray(result);

                // Extract data from json and store into ArrayList as class objects
                for (Integer i=0; i < jArray.length(); i++) {

                    JSONObject jObject = jArray.getJSONObject(i);
                    // getString throws JSONException when a key is missing, which stops the loop.
                    // Records already added stay in the list, but Results is not started.
                    String bRecallNumber = jObject.getString("RecallNumber");
                    String bRecallDate = jObject.getString("RecallDate");
                    // Turns "yyyy-MM-dd" into the display form, or into "" when the value does not
                    // parse.
                    bRecallDate=formateDateFromstring("yyyy-MM-dd","dd, MMM yyyy",bRecallDate);
                    String bDescription = jObject.getString("Description");
                    String bTitle = jObject.getString("Title");

                   String bConsumerContact = jObject.getString("ConsumerContact");
                    String bLastPublishDate = jObject.getString("LastPublishDate");
                    bLastPublishDate=formateDateFromstring("yyyy-MM-dd","dd, MMM yyyy",bLastPublishDate);

                    //Products
                    String bProducts_Name="";
                    String bProducts_NumberOfUnits="";
                    // Each nested section takes only its first element, and only the fields that
                    // element has; missing fields stay "". getJSONArray still throws if the array
                    // key itself is absent.
                    if(jObject.getJSONArray("Products").length()>0){
                        if(jObject.getJSONArray("Products").getJSONObject(0).has("Name")){
                            bProducts_Name=jObject.getJSONArray("Products").getJSONObject(0).getString("Name");
                        }
                        if(jObject.getJSONArray("Products").getJSONObject(0).has("NumberOfUnits")){
                            bProducts_NumberOfUnits=jObject.getJSONArray("Products").getJSONObject(0).getString("NumberOfUnits");
                        }
                    }

                    //Inconjunctions
                    String bInconjunctions_Country="";
                    String bInconjunctions_URL="";
                    if(jObject.getJSONArray("Inconjunctions").length()>0){
                        if(jObject.getJSONArray("Inconjunctions").getJSONObject(0).has("Country")){
                            bInconjunctions_Country=jObject.getJSONArray("Inconjunctions").getJSONObject(0).getString("Country");
                        }
                        if(jObject.getJSONArray("Inconjunctions").getJSONObject(0).has("URL")){
                            bInconjunctions_URL=jObject.getJSONArray("Inconjunctions").getJSONObject(0).getString("URL");
                            // Spaces become %20 so the stored link can be parsed as a URL; no
                            // other characters are escaped.
                            bInconjunctions_URL=bInconjunctions_URL.replace(" ","%20");
                        }
                    }

                    //Images

                    String bImage_URL="";
                    if(jObject.getJSONArray("Images").length()>0){

                        if(jObject.getJSONArray("Images").getJSONObject(0).has("URL")){
                            bImage_URL=jObject.getJSONArray("Images").getJSONObject(0).getString("URL");
                            bImage_URL=bImage_URL.replace(" ","%20");
                        }

                    }

                    //Injuries

                    String bInjury_Name="";
                    if(jObject.getJSONArray("Injuries").length()>0){

                        if(jObject.getJSONArray("Injuries").getJSONObject(0).has("Name")){
                            bInjury_Name=jObject.getJSONArray("Injuries").getJSONObject(0).getString("Name");
                        }

                    }

                    //Manufacturers

                    String bManufacturers_Name="";
                    if(jObject.getJSONArray("Manufacturers").length()>0){

                        if(jObject.getJSONArray("Manufacturers").getJSONObject(0).has("Name")){
                            bManufacturers_Name=jObject.getJSONArray("Manufacturers").getJSONObject(0).getString("Name");
                        }

                    }

                    //Retailers

                    String bRetailers_Name="";
                    if(jObject.getJSONArray("Retailers").length()>0){

                        if(jObject.getJSONArray("Retailers").getJSONObject(0).has("Name")){
                            bRetailers_Name=jObject.getJSONArray("Retailers").getJSONObject(0).getString("Name");
                        }

                    }

                    //Importers

                    String bImporters_Name="";
                    if(jObject.getJSONArray("Importers").length()>0){

                        if(jObject.getJSONArray("Importers").getJSONObject(0).has("Name")){
                            bImporters_Name=jObject.getJSONArray("Importers").getJSONObject(0).getString("Name");
                        }

                    }

                    //Distributors

                    String bDistributors_Name="";
                    if(jObject.getJSONArray("Distributors").length()>0){

                        if(jObject.getJSONArray("Distributors").getJSONObject(0).has("Name")){
                            bDistributors_Name=jObject.getJSONArray("Distributors").getJSONObject(0).getString("Name");
                        }

                    }

                    //ManufacturerCountries

                    String bManufacturerCountry_Country="";
                    if(jObject.getJSONArray("ManufacturerCountries").length()>0){

                        if(jObject.getJSONArray("ManufacturerCountries").getJSONObject(0).has("Country")){
                            bManufacturerCountry_Country=jObject.getJSONArray("ManufacturerCountries").getJSONObject(0).getString("Country");
                        }

                    }

                    //Hazards

                    String bHazard_Name="";
                    if(jObject.getJSONArray("Hazards").length()>0){
                        if(jObject.getJSONArray("Hazards").getJSONObject(0).has("Name")){
                            bHazard_Name=jObject.getJSONArray("Hazards").getJSONObject(0).getString("Name");
                        }

                    }


                    //Remedies

                    String bRemedy_Name="";
                    if(jObject.getJSONArray("Remedies").length()>0){
                        if(jObject.getJSONArray("Remedies").getJSONObject(0).has("Name")){
                            bRemedy_Name=jObject.getJSONArray("Remedies").getJSONObject(0).getString("Name");
                        }

                    }

                    //RemedyOptions

                    String bRemedyOptions_Option="";
                    if(jObject.getJSONArray("RemedyOptions").length()>0){
                        if(jObject.getJSONArray("RemedyOptions").getJSONObject(0).has("Option")){
                            bRemedyOptions_Option=jObject.getJSONArray("RemedyOptions").getJSONObject(0).getString("Option");
                        }

                    }
                    // The argument order must match the constructor's parameter order exactly,
                    // since all twenty parameters are Strings and a swap would still compile.
                    Data_Results.add(new data_output(bRecallNumber, bRecallDate, bDescription, bTitle,
                            bConsumerContact,bLastPublishDate,
                            bProducts_Name,bProducts_NumberOfUnits,
                            bInconjunctions_Country,bInconjunctions_URL,
                            bImage_URL,
                            bInjury_Name,
                            bManufacturers_Name,
                            bRetailers_Name,
                            bImporters_Name,
                            bDistributors_Name,
                            bManufacturerCountry_Country,
                            bHazard_Name,
                            bRemedy_Name,
                            bRemedyOptions_Option));




                }



                // Dismissed before the next screen or Toast is shown, so the dialog never stays
                // over Results.
                if(pd.isShowing()){
                    pd.dismiss();
                }
                // Results is started with an empty Intent; the records are passed only through the
                // static Data_Results list.
                if(Data_Results.size()>0){
                    //Intent and start
                    Intent x;
                    // An Intent started from the application context rather than the activity
                    // still carries no data, because the results are not in it.
                    x= new Intent(getApplicationContext(), Results.class);
                    startActivity(x);
                }else{
                    Toast.makeText(mContext, "No Recalls match your search!", Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                // Only logged: the dialog is closed and the user sees no message, while any
                // records parsed before the error stay in Data_Results.
                Log.e("JSONException", "Error: " + e.toString());
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }

        }
    }


    // ----------- class objects ---------------
    public class data_output implements Comparable<data_output>{
        /**
         * Fields are public and mutable; all are Strings, and an optional value that the JSON
         * lacks is "".
         */
        public String RecallNumber;
        public String RecallDate;		//stored as dd, MMM yyyy
        public String Description;
        public String Title;
        public String ConsumerContact;
        public String LastPublishDate;
        public String Product_Name;
        public String Product_NumberOfUnits;
        public String Inconjunction_Country;
        public String Inconjunction_URL;
        public String Image_URL;
        public String Injury_Name;
        public String Manufacturers_Name;
        public String Retailers_Name;
        public String Importers_Name;
        public String Distributors_Name;
        public String ManufacturerCountry_Country;
        public String Hazard_Name;
        public String Remedy_Name;
        /**
         * Holds the first RemedyOptions entry's "Option" value.
         */
        public String Option;

        /**
         * Returns the same constant for every record.
         */
        public int getPoints(){
            return 1;
        }



        /**
         * Stores each argument as given; the date arguments arrive already reformatted by
         * formateDateFromstring.
         */
        public data_output(String aRecallNumber, String aRecallDate, String aDescription,
                           String aTitle, String aConsumerContact, String aLastPublishDate,
                           String aProduct_Name, String aProduct_NumberOfUnits,
                           String aInconjunction_Country, String aInconjunction_URL, String aImage_URL,
                           String aInjury_Name, String aManufacturers_Name, String aRetailers_Name,
                           String aImporters_Name, String aDistributors_Name,
                           String aManufacturerCountry_Country, String aHazard_Name,
                           String aRemedy_Name, String aOption) {
            this.RecallNumber=aRecallNumber;
            this.RecallDate=aRecallDate;
            this.Description=aDescription;
            this.Title=aTitle;
            this.ConsumerContact=aConsumerContact;
            this.LastPublishDate=aLastPublishDate;
            this.Product_Name=aProduct_Name;
            this.Product_NumberOfUnits=aProduct_NumberOfUnits;
            this.Inconjunction_Country=aInconjunction_Country;
            this.Inconjunction_URL=aInconjunction_URL;
            this.Image_URL=aImage_URL;
            this.Injury_Name=aInjury_Name;
            this.Manufacturers_Name=aManufacturers_Name;
            this.Retailers_Name=aRetailers_Name;
            this.Importers_Name=aImporters_Name;
            this.Distributors_Name=aDistributors_Name;
            this.ManufacturerCountry_Country=aManufacturerCountry_Country;
            this.Hazard_Name=aHazard_Name;
            this.Remedy_Name=aRemedy_Name;
            this.Option=aOption;



        }


        /**
         * Reports every pair as equal, so a stable sort such as Collections.sort leaves the list
         * in the service's order.
         */
        @Override
        public int compareTo(data_output other) {
            return 0;
        }

    }//end class: data_output

}
