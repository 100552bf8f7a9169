/*
 * Sign-up tab that sends the user to the member registration page in an outside browser. The
 * layout comes from the Fragment constructor, and onViewCreated wires its single button. A tap
 * first disables the button for a short time through ButtonUtility, then starts an ACTION_VIEW
 * intent for the registration URL.
 */
package jp.co.sollevan.nb.online.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.utility.ButtonUtility;

/**
 * Sign-up tab. It guides a new user to the member registration page in the browser.
 */
public class SigninFragment extends Fragment {

    private static final String REGISTRATION_URL = "https://id.example/lounge/li/registration";

    public SigninFragment() {
        super(R.layout.fragment_signin_tab);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.signinButton).setOnClickListener(v -> {
            // The button is disabled before the browser starts, so a quick second tap cannot open
            // the page twice.
            ButtonUtility.ButtonClick(v);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(REGISTRATION_URL)));
        });
    }
}
