package com.quanerex.scrabble.util;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import dialog.DefaultDialog;
import toast.DefaultToast;

/**
 * Base of the app's screens: keeps track of the dialogs it shows and drops its pending toasts
 * when it goes away.
 */
public class MyBaseActivity extends AppCompatActivity {

    /** Dialogs of this activity that are on screen now. */
    protected final List<DefaultDialog> shownDialogs = new ArrayList<>();

    public static void setupToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setContentInsetStartWithNavigation(0);
        }
    }

    /**
     * Keeps the view's content above the navigation bar when the window draws behind it.
     */
    public static void addBottomPaddingToSupportEdgeToEdge(final View view) {
        if (view == null) return;
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    bottom + insets.getSystemWindowInsetBottom());
            return insets;
        });
    }

    public void onDialogShown(DefaultDialog dialog) {
        shownDialogs.add(dialog);
    }

    public void onDialogHidden(DefaultDialog dialog) {
        shownDialogs.remove(dialog);
    }

    @Override
    protected void onDestroy() {
        if (DefaultToast.ToastManager.getInstance() != null) {
            DefaultToast.ToastManager.getInstance().removeForActivity(this);
        }
        super.onDestroy();
    }
}
