/*
 * Gives fragments shared helpers for long toasts and a single blocking progress dialog. The
 * resource-id overloads resolve their strings and forward to the String versions. The dialog field
 * holds at most one dialog at a time: each new show replaces the old one, and onStop dismisses it.
 */
package io.wellanor.modulo.fragment.base;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment
{
    protected ProgressDialog mProgressDialog;

    @Override
    public void onStop()
    {
        // Dismissing before the stop keeps a dialog from outliving the visible fragment.
        dismissProgressDialog();

        super.onStop();
    }

    protected void showToast(int message)
    {
        showToast(getString(message));
    }

    protected void showToast(int message, Object... params)
    {
        showToast(getContext().getString(message, params));
    }

    protected void showToast(String message)
    {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    protected void showProgressDialog(int message)
    {
        showProgressDialog(getString(message));
    }

    protected void showProgressDialog(int message, Object... params)
    {
        showProgressDialog(getString(message, params));
    }

    protected void showProgressDialog(String message)
    {
        // Closing the previous dialog first keeps a repeated call from leaving an orphaned dialog
        // on screen.
        dismissProgressDialog();

        // The dialog is indeterminate and not cancelable, so only dismissProgressDialog closes it.
        mProgressDialog = ProgressDialog.show(getContext(), null, message, true, false, null);
    }

    protected void dismissProgressDialog()
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }
}
