package com.zenrenia.fulus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import host.Device;

import org.robolectric.shadows.ShadowDialog;

/** What the tests share: a main looper that delivers Volley's answers, and steps through the app's screens. */
final class Phone {
    private Phone() {
    }

    /** Runs the main looper until the condition holds, as answers come in from the network threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /** Opens the activity that the given one started last. */
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        @SuppressWarnings("unchecked")
        T activity = (T) Device.open(intent);
        return activity;
    }

    static MainActivity login(String phone, String password) throws Exception {
        Activity login = Device.launch();
        type(login, R.id.etEmail, phone);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login);
    }

    /** Taps the home screen's tab and returns the fragment it shows. */
    static <T extends Fragment> T tab(MainActivity home, int index) throws InterruptedException {
        home.tabLayout.getTabAt(index).select();
        waitFor(() -> true);
        @SuppressWarnings("unchecked")
        T fragment = (T) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        return fragment;
    }

    /** The title and text of the app's result dialog, once it shows. */
    static String dialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return text(dialog, R.id.dailoag_title) + ": " + text(dialog, R.id.dailoag_describcation);
    }

    /** A list as the screen lays it out, tall enough for every row. */
    static RecyclerView list(View root, int id) throws InterruptedException {
        RecyclerView list = root.findViewById(id);
        waitFor(() -> true);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
