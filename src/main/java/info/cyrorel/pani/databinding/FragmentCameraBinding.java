/*
 * Gives typed access to the views of the fragment_camera layout, whose root is a DrawerLayout. The
 * two inflate overloads parse the layout and pass its root to bind. bind looks up each required
 * child by id in a fixed order and stops at the first one that is absent. When every lookup
 * succeeds, the views go to the private constructor and are kept in final fields; otherwise bind
 * throws a NullPointerException naming the missing resource. getRoot returns the same DrawerLayout
 * that drawerLayout holds.
 */
package info.cyrorel.pani.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import info.cyrorel.pani.R;
import info.cyrorel.pani.utils.AutoFitSurfaceView;

public final class FragmentCameraBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind stores this same object in drawerLayout
   * too.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ImageButton captureButton;

  /**
   * Not found by id: bind casts the root itself, so this is always the same instance as rootView.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout exposureLayout;

  @NonNull
  public final LinearLayout filenameInputLayout;

  @NonNull
  public final LinearLayout focusLayout;

  @NonNull
  public final TextView framesLabel;

  @NonNull
  public final LinearLayout framesLayout;

  @NonNull
  public final TextView framesValue;

  @NonNull
  public final LinearLayout isoLayout;

  /**
   * The five camera radio buttons are separate fields; bind never checks that they sit inside
   * navRadioCamera.
   */
  @NonNull
  public final RadioButton navCamera10X;

  @NonNull
  public final RadioButton navCamera2X;

  @NonNull
  public final RadioButton navCameraMain;

  @NonNull
  public final RadioButton navCameraTele;

  @NonNull
  public final RadioButton navCameraUw;

  @NonNull
  public final ImageButton navDrawerButton;

  @NonNull
  public final EditText navExposure;

  @NonNull
  public final Button navExposureButton;

  @NonNull
  public final SeekBar navExposureSeekbar;

  @NonNull
  public final EditText navFilenameInput;

  @NonNull
  public final EditText navFocus;

  @NonNull
  public final Button navFocusButton;

  @NonNull
  public final SeekBar navFocusSeekbar;

  @NonNull
  public final Switch navFullResolution;

  @NonNull
  public final EditText navIso;

  @NonNull
  public final Button navIsoButton;

  @NonNull
  public final SeekBar navIsoSeekbar;

  @NonNull
  public final Switch navLockAE;

  @NonNull
  public final Switch navLockAF;

  @NonNull
  public final Switch navLockOIS;

  @NonNull
  public final EditText navMaxFps;

  @NonNull
  public final EditText navMaxFrames;

  @NonNull
  public final RadioGroup navRadioCamera;

  @NonNull
  public final Button navReset;

  @NonNull
  public final NavigationView navView;

  /**
   * Typed as plain View, so any widget class under the overlay id satisfies the lookup; underlay
   * works the same way.
   */
  @NonNull
  public final View overlay;

  @NonNull
  public final RelativeLayout resetLayout;

  @NonNull
  public final View underlay;

  /**
   * Typed as AutoFitSurfaceView, so a plain SurfaceView under view_finder would fail with
   * ClassCastException in bind.
   */
  @NonNull
  public final AutoFitSurfaceView viewFinder;

  /**
   * Private and called only from bind after every lookup has returned a view, so each field is set
   * once and is never null.
   */
  private FragmentCameraBinding(@NonNull DrawerLayout rootView,
      @NonNull ImageButton captureButton, @NonNull DrawerLayout drawerLayout,
      @NonNull LinearLayout exposureLayout, @NonNull LinearLayout filenameInputLayout,
      @NonNull LinearLayout focusLayout, @NonNull TextView framesLabel,
      @NonNull LinearLayout framesLayout, @NonNull TextView framesValue,
      @NonNull LinearLayout isoLayout, @NonNull RadioButton navCamera10X,
      @NonNull RadioButton navCamera2X, @NonNull RadioButton navCameraMain,
      @NonNull RadioButton navCameraTele, @NonNull RadioButton navCameraUw,
      @NonNull ImageButton navDrawerButton, @NonNull EditText navExposure,
      @NonNull Button navExposureButton, @NonNull SeekBar navExposureSeekbar,
      @NonNull EditText navFilenameInput, @NonNull EditText navFocus, @NonNull Button navFocusButton,
      @NonNull SeekBar navFocusSeekbar, @NonNull Switch navFullResolution, @NonNull EditText navIso,
      @NonNull Button navIsoButton, @NonNull SeekBar navIsoSeekbar, @NonNull Switch navLockAE,
      @NonNull Switch navLockAF, @NonNull Switch navLockOIS, @NonNull EditText navMaxFps,
      @NonNull EditText navMaxFrames, @NonNull RadioGroup navRadioCamera, @NonNull Button navReset,
      @NonNull NavigationView navView, @NonNull View overlay, @NonNull RelativeLayout resetLayout,
      @NonNull View underlay, @NonNull AutoFitSurfaceView viewFinder) {
    this.rootView = rootView;
    this.captureButton = captureButton;
    this.drawerLayout = drawerLayout;
    this.exposureLayout = exposureLayout;
    this.filenameInputLayout = filenameInputLayout;
    this.focusLayout = focusLayout;
    this.framesLabel = framesLabel;
    this.framesLayout = framesLayout;
    this.framesValue = framesValue;
    this.isoLayout = isoLayout;
    this.navCamera10X = navCamera10X;
    this.navCamera2X = navCamera2X;
    this.navCameraMain = navCameraMain;
    this.navCameraTele = navCameraTele;
    this.navCameraUw = navCameraUw;
    this.navDrawerButton = navDrawerButton;
    this.navExposure = navExposure;
    this.navExposureButton = navExposureButton;
    this.navExposureSeekbar = navExposureSeekbar;
    this.navFilenameInput = navFilenameInput;
    this.navFocus = navFocus;
    this.navFocusButton = navFocusButton;
    this.navFocusSeekbar = navFocusSeekbar;
    this.navFullResolution = navFullResolution;
    this.navIso = navIso;
    this.navIsoButton = navIsoButton;
    this.navIsoSeekbar = navIsoSeekbar;
    this.navLockAE = navLockAE;
    this.navLockAF = navLockAF;
    this.navLockOIS = navLockOIS;
    this.navMaxFps = navMaxFps;
    this.navMaxFrames = navMaxFrames;
    this.navRadioCamera = navRadioCamera;
    this.navReset = navReset;
    this.navView = navView;
    this.overlay = overlay;
    this.resetLayout = resetLayout;
    this.underlay = underlay;
    this.viewFinder = viewFinder;
  }

  /**
   * Returns the DrawerLayout root, the same instance stored in drawerLayout.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets parent shape the root's layout parameters without attaching
    // the view; attachment, when requested, is done by addView below.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so attachToParent true with a null parent throws
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required child of rootView in one pass. Only the first gap is reported, so when
   * several views are missing, the order of lookups decides which id appears in the message.
   */
  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // id is reassigned before each lookup, so at any break it holds the id of the view that was
      // not found.
      id = R.id.capture_button;
      // A null result means no view under rootView carries this id. If the view found has another
      // class, the assignment throws ClassCastException instead of reaching the missing-view path.
      ImageButton captureButton = ViewBindings.findChildViewById(rootView, id);
      if (captureButton == null) {
        break missingId;
      }

      // The root is cast rather than looked up. Because the cast comes after the capture_button
      // lookup, a non-DrawerLayout root that also lacks that button fails with the missing-view
      // error rather than ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.exposure_layout;
      LinearLayout exposureLayout = ViewBindings.findChildViewById(rootView, id);
      if (exposureLayout == null) {
        break missingId;
      }

      id = R.id.filename_input_layout;
      LinearLayout filenameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (filenameInputLayout == null) {
        break missingId;
      }

      id = R.id.focus_layout;
      LinearLayout focusLayout = ViewBindings.findChildViewById(rootView, id);
      if (focusLayout == null) {
        break missingId;
      }

      id = R.id.frames_label;
      TextView framesLabel = ViewBindings.findChildViewById(rootView, id);
      if (framesLabel == null) {
        break missingId;
      }

      id = R.id.frames_layout;
      LinearLayout framesLayout = ViewBindings.findChildViewById(rootView, id);
      if (framesLayout == null) {
        break missingId;
      }

      id = R.id.frames_value;
      TextView framesValue = ViewBindings.findChildViewById(rootView, id);
      if (framesValue == null) {
        break missingId;
      }

      id = R.id.iso_layout;
      LinearLayout isoLayout = ViewBindings.findChildViewById(rootView, id);
      if (isoLayout == null) {
        break missingId;
      }

      // The radio buttons are fetched before navRadioCamera, so a layout missing both a button and
      // the group reports the button.
      id = R.id.nav_camera_10X;
      RadioButton navCamera10X = ViewBindings.findChildViewById(rootView, id);
      if (navCamera10X == null) {
        break missingId;
      }

      id = R.id.nav_camera_2X;
      RadioButton navCamera2X = ViewBindings.findChildViewById(rootView, id);
      if (navCamera2X == null) {
        break missingId;
      }

      id = R.id.nav_camera_main;
      RadioButton navCameraMain = ViewBindings.findChildViewById(rootView, id);
      if (navCameraMain == null) {
        break missingId;
      }

      id = R.id.nav_camera_tele;
      RadioButton navCameraTele = ViewBindings.findChildViewById(rootView, id);
      if (navCameraTele == null) {
        break missingId;
      }

      id = R.id.nav_camera_uw;
      RadioButton navCameraUw = ViewBindings.findChildViewById(rootView, id);
      if (navCameraUw == null) {
        break missingId;
      }

      id = R.id.nav_drawer_button;
      ImageButton navDrawerButton = ViewBindings.findChildViewById(rootView, id);
      if (navDrawerButton == null) {
        break missingId;
      }

      // The exposure text field, button and seekbar are three independent ids; the focus and iso
      // controls below follow the same pattern.
      id = R.id.nav_exposure;
      EditText navExposure = ViewBindings.findChildViewById(rootView, id);
      if (navExposure == null) {
        break missingId;
      }

      id = R.id.nav_exposure_button;
      Button navExposureButton = ViewBindings.findChildViewById(rootView, id);
      if (navExposureButton == null) {
        break missingId;
      }

      // Only the widget class is fixed here; no range, progress or listener is set on any seekbar.
      id = R.id.nav_exposure_seekbar;
      SeekBar navExposureSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (navExposureSeekbar == null) {
        break missingId;
      }

      id = R.id.nav_filename_input;
      EditText navFilenameInput = ViewBindings.findChildViewById(rootView, id);
      if (navFilenameInput == null) {
        break missingId;
      }

      id = R.id.nav_focus;
      EditText navFocus = ViewBindings.findChildViewById(rootView, id);
      if (navFocus == null) {
        break missingId;
      }

      id = R.id.nav_focus_button;
      Button navFocusButton = ViewBindings.findChildViewById(rootView, id);
      if (navFocusButton == null) {
        break missingId;
      }

      id = R.id.nav_focus_seekbar;
      SeekBar navFocusSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (navFocusSeekbar == null) {
        break missingId;
      }

      // Switch here is android.widget.Switch, so a different switch class under this id fails the
      // assignment with ClassCastException.
      id = R.id.nav_full_resolution;
      Switch navFullResolution = ViewBindings.findChildViewById(rootView, id);
      if (navFullResolution == null) {
        break missingId;
      }

      id = R.id.nav_iso;
      EditText navIso = ViewBindings.findChildViewById(rootView, id);
      if (navIso == null) {
        break missingId;
      }

      id = R.id.nav_iso_button;
      Button navIsoButton = ViewBindings.findChildViewById(rootView, id);
      if (navIsoButton == null) {
        break missingId;
      }

      id = R.id.nav_iso_seekbar;
      SeekBar navIsoSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (navIsoSeekbar == null) {
        break missingId;
      }

      // The three lock switches are looked up one after another, each under its own id.
      id = R.id.nav_lock_AE;
      Switch navLockAE = ViewBindings.findChildViewById(rootView, id);
      if (navLockAE == null) {
        break missingId;
      }

      id = R.id.nav_lock_AF;
      Switch navLockAF = ViewBindings.findChildViewById(rootView, id);
      if (navLockAF == null) {
        break missingId;
      }

      id = R.id.nav_lock_OIS;
      Switch navLockOIS = ViewBindings.findChildViewById(rootView, id);
      if (navLockOIS == null) {
        break missingId;
      }

      id = R.id.nav_max_fps;
      EditText navMaxFps = ViewBindings.findChildViewById(rootView, id);
      if (navMaxFps == null) {
        break missingId;
      }

      id = R.id.nav_max_frames;
      EditText navMaxFrames = ViewBindings.findChildViewById(rootView, id);
      if (navMaxFrames == null) {
        break missingId;
      }

      // The RadioGroup itself is required even though its buttons were already found individually
      // above.
      id = R.id.nav_radio_camera;
      RadioGroup navRadioCamera = ViewBindings.findChildViewById(rootView, id);
      if (navRadioCamera == null) {
        break missingId;
      }

      id = R.id.nav_reset;
      Button navReset = ViewBindings.findChildViewById(rootView, id);
      if (navReset == null) {
        break missingId;
      }

      // NavigationView is the Material component class, so the view under nav_view must be that
      // class or a subclass.
      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.reset_layout;
      RelativeLayout resetLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetLayout == null) {
        break missingId;
      }

      id = R.id.underlay;
      View underlay = ViewBindings.findChildViewById(rootView, id);
      if (underlay == null) {
        break missingId;
      }

      // Last of the 37 id lookups; getting past this check means every required view was found.
      id = R.id.view_finder;
      AutoFitSurfaceView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // drawerLayout is the cast root from above, so the first and third arguments are the same
      // object.
      return new FragmentCameraBinding((DrawerLayout) rootView, captureButton, drawerLayout,
          exposureLayout, filenameInputLayout, focusLayout, framesLabel, framesLayout, framesValue,
          isoLayout, navCamera10X, navCamera2X, navCameraMain, navCameraTele, navCameraUw,
          navDrawerButton, navExposure, navExposureButton, navExposureSeekbar, navFilenameInput,
          navFocus, navFocusButton, navFocusSeekbar, navFullResolution, navIso, navIsoButton,
          navIsoSeekbar, navLockAE, navLockAF, navLockOIS, navMaxFps, navMaxFrames, navRadioCamera,
          navReset, navView, overlay, resetLayout, underlay, viewFinder);
    }
    // Reached only through a break. The message carries the full resource name, such as
    // "info.cyrorel.pani:id/view_finder", rather than the number.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException signals a layout that lacks a required view, not a null argument;
    // callers of either inflate overload see it too, because both end in bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
