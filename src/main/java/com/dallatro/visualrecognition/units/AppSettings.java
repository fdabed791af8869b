/*
 * A process-wide singleton over the private SharedPreferences file "app". It holds iris match and
 * register thresholds, gaze calibration and tracking options, and data-saving switches. Each
 * getter returns the stored value, or a hard-coded default when the key has never been written.
 * Each setter writes its key with commit and returns commit's result. A setter and its getter
 * share the same key string, so renaming one side breaks the pair.
 */
package com.dallatro.visualrecognition.units;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallatro.visualrecognition.config.KernelConfig;
import com.dallatro.visualrecognition.context.AppContext;

public class AppSettings {
	/**
	 * volatile so that a thread taking the unsynchronized fast path in getInstance never sees a
	 * partly built instance.
	 */
	private static volatile AppSettings instance;
	/**
	 * Runs inside the private constructor, so AppContext.getApplication must be available before
	 * the first getInstance call.
	 */
	private SharedPreferences preferences = AppContext.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE);

	private AppSettings() {
	}

	/**
	 * Double-checked locking. The first check avoids locking once the instance exists, and the
	 * second check stops two threads that both saw null from creating two instances.
	 */
	public static AppSettings getInstance() {
		if (instance == null) {
			synchronized (AppSettings.class) {
				if (instance == null) {
					instance = new AppSettings();
				}
			}
		}
		return instance;
	}

	public boolean isSaveMatchData() {
		// Defaults to true, so match data is saved until setSaveMatchData(false) has been
		// committed.
		return preferences.getBoolean("save_match_data", true);
	}

	public boolean isSaveRegisterData() {
		return preferences.getBoolean("save_register_data", true);
	}

	public int getGazeJudgeLevel() {
		// Defaults to level 1 when the key has never been written.
		return preferences.getInt("gaze_calibration_gaze_judge_level", 1);
	}

	public boolean setIrisMatchPassThreshold(float value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat("iris_match_pass_threshold", value);
		// commit writes to disk synchronously and returns false if the write failed. Every setter
		// here follows the same pattern.
		return editor.commit();
	}

	public boolean setIrisMatchMinBrightnessScore(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("iris_match_min_brightness_score", value);
		return editor.commit();
	}

	public boolean setIrisMatchCaptureTimeOut(long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("iris_match_capture_time_out", value);
		return editor.commit();
	}

	public boolean setSaveIris(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("save_iris", value);
		return editor.commit();
	}

	public int getGazeCalibrationPointCount() {
		// The default follows KernelConfig.defaultKernelSize, so changing that constant changes
		// the point count for anyone who never stored one.
		return preferences.getInt("gaze_calibration_point_count", KernelConfig.defaultKernelSize);
	}

	public boolean setIrisMatchMinClarityScore(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("iris_match_min_clarity_score", value);
		return editor.commit();
	}

	public boolean setIrisRegisterCaptureTimeOut(long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("iris_register_capture_time_out", value);
		return editor.commit();
	}

	public boolean setSaveMatchData(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("save_match_data", value);
		return editor.commit();
	}

	public int getGazeCalibrationPointSequence() {
		// Defaults to 2 when the key has never been written.
		return preferences.getInt("gaze_calibration_point_sequence", 2);
	}

	public boolean setIrisMatchMinGazeAngleScore(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("iris_match_min_gaze_angle_score", value);
		return editor.commit();
	}

	public boolean setSaveRegisterData(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("save_register_data", value);
		return editor.commit();
	}

	public int getGazeSmoothLevel() {
		// Defaults to 5 when the key has never been written.
		return preferences.getInt("gaze_smooth_level", 5);
	}

	public boolean setIrisMatchMinIntegrityScore(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("iris_match_min_integrity_score", value);
		return editor.commit();
	}

	public int getGazeTrackingType() {
		// Defaults to 3 when the key has never been written.
		return preferences.getInt("gaze_tracking_type", 3);
	}

	public boolean setIrisMatchMinQuality(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("iris_match_min_quality", value);
		return editor.commit();
	}

	public boolean setIrisMatchTargetQuality(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("iris_match_target_quality", value);
		return editor.commit();
	}

	public long getIrisMatchCaptureTimeOut() {
		// Defaults to 1000, against 6000 for the register timeout.
		return preferences.getLong("iris_match_capture_time_out", 1000);
	}

	public boolean setIrisRegisterMinBrightnessScore(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("iris_register_min_brightness_score", value);
		return editor.commit();
	}

	public int getIrisMatchMinBrightnessScore() {
		// Match minimums default lower than register minimums. For example, brightness is 30
		// against 40, clarity 20 against 60, and gaze angle 30 against 60.
		return preferences.getInt("iris_match_min_brightness_score", 30);
	}

	public boolean setIrisRegisterMinClarityScore(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("iris_register_min_clarity_score", value);
		return editor.commit();
	}

	public int getIrisMatchMinClarityScore() {
		return preferences.getInt("iris_match_min_clarity_score", 20);
	}

	public boolean setIrisRegisterMinGazeAngleScore(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("iris_register_min_gaze_angle_score", value);
		return editor.commit();
	}

	public int getIrisMatchMinGazeAngleScore() {
		return preferences.getInt("iris_match_min_gaze_angle_score", 30);
	}

	public boolean setIrisRegisterMinIntegrityScore(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("iris_register_min_integrity_score", value);
		return editor.commit();
	}

	public int getIrisMatchMinIntegrityScore() {
		return preferences.getInt("iris_match_min_integrity_score", 30);
	}

	public boolean setIrisRegisterMinQuality(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("iris_register_min_quality", value);
		return editor.commit();
	}

	public int getIrisMatchMinQuality() {
		return preferences.getInt("iris_match_min_quality", 30);
	}

	public boolean setIrisRegisterTargetQuality(int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("iris_register_target_quality", value);
		return editor.commit();
	}

	public int getIrisMatchTargetQuality() {
		return preferences.getInt("iris_match_target_quality", 60);
	}

	public float getIrisMatchPassThreshold() {
		// The int literal 65 widens to 65.0f. The key must have been stored with putFloat, because
		// SharedPreferences throws ClassCastException when a key stored as another type is read
		// with getFloat.
		return preferences.getFloat("iris_match_pass_threshold", 65);
	}

	public long getIrisRegisterCaptureTimeOut() {
		return preferences.getLong("iris_register_capture_time_out", 6000);
	}

	public int getIrisRegisterMinAxialLength() {
		// Defaults to 85 when the key has never been written.
		return preferences.getInt("iris_register_min_axial_length", 85);
	}

	public int getIrisRegisterMinBrightnessScore() {
		return preferences.getInt("iris_register_min_brightness_score", 40);
	}

	public int getIrisRegisterMinClarityScore() {
		return preferences.getInt("iris_register_min_clarity_score", 60);
	}

	public int getIrisRegisterMinGazeAngleScore() {
		return preferences.getInt("iris_register_min_gaze_angle_score", 60);
	}

	public int getIrisRegisterMinIntegrityScore() {
		return preferences.getInt("iris_register_min_integrity_score", 50);
	}

	public int getIrisRegisterMinQuality() {
		return preferences.getInt("iris_register_min_quality", 35);
	}

	public int getIrisRegisterTargetQuality() {
		return preferences.getInt("iris_register_target_quality", 70);
	}

	public boolean isGazeJudgeEnable() {
		return preferences.getBoolean("gaze_calibration_gaze_judge_enable", true);
	}

	public boolean isSaveGazeTrackingCalibrationExceptionImage() {
		// Defaults to false, so saving these images is opt-in.
		return preferences.getBoolean("save_gaze_tracking_calibration_exception_image", false);
	}

	public boolean isSaveGazeTrackingCalibrationImage() {
		return preferences.getBoolean("save_gaze_tracking_calibration_image", false);
	}

	public boolean isSaveIris() {
		return preferences.getBoolean("save_iris", false);
	}
}
