/*
 * Home screen of the app. It sets up the activity layout and wires two header controls to open the
 * balance-request and complaint activities. It also builds a six-tab bar whose positions pick the
 * fragment shown in frame_layout. Every tab selection goes through showFragment, which builds a
 * fresh fragment for that position and replaces whatever the frame held. The first screen is put
 * in place once, directly, at the end of onCreate.
 */
package com.zenrenia.fulus;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

public class MainActivity extends AppCompatActivity {

    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.text_add_funds).setOnClickListener(v -> startActivity(new Intent(this, Add_user_blance_page.class)));
        findViewById(R.id.notification_icon).setOnClickListener(v -> startActivity(new Intent(this, Complian_to_Admin.class)));

        tabLayout = findViewById(R.id.tabLayout);
        // The order of these titles must match the position cases in showFragment, since the tab
        // index alone decides which fragment appears.
        for (String title : new String[]{"Recharge", "Payment", "Internet", "Sales", "History", "Cancelled"}) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The tabs were added before the listener was attached, so the first screen is put in the
        // frame by hand here.
        showFragment(0);
    }

    private void showFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new Fragment_Payment();
                break;
            case 2:
                fragment = new Fragment_Internet();
                break;
            case 3:
                fragment = new Fragment_Sales();
                break;
            case 4:
                fragment = new Fragment_Transation();
                break;
            case 5:
                fragment = new Cancel_Blance_Fragment();
                break;
            default:
                fragment = new Fragment_Recharge();
                break;
        }
        // A new fragment is built on every call and replace drops the previous one, so each visit
        // to a tab starts that screen over, including its requests.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
    }
}
