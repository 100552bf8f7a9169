/*
 * Hosts the login and sign-up tabs in a ViewPager2 fed by TabAdapter, and TabLayoutMediator labels
 * each tab from mTabList by position. The intent extra "POSITION" picks the opening tab (0 by
 * default), and "SETTING" (true by default) decides whether the settings menu is inflated. While
 * Constant.loginFlag is set, tab taps and swiping are disabled, so the user stays on the selected
 * tab. The toolbar home button and the back key both set Constant.historyDeleteFlag before normal
 * back handling.
 */
package jp.co.sollevan.nb.online.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.sollevan.nb.online.android.Constant;
import jp.co.sollevan.nb.online.android.R;

/*
 * ログイン/新規会員登録のTabLayout Activity
 */
public class LoginTabActivity extends AppCompatActivity {

    private Intent mIntent;
    private ViewPager2 mViewPager;
    private TabAdapter mTabAdapter;
    private List<String> mTabList;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_tab);

        mViewPager = findViewById(R.id.view_pager);
        mTabAdapter = new TabAdapter(this);
        mViewPager.setAdapter(mTabAdapter);
        mTabList = new ArrayList<>(Arrays.asList(getString(R.string.tab_menu_login), getString(R.string.tab_menu_signin)));
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The mediator calls this lambda with each page position and uses it to index mTabList,
        // whose order is login, then sign-up.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, mViewPager, (tab, position) -> tab.setText(mTabList.get(position)));
        tabLayoutMediator.attach();
        if (Constant.loginFlag) {
            // The tab views are the children of the TabLayout's first child, cast here to
            // LinearLayout. Disabling each one stops taps, and setUserInputEnabled(false) below
            // stops swipes.
            for (int i = 0; i < ((LinearLayout) tabLayout.getChildAt(0)).getChildCount(); i++) {
                ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i).setEnabled(false);
            }
            mViewPager.setUserInputEnabled(false);
        }
        mIntent = getIntent();
        // Selection happens after attach so that the mediator moves the pager along with the tab.
        // A programmatic select still works while taps are disabled.
        tabLayout.getTabAt(mIntent.getIntExtra("POSITION", 0)).select();
        mToolbar = findViewById(R.id.loginToolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorRed));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // mIntent is assigned in onCreate, which runs before the options menu is created.
        if (mIntent.getBooleanExtra("SETTING", true)) {
            inflater.inflate(R.menu.menu_tab_login, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionSetting:
                startActivity(new Intent(getApplicationContext(), SettingActivity.class)
                        .putExtra(getString(R.string.login), true)
                );
                return true;
            // Home is handled like the back key, setting historyDeleteFlag before onBackPressed.
            case android.R.id.home:
                Constant.historyDeleteFlag = true;
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled and consumed on key-down. Key-up events and all other keys still go to
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    Constant.historyDeleteFlag = true;
                    super.onBackPressed();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
