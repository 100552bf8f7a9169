/*
 * Lets the user pick one of two start pages with image buttons, highlights the saved choice when
 * opened, and saves the tapped choice in preferences. When started with the boolean extra "return"
 * set to true, it reports RESULT_OK to the caller and closes. Otherwise, as when SplashActivity
 * opens it after login, it starts WebViewActivity.
 */
package jp.co.sollevan.nb.online.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.ToolBarGenerator;
import jp.co.sollevan.nb.online.android.utility.PreferencesUtility;

public class StartPageActivity extends AppCompatActivity {

    private PreferencesUtility mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);

        ToolBarGenerator toolBarGenerator = new ToolBarGenerator.Builder(getWindow().getDecorView().getRootView(), R.id.startPageToolbar)
                .setTitleText(getString(R.string.start_page_screen))
                .build();
        toolBarGenerator.generate();

        mPreferences = new PreferencesUtility(getApplicationContext());
        ImageButton NBDButton = findViewById(R.id.NBDButton);
        ImageButton NBOButton = findViewById(R.id.NBOButton);
        NBDButton.setOnClickListener(mClickListener);
        NBOButton.setOnClickListener(mClickListener);

        //トップ画面表示ボタンの選択状態
        if(mPreferences.loadStartPageURL().equals("https://magazine.example/digital/index.html")) {
            NBDButton.setBackgroundResource(R.drawable.selected_digital_button);
        }else if(mPreferences.loadStartPageURL().equals("https://magazine.example/index.html")) {
            NBOButton.setBackgroundResource(R.drawable.selected_online_button);
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An unmatched view id saves nothing but still continues to the result handling and
            // finishes.
            switch (view.getId()) {
                case R.id.NBDButton:
                    mPreferences.saveStartPageURL("https://magazine.example/digital/index.html");
                    break;
                case R.id.NBOButton:
                    mPreferences.saveStartPageURL("https://magazine.example/index.html");
                    break;
            }
            // Without the extra, the default false starts the web view instead of returning a
            // result.
            if(getIntent().getBooleanExtra("return", false)) {
                setResult(RESULT_OK);
            }else {
                startActivity(new Intent(getApplicationContext(), WebViewActivity.class));
            }
            finish();
        }
    };
}
