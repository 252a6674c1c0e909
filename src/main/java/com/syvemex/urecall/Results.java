/*
 * Shows one product recall at a time from the shared list MainActivity.Data_Results, with buttons
 * that step forward and back through it and an image fetched over HTTP in the background. The
 * fields data_row, task and recallText hold the state: data_row chooses the row, displayit fills
 * the views from that row, starts a fresh ImageLoadTask and rebuilds recallText. The button
 * handlers cancel the running image task before they call displayit again, so onCreate must call
 * displayit before any click can arrive. The options menu opens a rating page, shares the app
 * link, shows a data-source dialog, or sends recallText as plain text.
 */
package com.syvemex.urecall;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Results extends AppCompatActivity {

    private AdView adView;

    /**
     * Zero-based index of the shown row. It is kept between 0 and Data_Results.size()-1 by the
     * button handlers, and shown one-based, so 0 reads as "Recall 1 of N".
     */
    Integer data_row =0;
    /**
     * Kept so the anonymous click listeners can pass the activity to Toast, because inside them
     * this refers to the listener.
     */
    Context mycontext;
    /**
     * The image task started by the latest displayit call. Each AsyncTask can run only once, so
     * every display builds a new one.
     */
    ImageLoadTask task;

    /**
     * Plain-text copy of the shown recall, sent by the print menu item. It is replaced on each
     * displayit call.
     */
    String recallText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        mycontext = this;

        getSupportActionBar().setTitle("Product Recall");

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The first row is shown before the buttons are wired, so task is already set when a click
        // handler calls cancel on it.
        data_row = 0;
        displayit();

        Button next = findViewById(R.id.next_button);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The index is moved first and then checked. With 3 rows and data_row at 2 it
                // becomes 3, fails the check and goes back to 2.
                data_row = data_row +1;

                if (data_row > MainActivity.Data_Results.size()-1){
                    data_row = data_row -1;
                    Toast.makeText(mycontext, "Last Recall", Toast.LENGTH_SHORT).show();

                } else {

                    // Cancels the old download, so its image cannot land on the next recall's view
                    // after the row changes.
                    task.cancel(true);
                    displayit();
                }
            }
        });

        Button previous = findViewById(R.id.previous_button);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                data_row = data_row-1;

                // At the first row, 0 becomes -1, is reset to 0 and only the toast shows. The
                // display and the running task are left alone.
                if (data_row < 0) {
                    data_row = 0;
                    Toast.makeText(mycontext, "First Recall", Toast.LENGTH_SHORT).show();

                } else {

                    // Same reason as for the next button: the older download must not overwrite
                    // the new row's image.
                    task.cancel(true);

                    displayit();
                }
            }
        });
    }

    /**
     * Fills every view from the row at data_row and rebuilds recallText, the plain-text copy sent by
     * the print menu item. It also starts a new image task and stores it in task. data_row must be
     * a valid index into MainActivity.Data_Results.
     */
    private void displayit(){

        // Cleared first, because every step below appends to it.
        recallText = "";

        TextView pos = findViewById(R.id.pos_textView);
        Integer x = data_row+1;
        pos.setText("Recall " + x + " of " + MainActivity.Data_Results.size());

        TextView RecallNumber = findViewById(R.id.RecallNumber);
        RecallNumber.setText(MainActivity.Data_Results.get(data_row).RecallNumber);

        // The text is read back from the view rather than the record, so recallText holds exactly
        // what is on screen.
        recallText = recallText + "Recall Number: " + RecallNumber.getText().toString() + "\n";

        TextView RecallDate = findViewById(R.id.RecallDate);
        RecallDate.setText(MainActivity.Data_Results.get(data_row).RecallDate);

        recallText = recallText + "Recall Date: " + RecallDate.getText().toString() + "\n";

        TextView Title = findViewById(R.id.Title);
        Title.setText(MainActivity.Data_Results.get(data_row).Title);

        recallText = recallText + "Title: " + Title.getText().toString() + "\n";

        ImageView Image_URL = findViewById(R.id.Image_URL);
        // Blanks the previous recall's picture while the new one downloads.
        Image_URL.setImageResource(android.R.color.transparent);

        // Each task holds this row's URL and the shared ImageView; when it finishes, it draws into
        // that view.
        task =new ImageLoadTask(MainActivity.Data_Results.get(data_row).Image_URL, Image_URL);
        task.execute();

        // Unlike the other fields, the image URL comes straight from the record, since no view
        // shows it as text.
        recallText = recallText + "\nImage URL:\n" + MainActivity.Data_Results.get(data_row).Image_URL + "\n\n";

        TextView Description = findViewById(R.id.Description);
        // The padding newlines are part of the view text, so they are also copied into recallText
        // on the next step.
        Description.setText("\n" + MainActivity.Data_Results.get(data_row).Description + "\n\n");

        recallText = recallText + "Description: " + Description.getText().toString() + "\n";

        TextView ConsumerContact = findViewById(R.id.ConsumerContact);
        ConsumerContact.setText(MainActivity.Data_Results.get(data_row).ConsumerContact + "\n\n");

        recallText = recallText + "Consumer Contact: " + ConsumerContact.getText().toString() + "\n";

        TextView LastPublishDate = findViewById(R.id.LastPublishDate);
        LastPublishDate.setText(MainActivity.Data_Results.get(data_row).LastPublishDate);

        recallText = recallText + "Last Publish Date: " + LastPublishDate.getText().toString() + "\n";


        TextView Products_Name = findViewById(R.id.Products_Name);
        Products_Name.setText(MainActivity.Data_Results.get(data_row).Product_Name);

        recallText = recallText + "\nProduct Name:\n" + Products_Name.getText().toString() + "\n";


        TextView Products_NumberOfUnits = findViewById(R.id.Products_NumberOfUnits);
        Products_NumberOfUnits.setText(MainActivity.Data_Results.get(data_row).Product_NumberOfUnits);

        recallText = recallText + "\nProduct #Units:\n" + Products_NumberOfUnits.getText().toString() + "\n\n";

        TextView Inconjunctions_Country = findViewById(R.id.Inconjunctions_Country);
        Inconjunctions_Country.setText(MainActivity.Data_Results.get(data_row).Inconjunction_Country);

        recallText = recallText + "\nInconjunction Country:\n" + Inconjunctions_Country.getText().toString() + "\n\n";

        final TextView Inconjunctions_URL = findViewById(R.id.Inconjunctions_URL);
        Inconjunctions_URL.setText(MainActivity.Data_Results.get(data_row).Inconjunction_URL);

        recallText = recallText + "\nInconjunction URL:\n" + Inconjunctions_URL.getText().toString() + "\n\n";

        // A new listener replaces the old one on each display. It reads the view text when
        // clicked, so it always opens the URL of the recall now shown.
        Inconjunctions_URL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                TextView Inconjunctions_URL = findViewById(R.id.Inconjunctions_URL);
                // Text of 6 characters or fewer, such as an empty field, opens nothing. Longer
                // text is parsed as a URI, and if no app can view it, WillActivityStart simply
                // returns false.
                if (Inconjunctions_URL.getText().toString().length() > 6) {
                    i.setData(Uri.parse(Inconjunctions_URL.getText().toString()));

                    WillActivityStart(i);
                }
            }
        });

        TextView Injury_Name = findViewById(R.id.Injury_Name);
        Injury_Name.setText(MainActivity.Data_Results.get(data_row).Injury_Name);

        recallText = recallText + "\nInjury Name:\n" + Injury_Name.getText().toString() + "\n\n";

        TextView Manufacturers_Name = findViewById(R.id.Manufacturers_Name);
        Manufacturers_Name.setText(MainActivity.Data_Results.get(data_row).Manufacturers_Name);

        recallText = recallText + "\nManufacturer Name:\n" + Manufacturers_Name.getText().toString() + "\n\n";

        TextView ManufacturerCountry_Country = findViewById(R.id.ManufacturerCountry_Country);
        ManufacturerCountry_Country.setText(MainActivity.Data_Results.get(data_row).ManufacturerCountry_Country);

        recallText = recallText + "\nManufacturer Country:\n" + ManufacturerCountry_Country.getText().toString() + "\n\n";

        TextView Retailers_Name = findViewById(R.id.Retailers_Name);
        Retailers_Name.setText(MainActivity.Data_Results.get(data_row).Retailers_Name);

        recallText = recallText + "\nRetailer Name:\n" + Retailers_Name.getText().toString() + "\n\n";

        TextView Importers_Name = findViewById(R.id.Importers_Name);
        Importers_Name.setText(MainActivity.Data_Results.get(data_row).Importers_Name);

        recallText = recallText + "\nImporter Name:\n" + Importers_Name.getText().toString() + "\n\n";

        TextView Distributors_Name = findViewById(R.id.Distributors_Name);
        Distributors_Name.setText(MainActivity.Data_Results.get(data_row).Distributors_Name);

        recallText = recallText + "\nDistributor Name:\n" + Distributors_Name.getText().toString() + "\n\n";

        TextView Hazard_Name = findViewById(R.id.Hazard_Name);
        Hazard_Name.setText(MainActivity.Data_Results.get(data_row).Hazard_Name);

        recallText = recallText + "\nHazard Name:\n" + Hazard_Name.getText().toString() + "\n\n";

        TextView Remedy_Name = findViewById(R.id.Remedy_Name);
        Remedy_Name.setText(MainActivity.Data_Results.get(data_row).Remedy_Name);

        recallText = recallText + "\nRemedy:\n" + Remedy_Name.getText().toString() + "\n\n";

        TextView RemedyOptions_Option = findViewById(R.id.RemedyOptions_Option);
        RemedyOptions_Option.setText(MainActivity.Data_Results.get(data_row).Option);

        recallText = recallText + "\nRemedy Option:\n" + RemedyOptions_Option.getText().toString() + "\n\n";

        // A fixed footer with the store link, added after all the recall fields.
        recallText = recallText + "Created with Product Recall for Android\n\n" +
                "https://play.google.com/store/apps/details?id=com.syvemex.urecall" ;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_results, menu);
        // True makes the inflated menu visible.
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.rate_menu:

                Intent RateIntent = new Intent(Intent.ACTION_VIEW);

                // Tries the store app's own URI scheme first.
                RateIntent.setData(Uri.parse("market://details?id=com.syvemex.urecall"));

                if(!WillActivityStart(RateIntent))
                {
                    // If no app handles the market scheme, it falls back to the web address of the
                    // same page, and only if that also fails does it show the toast.
                    RateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.syvemex.urecall"));

                    if(!WillActivityStart(RateIntent))
                    {
                        Toast.makeText(this, "Install Google Play App", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.share_menu:

                // Shares the app's store link, not the recall shown; the recall text is sent by
                // the print item instead.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Take a look at this Android App");

                share.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.syvemex.urecall");

                startActivity(Intent.createChooser(share, "Product Recalls"));
                break;

            case R.id.info_menu:
                AlertDialog.Builder alert_dialog = new AlertDialog.Builder(this);
                alert_dialog.setTitle("Recall Information");
                alert_dialog.setMessage("Contains Data provided by the Consumer Product Safety Commission (CPSC. More information at https://www.cpsc.gov/About-CPSC)");
                alert_dialog.setPositiveButton("View", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The dialog closes before the browser is launched. This call is not
                        // wrapped in WillActivityStart, so it expects a browser to exist.
                        dialog.cancel();

                        String url = "https://www.cpsc.gov/About-CPSC";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));

                        startActivity(i);
                    }
                });

                alert_dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();

                    }
                });

                // Built and shown on every tap; no dialog is kept between selections.
                AlertDialog AD = alert_dialog.create();
                AD.show();

                break;

            case R.id.print_menu:

                Intent PrintIntent = new android.content.Intent();
                PrintIntent.setAction(android.content.Intent.ACTION_SEND);
                PrintIntent.setType("text/plain");
                PrintIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Product Recall");
                // Sends whatever the last displayit call built, so it always matches the recall on
                // screen.
                PrintIntent.putExtra(android.content.Intent.EXTRA_TEXT, recallText);
                startActivity(Intent.createChooser(PrintIntent, "Share via"));

                break;

            default:
                // Items not handled here go to the base class, whose result is returned as is.
                return super.onOptionsItemSelected(item);
        }

        // Handled items report true so the selection is not passed on.
        return true;

    }

    /**
     * Both checks and launches: it starts the activity, and it returns false only when
     * startActivity throws ActivityNotFoundException. If it returns true, the activity has already
     * been opened.
     */
    private boolean WillActivityStart(Intent aIntent){
        boolean okToStart = false;
        try {
            startActivity(aIntent);
            okToStart = true;
        } catch(android.content.ActivityNotFoundException ex){ }
        return okToStart;
    }


    /**
     * Downloads the image bytes off the main thread, decodes them into a Bitmap and puts it into
     * the given ImageView on the main thread. An inner class, so each instance belongs to this
     * activity.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {

                // A malformed or empty URL throws here, and the catch below turns it into a null
                // bitmap.
                URL urlConnection = new URL(url);
                connection = (HttpURLConnection) urlConnection
                        .openConnection();
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Bytes are read in 4096-byte chunks into an in-memory buffer; the whole image is
                // held in memory before decoding.
                byte[] byteChunk = new byte[4096]; // Or whatever size you
                // want to read in at a
                // time.
                int n;

                // read returns -1 at end of stream, which ends the loop. With this non-empty
                // buffer, it does not return 0 before then.
                while ( (n = input.read(byteChunk)) > 0 ) {
                    // A cancel from the buttons is seen between chunks, so the download stops
                    // early without decoding.
                    if ( isCancelled() ) {
                        return bitmap;
                    }
                    baos.write(byteChunk, 0, n);
                }

                // Decodes the whole buffer at once. If the bytes are not an image, or there are
                // none, decoding gives null.
                bitmap = BitmapFactory.
                        decodeByteArray(baos.toByteArray(), 0, baos.size());

            } catch (Exception e) {
                // Any network, I/O or decoding failure leaves the bitmap null, which later clears
                // the view.
                e.printStackTrace();
            } finally {
                // connection stays null if the URL or openConnection failed, so only a connection
                // that was opened gets disconnected.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // AsyncTask does not call this for a cancelled task, so only the current row's
            // download reaches the view. A null result leaves the view blank.
            imageView.setImageBitmap(result);
        }
    }



}
