// Stand-in for androidx's ActivityResultContracts: its StartActivityForResult contract, the intent going out as given and the result coming back as an ActivityResult.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class ActivityResultContracts {
    public static final class StartActivityForResult {
        public Intent createIntent(Context context, Intent input) {
            return input;
        }

        public ActivityResult parseResult(int resultCode, Intent intent) {
            return new ActivityResult(resultCode, intent);
        }
    }
}
