// Stand-in for androidx's StartActivityForResult contract: the intent goes out as given, the result comes back as an ActivityResult.
package d;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class c_2 {
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
