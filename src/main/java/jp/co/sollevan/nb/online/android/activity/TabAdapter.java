/*
 * Supplies the two pages of a ViewPager2 owned by a LoginTabActivity: position 0 gets a new
 * LoginFragment and position 1 a new SigninFragment.
 */
package jp.co.sollevan.nb.online.android.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class TabAdapter extends FragmentStateAdapter {

    public TabAdapter(LoginTabActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {

        if(position == 0){
            //Login
            return new LoginFragment();
        }else if(position == 1){
            //Signin
            return new SigninFragment();
        }
        // getItemCount limits positions to 0 and 1, so the pager does not ask for others.
        return null;
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
