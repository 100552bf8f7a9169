/*
 * Configures a Toolbar found inside a given view from values gathered by its Builder. The Builder
 * requires the root view and the Toolbar id, and optionally takes a title and a menu with its
 * click listener. build copies these values into an immutable generator, and generate applies them
 * to the Toolbar found by id and returns it.
 */
package jp.co.sollevan.nb.online.android;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * ツールバーの作成
 * Finds the Toolbar in the given root view, sets its title and inflates its menu; the title and the
 * menu are each optional.
 */
public class ToolBarGenerator {

    private View mRootView;
    private int mToolbarId;
    private String mTitleText;
    private int mMenuId;
    private Toolbar.OnMenuItemClickListener mListener;

    private ToolBarGenerator(Builder builder) {
        mRootView = builder.mRootView;
        mToolbarId = builder.mToolbarId;
        mTitleText = builder.mTitleText;
        mMenuId = builder.mMenuId;
        mListener = builder.mListener;
    }

    /**
     * The Toolbar is looked up on each call, so the root view must already contain it; a wrong id
     * gives a null Toolbar and the first setter call fails.
     */
    public Toolbar generate() {
        Toolbar toolbar = mRootView.findViewById(mToolbarId);
        if (mTitleText != null) {
            toolbar.setTitle(mTitleText);
        }
        // A menu id of 0, the default when setMenuId is never called, skips both the menu and the
        // listener; a title left null keeps the Toolbar's existing title.
        if (mMenuId != 0) {
            toolbar.inflateMenu(mMenuId);
            toolbar.setOnMenuItemClickListener(mListener);
        }
        return toolbar;
    }

    public static class Builder {

        private View mRootView;
        private int mToolbarId;
        private String mTitleText;
        private int mMenuId;
        private Toolbar.OnMenuItemClickListener mListener;

        public Builder(View rootView, int toolbarId) {
            mRootView = rootView;
            mToolbarId = toolbarId;
        }

        public Builder setTitleText(String titleText) {
            mTitleText = titleText;
            return this;
        }

        /**
         * The menu and its listener are set together, because generate only attaches the listener
         * when a menu is inflated.
         */
        public Builder setMenuId(int menuId, Toolbar.OnMenuItemClickListener listener) {
            mMenuId = menuId;
            mListener = listener;
            return this;
        }

        public ToolBarGenerator build() {
            return new ToolBarGenerator(this);
        }
    }
}
