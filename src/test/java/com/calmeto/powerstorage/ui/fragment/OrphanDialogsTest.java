/*
 * Hosts InputDialogFragment, SelectDialogFragment and ConfigFragment in a bare FragmentActivity
 * that records what the dialogs report through its listener methods. The single test types into
 * the input dialog and presses OK, then shows the select dialog with a name and three value keys,
 * checks how keys become labels and picks one. Last it adds the config page, checks its title and
 * taps the phone view to check the dial intent.
 */
package com.calmeto.powerstorage.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The fragments no screen opens: input and select dialogs and the contact page, in a host of their own. */
@RunWith(RobolectricTestRunner.class)
public class OrphanDialogsTest {

    /**
     * Robolectric creates this activity itself, so it has to be a public static class.
     */
    public static class Host extends FragmentActivity implements InputDialogListener, SelectFragmentCallback {
        String confirmed;
        String selected;

        @Override
        public void onInputConfirmed(InputDialogFragment dialog) {
            // Stores the dialog's inputValue field as it is when the dialog reports confirmation.
            confirmed = dialog.inputValue;
        }

        @Override
        public void onInputCancelled(InputDialogFragment dialog) {
        }

        @Override
        public void onSelect(SelectDialogFragment fragment) {
            selected = fragment.selectedValue;
        }
    }

    /**
     * The argument key names are private static constants of SelectDialogFragment, read by
     * reflection so the test uses the keys the fragment itself reads.
     */
    private static String arg(String name) throws Exception {
        Field f = SelectDialogFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(null);
    }

    @Test
    public void orphanFragmentsWork() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        InputDialogFragment input = new InputDialogFragment();
        input.show(host.getSupportFragmentManager(), "input");
        shadowOf(Looper.getMainLooper()).idle();
        // inputView exists only once the dialog has been shown, which needs the looper idled
        // first.
        input.inputView.setText("42");
        input.getDialog().findViewById(R.id.fragment_dialog_input_button_ok).performClick();
        assertEquals("42", host.confirmed);

        SelectDialogFragment select = new SelectDialogFragment();
        Bundle args = new Bundle();
        args.putString(arg("ARG_PARAM_NAME"), "Work mode");
        args.putStringArray(arg("ARG_PARAM_VALUE_LIST"), new String[] {"mode_self_use", "mode_backup", "mode_generator"});
        select.setArguments(args);
        select.show(host.getSupportFragmentManager(), "select");
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = select.getDialog().findViewById(R.id.fragment_dialog_select_listview);
        // Labels come from string resources named by the value key: mode_backup resolves to
        // Backup.
        TextView label = options.getAdapter().getView(1, null, options).findViewById(R.id.param_value_list_item_textview);
        assertEquals("Backup", label.getText().toString());
        label = options.getAdapter().getView(2, null, options).findViewById(R.id.param_value_list_item_textview);
        assertEquals("mode_generator", label.getText().toString());   // no string resource of that name
        // The callback hands back the key at the tapped position, not its label.
        options.performItemClick(null, 1, 1);
        assertEquals("mode_backup", host.selected);

        ConfigFragment config = new ConfigFragment();
        // android.R.id.content is the activity's root container, so the fragment needs no layout
        // from the host.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, config).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My power storage", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        host.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(host).getNextStartedActivity();
        // Tapping the phone view opens the dialer with the number rather than calling it.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555 0100", dial.getDataString());
    }
}
