package unnamed;

import androidx.annotation.NonNull;

import com.altevo.navigator.utils.HwInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Stores this app's Firebase installation id in HwInfo ("N/A" when it cannot be had).
 */
public final class FirebaseIdListener implements OnCompleteListener<String> {
    @Override
    public void onComplete(@NonNull Task<String> task) {
        String id = task.isSuccessful() ? task.getResult() : null;
        HwInfo.firebaseInstallationId = id != null && !id.isEmpty() ? id : "N/A";
    }
}
