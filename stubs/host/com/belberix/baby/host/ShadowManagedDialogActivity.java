package com.belberix.baby.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * Host part, not app code: Activity's managed dialogs as a phone runs them. Robolectric's
 * showDialog asks onCreateDialog(id) only; the framework asks onCreateDialog(id, args) (whose
 * default asks onCreateDialog(id)) and onPrepareDialog(id, dialog, args), once created.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
    @RealObject
    private Activity real;
    /**
     * Created dialogs are kept per id only in this map for the shadow's lifetime; unlike Android's
     * Activity, nothing here saves them with the instance state or restores them when the activity
     * is recreated.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog d = dialogs.get(id);
        if (d == null) {
            d = reflector(Framework.class, real).onCreateDialog(id, args);
            if (d == null) {
                return false;
            }
            dialogs.put(id, d);
        }
        reflector(Framework.class, real).onPrepareDialog(id, d, args);
        d.show();
        return true;
    }

    @ForType(Activity.class)
    interface Framework {
        Dialog onCreateDialog(int id, Bundle args);

        void onPrepareDialog(int id, Dialog dialog, Bundle args);
    }
}
