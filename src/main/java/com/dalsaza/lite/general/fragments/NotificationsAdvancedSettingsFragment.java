/*
 * Builds a preference screen in code that holds a single switch for one NotificationUtils.Type.
 * The type comes from the "type" argument, which PushSettingsNavigator stores as the enum's name.
 * getToolbarTitleRes depends on typeName, which onCreatePreferences sets, so that method has to
 * run first.
 */
package com.dalsaza.lite.general.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.dalsaza.lite.NotificationUtils;
import com.dalsaza.lite.R;
import com.vk.navigation.Navigator;

/** Push notifications of one kind ("type", a NotificationUtils.Type name) on or off. */
public class NotificationsAdvancedSettingsFragment extends MaterialPreferenceToolbarFragment {
    /**
     * The switch is stored under the type's preference key, so its on/off state lives there.
     */
    TwoStatePreference switchPreference;
    String typeName;

    /** The server's name of the type's setting; empty when the server has none. */
    static String getSettingKey(NotificationUtils.Type type) {
        switch (type) {
            case MESSAGES:
                return "msg";
            case GROUP_CHATS:
                return "chat";
            default:
                return "";
        }
    }

    @Override
    protected int getToolbarTitleRes() {
        // MESSAGES gets the messages title, and every other type gets the group chats title.
        return NotificationUtils.Type.valueOf(typeName) == NotificationUtils.Type.MESSAGES
                ? R.string.push_settings_messages : R.string.push_settings_group_chats;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // valueOf throws for a missing or unknown name.
        typeName = requireArguments().getString("type");
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
        switchPreference = new SwitchPreferenceCompat(requireContext());
        switchPreference.setKey(NotificationUtils.Type.valueOf(typeName).getPreferenceKey());
        switchPreference.setTitle(R.string.push_settings_switch);
        // Defaults to on, so a type whose key was never written reads as enabled.
        switchPreference.setDefaultValue(true);
        switchPreference.setOnPreferenceChangeListener(new PreferenceChangeListener(this));
        screen.addPreference(switchPreference);
        setPreferenceScreen(screen);
    }

    public static class PushSettingsNavigator extends Navigator {
        public PushSettingsNavigator(NotificationUtils.Type type) {
            super(NotificationsAdvancedSettingsFragment.class);
            // Stored as the enum's name and turned back into the type with valueOf.
            args.putString("type", type.name());
        }
    }
}
