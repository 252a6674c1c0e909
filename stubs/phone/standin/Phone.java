// Stand-in for the phone: Android is the app's host, and Robolectric stands for it here. It starts
// the manifest's launcher activity, with the recall service stand-in, and lets a person use the app
// from a terminal, one action a line on standard input:
//   type ID TEXT      types TEXT into the field ID (textsearch_title)
//   tap ID|TEXT       taps the view ID, or the view or dialog button that shows TEXT
//   date Y M D        sets the open date picker (M from 1 to 12) and presses its OK
//   menu ID           picks the menu item ID (info_menu, rate_menu, share_menu, print_menu)
//   back              presses back
//   shot FILE.png     saves the screen as a PNG
// After each action it prints what the screen shows. Its store, browser and share targets take
// every intent, as Robolectric's do.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int toasts;

    @Test
    public void use() throws Exception {
        RecallService.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                act(line.trim().split(" ", 2));
                print();
            }
        }
    }

    private void act(String[] action) throws Exception {
        Activity top = stack.peek().get();
        Dialog dialog = dialog();
        String arg = action.length > 1 ? action[1] : "";
        switch (action[0]) {
            case "type":
                String[] idText = arg.split(" ", 2);
                ((TextView) find(top.getWindow().getDecorView(), idText[0])).setText(idText.length > 1 ? idText[1] : "");
                break;
            case "tap":
                View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), arg);
                (view != null ? view : find(top.getWindow().getDecorView(), arg)).performClick();
                break;
            case "date":
                String[] ymd = arg.split(" ");
                DatePickerDialog picker = (DatePickerDialog) dialog;
                picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
                break;
            case "menu":
                // clickMenuItem hands the item looked up by resource name straight to the
                // activity's option handling, without opening a menu as a tap on a device would.
                shadowOf(top).clickMenuItem(top.getResources().getIdentifier(arg, "id", top.getPackageName()));
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top.onBackPressed();
                }
                break;
            case "shot":
                shot(top, dialog, arg);
                break;
            default:
                System.out.println("? type ID TEXT | tap ID|TEXT | date Y M D | menu ID | back | shot FILE.png");
        }
        settle();
    }

    /** Lets background work (AsyncTask) finish and its results reach the main thread. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        shadowOf(Looper.getMainLooper()).idle();
        while (pool.getCompletedTaskCount() < pool.getTaskCount()) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app's own activity for the intent on top of the others. */
    private void open(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(type, intent).setup());
        settle();
    }

    private void print() throws Exception {
        // Intents that the app started: its own activities open, the others are shown.
        Intent started;
        // Intents aimed at other packages are only printed, never carried out, unlike on a device,
        // where starting one brings up another app; only the app's own activities are built and
        // pushed.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + describe(started));
            if (started.getComponent() != null
                    && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(started);
            }
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().restart().resume();
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (stack.isEmpty()) {
            System.out.println("== the app is closed");
            return;
        }
        Activity top = stack.peek().get();
        System.out.println("== " + top.getClass().getSimpleName() + ", action bar: "
                + ((android.support.v7.app.AppCompatActivity) top).getSupportActionBar().getTitle());
        views(top.getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog instanceof DatePickerDialog) {
            DatePickerDialog picker = (DatePickerDialog) dialog;
            System.out.println("-- date picker on " + picker.getDatePicker().getYear() + "-"
                    + (picker.getDatePicker().getMonth() + 1) + "-" + picker.getDatePicker().getDayOfMonth());
        } else if (dialog != null) {
            System.out.println("-- dialog");
            views(dialog.getWindow().getDecorView());
        }
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Each visible view's id and text (a picture's size), in layout order. */
    private static void views(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && (!id.isEmpty() || ((TextView) view).length() > 0)) {
            System.out.println("  " + id + ": " + ((TextView) view).getText().toString().replace("\n", "\\n"));
        } else if (view instanceof ImageView && !id.isEmpty()) {
            ImageView image = (ImageView) view;
            System.out.println("  " + id + ": " + (image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap() != null
                    ? "picture " + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight()
                    : "blank"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The visible view named by id, or else showing the text. */
    public static View find(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() > 0 && view.getResources().getResourceEntryName(view.getId()).equals(name)
                || view instanceof TextView && ((TextView) view).getText().toString().equals(name)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getComponent() != null) {
            text.append(' ').append(intent.getComponent().getShortClassName());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            text.append(" [").append(key.replace("android.intent.extra.", "")).append(": ")
                    .append(value instanceof Intent ? describe((Intent) value) : String.valueOf(value).replace("\n", "\\n"))
                    .append(']');
        }
        return text.toString();
    }

    private static void shot(Activity top, Dialog dialog, String file) throws Exception {
        View screen = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
