// Stand-in for androidx's AppCompatActivity: an Activity whose registerForActivityResult(contract, callback) returns a launcher that starts an intent for a result.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.List;

public class AppCompatActivity extends Activity {
    private final List<Launcher> launchers = new ArrayList<>();

    public final ActivityResultLauncher<Intent> registerForActivityResult(StartActivityForResult contract, ActivityResultCallback<ActivityResult> callback) {
        // No lifecycle check is made here, whereas androidx throws IllegalStateException when an
        // activity registers after it has started.
        Launcher launcher = new Launcher(contract, callback, 0x100 + launchers.size());
        launchers.add(launcher);
        return launcher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Launcher launcher : launchers) {
            if (launcher.requestCode == requestCode) {
                launcher.callback.onActivityResult(launcher.contract.parseResult(resultCode, data));
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private final class Launcher extends ActivityResultLauncher<Intent> {
        final StartActivityForResult contract;
        final ActivityResultCallback<ActivityResult> callback;
        final int requestCode;

        Launcher(StartActivityForResult contract, ActivityResultCallback<ActivityResult> callback, int requestCode) {
            this.contract = contract;
            this.callback = callback;
            this.requestCode = requestCode;
        }

        @Override
        public void launch(Intent input) {
            startActivityForResult(contract.createIntent(AppCompatActivity.this, input), requestCode);
        }
    }
}
