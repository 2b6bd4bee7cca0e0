/*
 * Handles the switch toggle in NotificationsAdvancedSettingsFragment. It maps the fragment's
 * typeName to a notification type, looks up that type's settings key, and sends the push settings
 * to the server behind a progress dialog. Because onPreferenceChange returns false, the preference
 * framework does not apply the change. Instead the listener sets the switch itself and flips it
 * back if the request fails.
 */
package com.dalsaza.lite.general.fragments;

import android.text.TextUtils;

import androidx.preference.Preference;

import com.vk.api.account.AccountSetPushSettings;
import com.vk.core.extensions.RxExtKt;
import com.vk.core.util.ToastUtils;
import com.vk.log.L;
import com.dalsaza.lite.NotificationUtils;
import com.dalsaza.lite.R;

public class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final NotificationsAdvancedSettingsFragment outerFragment;

    PreferenceChangeListener(NotificationsAdvancedSettingsFragment fragment) {
        outerFragment = fragment;
    }

    public static void onSettingApplied(Boolean result) throws Exception {
        L.debug("Message notification settings successfully applied");
    }

    public void onSettingError(boolean enabled, Throwable error) throws Exception {
        L.error(error);
        // Reverts the switch to the opposite of the requested value and shows an error toast.
        outerFragment.switchPreference.setChecked(!enabled);
        ToastUtils.showToast(R.string.err_text);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {
        boolean value = (boolean) object;
        // valueOf throws IllegalArgumentException when typeName is not the name of a Type
        // constant.
        NotificationUtils.Type notificationType = NotificationUtils.Type.valueOf(outerFragment.typeName);
        String keyPrefix = NotificationsAdvancedSettingsFragment.getSettingKey(notificationType);
        // An empty or null key means the type has no server setting, so the switch is held at its
        // old value.
        if (TextUtils.isEmpty(keyPrefix)) {
            L.warn("Unexpected notification type");
            outerFragment.switchPreference.setChecked(!value);
            ToastUtils.showToast(R.string.err_text);
            return false;
        }
        // The switch shows the new value at once and is reverted if the request fails
        outerFragment.switchPreference.setChecked(value);
        // The value sent comes from getPushSettingsValue for the type, not directly from the
        // switch value.
        RxExtKt.withProgressDialog(new AccountSetPushSettings(keyPrefix,
                NotificationUtils.getPushSettingsValue(outerFragment.getActivity(), notificationType)).toObservable(),
                outerFragment.getActivity(),
                300L, R.string.saving, true, false)
                .subscribe(PreferenceChangeListener::onSettingApplied, error -> onSettingError(value, error));
        return false;
    }
}
