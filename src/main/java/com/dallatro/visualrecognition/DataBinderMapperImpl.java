/*
 * Maps Android layout resource ids and view tags to the data-binding classes for eighteen layouts
 * of this app, and maps binding-variable ids to their names. A layout id is first turned into a
 * compact internal id from 1 to 18 through a SparseIntArray. The root view's tag is then checked
 * against the one expected tag string before the matching binding class is built. getLayoutId runs
 * the reverse direction, from tag string back to layout id, through a lazily built HashMap.
 * Unknown ids and tags yield null or 0 rather than exceptions, while a known layout with a missing
 * or mismatched tag throws.
 */
package com.dallatro.visualrecognition;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dallatro.visualrecognition.databinding.ActivityDataStorageBindingImpl;
import com.dallatro.visualrecognition.databinding.ActivityFunSelectBindingImpl;
import com.dallatro.visualrecognition.databinding.ActivityGazeTracking2BindingImpl;
import com.dallatro.visualrecognition.databinding.ActivityIrisBindingImpl;
import com.dallatro.visualrecognition.databinding.ActivityIrisRecognitionBindingImpl;
import com.dallatro.visualrecognition.databinding.ActivityMainBindingImpl;
import com.dallatro.visualrecognition.databinding.ActivityPdCalibrateBindingImpl;
import com.dallatro.visualrecognition.databinding.ActivitySettingBindingImpl;
import com.dallatro.visualrecognition.databinding.DialogInputBindingImpl;
import com.dallatro.visualrecognition.databinding.DialogRegisterInputBindingImpl;
import com.dallatro.visualrecognition.databinding.DialogSelectCalibrateDataBindingImpl;
import com.dallatro.visualrecognition.databinding.DialogShowBigImageBindingImpl;
import com.dallatro.visualrecognition.databinding.DialogTipsBindingImpl;
import com.dallatro.visualrecognition.databinding.IrisRecognitionPresentationShowBindingImpl;
import com.dallatro.visualrecognition.databinding.PresentationGazeCalibration2BindingImpl;
import com.dallatro.visualrecognition.databinding.PresentationGazePredict2BindingImpl;
import com.dallatro.visualrecognition.databinding.PresentationIrisRecognitionBindingImpl;
import com.dallatro.visualrecognition.databinding.PresentationPosCalibrationBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the androidx DataBinderMapper contract for this app's layouts; every override answers
 * with null or 0 when the input is not one it recognizes, rather than failing.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal ids run from 1 upward, one per layout. 0 is left unused because SparseIntArray.get
   * returns 0 for a missing key, so getDataBinder can treat 0 as "not one of ours". Adding a
   * layout needs a new constant, an entry in the lookup below, a switch case and an
   * InnerLayoutIdLookup entry.
   */
  private static final int LAYOUT_ACTIVITYDATASTORAGE = 1;

  private static final int LAYOUT_ACTIVITYFUNSELECT = 2;

  private static final int LAYOUT_ACTIVITYGAZETRACKING2 = 3;

  private static final int LAYOUT_ACTIVITYIRIS = 4;

  private static final int LAYOUT_ACTIVITYIRISRECOGNITION = 5;

  private static final int LAYOUT_ACTIVITYMAIN = 6;

  private static final int LAYOUT_ACTIVITYPDCALIBRATE = 7;

  private static final int LAYOUT_ACTIVITYSETTING = 8;

  private static final int LAYOUT_DIALOGINPUT = 9;

  private static final int LAYOUT_DIALOGREGISTERINPUT = 10;

  private static final int LAYOUT_DIALOGSELECTCALIBRATEDATA = 11;

  private static final int LAYOUT_DIALOGSHOWBIGIMAGE = 12;

  private static final int LAYOUT_DIALOGTIPS = 13;

  private static final int LAYOUT_IRISRECOGNITIONPRESENTATIONSHOW = 14;

  private static final int LAYOUT_PRESENTATIONGAZECALIBRATION2 = 15;

  private static final int LAYOUT_PRESENTATIONGAZEPREDICT2 = 16;

  private static final int LAYOUT_PRESENTATIONIRISRECOGNITION = 17;

  private static final int LAYOUT_PRESENTATIONPOSCALIBRATION = 18;

  /**
   * Keyed by R.layout id and valued by the internal ids above; the initial capacity matches the
   * eighteen entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

  static {
    // Filled once during class initialization, so the table is complete before any getDataBinder
    // call can read it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_data_storage, LAYOUT_ACTIVITYDATASTORAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_fun_select, LAYOUT_ACTIVITYFUNSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_gaze_tracking2, LAYOUT_ACTIVITYGAZETRACKING2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_iris, LAYOUT_ACTIVITYIRIS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_iris_recognition, LAYOUT_ACTIVITYIRISRECOGNITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pd_calibrate, LAYOUT_ACTIVITYPDCALIBRATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_input, LAYOUT_DIALOGINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_register_input, LAYOUT_DIALOGREGISTERINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_select_calibrate_data, LAYOUT_DIALOGSELECTCALIBRATEDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_show_big_image, LAYOUT_DIALOGSHOWBIGIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_tips, LAYOUT_DIALOGTIPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.iris_recognition_presentation_show, LAYOUT_IRISRECOGNITIONPRESENTATIONSHOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.presentation_gaze_calibration2, LAYOUT_PRESENTATIONGAZECALIBRATION2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.presentation_gaze_predict2, LAYOUT_PRESENTATIONGAZEPREDICT2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.presentation_iris_recognition, LAYOUT_PRESENTATIONIRISRECOGNITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.presentation_pos_calibration, LAYOUT_PRESENTATIONPOSCALIBRATION);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Missing keys read as 0. For example, a layout id from another module gives 0 here and falls
    // through to the null return at the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag is checked as well as layoutId, so the inflated view must carry the
      // tag that matches the requested layout.
      final Object tag = view.getTag();
      if(tag == null) {
        // A RuntimeException, rather than the IllegalArgumentException below, marks a root view
        // with no tag at all, before any per-layout check.
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag: the layout path plus "_0". For example,
      // R.layout.dialog_tips maps to 13, and a root tagged "layout/dialog_tips_0" yields a
      // DialogTipsBindingImpl. Any other non-null tag throws IllegalArgumentException naming the
      // layout and the received tag.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDATASTORAGE: {
          // equals is called on the literal, so a tag that is not a String just fails the
          // comparison instead of throwing ClassCastException.
          if ("layout/activity_data_storage_0".equals(tag)) {
            return new ActivityDataStorageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_data_storage is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFUNSELECT: {
          if ("layout/activity_fun_select_0".equals(tag)) {
            return new ActivityFunSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_fun_select is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGAZETRACKING2: {
          if ("layout/activity_gaze_tracking2_0".equals(tag)) {
            return new ActivityGazeTracking2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_gaze_tracking2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIRIS: {
          if ("layout/activity_iris_0".equals(tag)) {
            return new ActivityIrisBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_iris is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIRISRECOGNITION: {
          if ("layout/activity_iris_recognition_0".equals(tag)) {
            return new ActivityIrisRecognitionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_iris_recognition is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPDCALIBRATE: {
          if ("layout/activity_pd_calibrate_0".equals(tag)) {
            return new ActivityPdCalibrateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pd_calibrate is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGINPUT: {
          if ("layout/dialog_input_0".equals(tag)) {
            return new DialogInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_input is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGREGISTERINPUT: {
          if ("layout/dialog_register_input_0".equals(tag)) {
            return new DialogRegisterInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_register_input is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSELECTCALIBRATEDATA: {
          if ("layout/dialog_select_calibrate_data_0".equals(tag)) {
            return new DialogSelectCalibrateDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_select_calibrate_data is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSHOWBIGIMAGE: {
          if ("layout/dialog_show_big_image_0".equals(tag)) {
            return new DialogShowBigImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_show_big_image is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTIPS: {
          if ("layout/dialog_tips_0".equals(tag)) {
            return new DialogTipsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_tips is invalid. Received: " + tag);
        }
        case  LAYOUT_IRISRECOGNITIONPRESENTATIONSHOW: {
          if ("layout/iris_recognition_presentation_show_0".equals(tag)) {
            return new IrisRecognitionPresentationShowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for iris_recognition_presentation_show is invalid. Received: " + tag);
        }
        case  LAYOUT_PRESENTATIONGAZECALIBRATION2: {
          if ("layout/presentation_gaze_calibration2_0".equals(tag)) {
            return new PresentationGazeCalibration2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for presentation_gaze_calibration2 is invalid. Received: " + tag);
        }
        case  LAYOUT_PRESENTATIONGAZEPREDICT2: {
          if ("layout/presentation_gaze_predict2_0".equals(tag)) {
            return new PresentationGazePredict2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for presentation_gaze_predict2 is invalid. Received: " + tag);
        }
        case  LAYOUT_PRESENTATIONIRISRECOGNITION: {
          if ("layout/presentation_iris_recognition_0".equals(tag)) {
            return new PresentationIrisRecognitionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for presentation_iris_recognition is invalid. Received: " + tag);
        }
        case  LAYOUT_PRESENTATIONPOSCALIBRATION: {
          if ("layout/presentation_pos_calibration_0".equals(tag)) {
            return new PresentationPosCalibrationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for presentation_pos_calibration is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the lookup, because every case from 1 to 18 either
    // returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup, so views[0] below is read only when the
    // array has at least one element.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for a known layout whose first view has a tag this method
      // returns null; only a null tag throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without touching InnerLayoutIdLookup, so its map is not built on that
    // path.
    if (tag == null) {
      return 0;
    }
    // Reverses the tag check in getDataBinder: "layout/activity_main_0" gives
    // R.layout.activity_main. An unknown tag gets null from the map and becomes 0 through the
    // check below, which avoids a NullPointerException when unboxing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0, 1 or 2, because SparseArray.get returns null for a
    // missing key; id 0 maps to "_all".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 fits the single dependency added. The list holds the base-adapters mapper from
    // the androidx data binding library, so a caller can consult it for layouts and ids this class
    // does not know.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the variable-id names. As a nested static class, it is initialized on the first access
   * to sKeys, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "appViewModel");
      sKeys.put(2, "viewModel");
    }
  }

  /**
   * Maps each tag string to its R.layout id and is built lazily on first use in getLayoutId. Its
   * eighteen keys are the same tag strings that getDataBinder compares against, so the two must be
   * edited together.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

    static {
      sKeys.put("layout/activity_data_storage_0", R.layout.activity_data_storage);
      sKeys.put("layout/activity_fun_select_0", R.layout.activity_fun_select);
      sKeys.put("layout/activity_gaze_tracking2_0", R.layout.activity_gaze_tracking2);
      sKeys.put("layout/activity_iris_0", R.layout.activity_iris);
      sKeys.put("layout/activity_iris_recognition_0", R.layout.activity_iris_recognition);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_pd_calibrate_0", R.layout.activity_pd_calibrate);
      sKeys.put("layout/activity_setting_0", R.layout.activity_setting);
      sKeys.put("layout/dialog_input_0", R.layout.dialog_input);
      sKeys.put("layout/dialog_register_input_0", R.layout.dialog_register_input);
      sKeys.put("layout/dialog_select_calibrate_data_0", R.layout.dialog_select_calibrate_data);
      sKeys.put("layout/dialog_show_big_image_0", R.layout.dialog_show_big_image);
      sKeys.put("layout/dialog_tips_0", R.layout.dialog_tips);
      sKeys.put("layout/iris_recognition_presentation_show_0", R.layout.iris_recognition_presentation_show);
      sKeys.put("layout/presentation_gaze_calibration2_0", R.layout.presentation_gaze_calibration2);
      sKeys.put("layout/presentation_gaze_predict2_0", R.layout.presentation_gaze_predict2);
      sKeys.put("layout/presentation_iris_recognition_0", R.layout.presentation_iris_recognition);
      sKeys.put("layout/presentation_pos_calibration_0", R.layout.presentation_pos_calibration);
    }
  }
}
