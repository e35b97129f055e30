package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.altevo.navigator.preferences.LanguagesDialogFragment;

/**
 * The type selects the action on an activity result; 13: the TTS data check of the voice dialog
 * has answered, so its engine list is built.
 */
public final class TtsCheckResultCallback implements ActivityResultCallback<ActivityResult> {
	public final Object target;
	public final int type;

	public TtsCheckResultCallback(Object target, int type) {
		this.target = target;
		this.type = type;
	}

	@Override
	public final void onActivityResult(ActivityResult result) {
		switch (this.type) {
			case 13: {
				LanguagesDialogFragment fragment = (LanguagesDialogFragment) this.target;
				fragment.noEngineInfo = true;
				fragment.setupEngineSpinner(fragment.dialog);
				return;
			}
			default:
				return;
		}
	}
}
