package io.wellanor.modulo.activity.channel;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import io.wellanor.modulo.R;
import io.wellanor.modulo.fragment.channel.CreateChannelFragment;
import io.wellanor.modulo.fragment.channel.SelectUsersFragment;
import io.wellanor.wellanorSdk.WellaNorUser;

import java.util.List;

/**
 * Creates a group channel in two steps: pick the members, then name the channel. A created
 * channel ends the activity with RESULT_OK.
 */
public class CreateChannelActivity extends AppCompatActivity
        implements SelectUsersFragment.Listener, CreateChannelFragment.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new SelectUsersFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectedUsersChanged(List<WellaNorUser> users, List<WellaNorUser> selectedUsers) {

    }

    @Override
    public void onSelectedUsersConfirmed(List<WellaNorUser> users) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right)
                .replace(android.R.id.content, CreateChannelFragment.newInstance(users))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onChannelCreated() {
        setResult(RESULT_OK);
        finish();
    }
}
