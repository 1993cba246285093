package com.syreza.dog.pattern.lockscreen.locker.free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Sets the unlock pattern: it is drawn, drawn again to confirm, and Continue stores it under "city"
 * in the default preferences, where both lock screens read it. Started for a result (the lock
 * toggle), it also turns the lock on in "SettingPreference"; started plainly (change key), the
 * on/off state stays as it was.
 */
public class InsertPatternActivity extends AppCompatActivity {
    LockPatternView lockPatternView;
    TextView lockTextInfo;
    Button confirmButton;
    /** The first drawing, waiting for its confirmation; null until then. */
    String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_active);

        lockTextInfo = findViewById(R.id.lock_text_info);
        lockPatternView = findViewById(R.id.lock_pattern_view);
        confirmButton = findViewById(R.id.insert_pattern_continue);
        lockTextInfo.setText(R.string.draw_pattern_and_press_continue);
        lockPatternView.setOnPatternListener(patternListener);
        confirmButton.setOnClickListener(v -> savePattern());
    }

    private void savePattern() {
        // Stored in digit form from LockPatternUtils. For example, a left-to-right swipe along the
        // top row is saved as "012".
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("city", firstPattern).apply();
        // getCallingActivity is non-null only after startActivityForResult, which is how the lock
        // toggle is told apart from change key.
        if (getCallingActivity() != null) {
            SharedPreferences.Editor editor = getSharedPreferences("SettingPreference", MODE_PRIVATE).edit();
            editor.putBoolean("LockScreen", true);
            editor.putInt("finishActivity", 2);
            editor.apply();
        }
        // The caller sees RESULT_OK only on this path. Leaving any other way keeps the default
        // RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    private final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // A new drawing clears the red of a rejected try. Continue stays off until a
            // confirmation matches.
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            lockTextInfo.setText(R.string.release_finger_when_done_message);
            confirmButton.setEnabled(false);
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern, MotionEvent event) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            String drawn = LockPatternUtils.patternToString(pattern);
            // A short drawing leaves firstPattern as it is, so a retry after it still counts as
            // the first or the confirming draw.
            if (pattern.size() < 4) {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                lockTextInfo.setText(R.string.connect_4dots_message);
            } else if (firstPattern == null) {
                firstPattern = drawn;
                lockTextInfo.setText(R.string.redraw_pattern_to_confirm_message);
            } else if (firstPattern.equals(drawn)) {
                lockTextInfo.setText(R.string.your_new_unlock_pattern_message);
                confirmButton.setEnabled(true);
            } else {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                lockTextInfo.setText(R.string.redraw_pattern_to_confirm_message);
            }
        }
    };
}
