/*
 * Drives the app under Robolectric the way a device and its user would. The constructor grants
 * location and turns NFC on, and start launches MainActivity. perform then turns one action line
 * into a tap, a key, a scan or a sensor change on the window in front. After each action, settle
 * runs the main looper and applies the activity starts and finishes the app asked for. stack is
 * the back stack, and it changes only through open, launch and close, which follow Android's
 * lifecycle order. find, dialogs, screen and screenshot all read the front activity and its
 * showing dialogs, so they expect a settled stack.
 */
package lv.inpass.edlusapp.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.test.core.app.ApplicationProvider;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lv.inpass.edlusapp.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * Does the host's part for the app under Robolectric: starts the Application and MainActivity as
 * Android does, keeps the activity stack, performs user actions and reports the screen in front.
 */
public final class Device {

  public final Application app = ApplicationProvider.getApplicationContext();
  /**
   * Bottom activity first, front activity last. Each controller drives the lifecycle of its
   * activity, and an entry stays here from launch until close.
   */
  public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

  public Device() {
    // Granted before any activity exists, since Robolectric reports ungranted permissions as
    // denied and no permission dialog is driven here.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    // The feature must be declared before the adapter is fetched below, since getDefaultAdapter
    // yields no adapter on a device without FEATURE_NFC.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
  }

  /**
   * The null intent lets Robolectric build the launch intent. settle then carries out whatever
   * MainActivity started or finished while coming up, so the result may be another activity, or
   * null if the app closed at once.
   */
  public Activity start() {
    stack.add(launch(MainActivity.class, null));
    settle();
    return front();
  }

  public Activity front() {
    // Null once every activity has closed; Launcher stops reading actions on it.
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
  }

  /** Runs the main looper and carries out the activity starts and finishes it produced. */
  public void settle() {
    // At most 20 rounds, so activities that keep starting or finishing each other cannot hang the
    // run. In the usual case the first quiet round returns.
    for (int round = 0; round < 20; round++) {
      ShadowLooper.idleMainLooper();
      boolean changed = false;
      // At most one start is taken per round: first from the application context, then from the
      // activities top down. Any further starts are picked up in later rounds.
      Intent next = shadowOf(app).getNextStartedActivity();
      for (int i = stack.size() - 1; next == null && i >= 0; i--) {
        next = shadowOf(stack.get(i).get()).getNextStartedActivity();
      }
      if (next != null) {
        changed = true;
        open(next);
      }
      // Walks from the top down, so that removing an entry does not shift the entries still to be
      // visited.
      for (int i = stack.size() - 1; i >= 0; i--) {
        ActivityController<? extends Activity> c = stack.get(i);
        if (c.get().isFinishing()) {
          changed = true;
          close(stack.remove(i));
          // When the removed entry was the front one, the activity now in front returns through
          // restart and resume, as when Android uncovers it. The i > 0 check stops this once the
          // stack is empty.
          if (i == stack.size() && i > 0) {
            stack.get(i - 1).restart().resume();
          }
        }
      }
      if (!changed) {
        return;
      }
    }
  }

  private void open(Intent intent) {
    // An intent with no component would leave the app on Android. Here it is only printed, and the
    // stack stays as it was.
    if (intent.getComponent() == null) {
      System.out.println("(system screen: " + intent.getAction() + " " + intent.getData() + ")");
      return;
    }
    try {
      // asSubclass rejects a class that is not an Activity. A component missing from the manifest
      // makes getActivityInfo throw, and both that and a missing class surface as
      // IllegalStateException.
      Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
          || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
      // target is the topmost instance of the requested class, or -1 when the stack holds none.
      int target = stack.size() - 1;
      while (target >= 0 && stack.get(target).get().getClass() != type) {
        target--;
      }
      // Clearing the top finishes the activities above the target, and the target too unless it is single-top.
      if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && target >= 0) {
        // Example: stack [Main, A, B] and a clear-top intent for A give target 1. Without
        // single-top, B and A are closed and a new A is launched. With single-top only B is
        // closed, and A receives the intent.
        while (stack.size() > target + (singleTop ? 1 : 0)) {
          close(stack.remove(stack.size() - 1));
        }
      }
      Activity top = front();
      // A reused activity gets onNewIntent. It may have been stopped while covered, as A was under
      // B, so it is restarted and resumed to come back to the front.
      if (singleTop && top != null && top.getClass() == type && !top.isFinishing()) {
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        controller.newIntent(intent);
        if (!((LifecycleOwner) top).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
          controller.restart().resume();
        }
        return;
      }
      // A covered activity goes down to stopped. A finishing one is skipped here because the next
      // settle round closes it.
      if (top != null && !top.isFinishing()) {
        stack.get(stack.size() - 1).pause().stop();
      }
      stack.add(launch(type, intent));
    } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Creates an activity and brings it to the front; one that finishes in onCreate is only destroyed, as on Android. */
  private static ActivityController<? extends Activity> launch(Class<? extends Activity> type, Intent intent) {
    // Created alone first, so that an activity calling finish in onCreate never gets started or
    // resumed.
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
    return controller.get().isFinishing() ? controller : controller.start().postCreate(null).resume().visible().topActivityResumed(true);
  }

  /** Takes an activity down from the state it is in, as Android does when it is finished or cleared. */
  private static void close(ActivityController<? extends Activity> controller) {
    // The state is read once before any step. Example: a resumed activity is paused, stopped and
    // destroyed, while a stopped one (CREATED) is only destroyed.
    Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
    if (state.isAtLeast(Lifecycle.State.RESUMED)) {
      controller.pause();
    }
    if (state.isAtLeast(Lifecycle.State.STARTED)) {
      controller.stop();
    }
    controller.destroy();
  }

  public void perform(String line) throws Exception {
    // Splits into the action word and the rest of the line: "type name Ann" gives "type" and "name
    // Ann". An empty line yields an empty word, which falls to the default case.
    String[] words = line.trim().split("\\s+", 2);
    String arg = words.length > 1 ? words[1] : "";
    switch (words[0]) {
      case "wait":
        // The argument is in seconds, so "wait 1.5" gives 1500 ms, or 15 steps. Each 100 ms step
        // sleeps in real time, advances the looper clock by the same amount so that delayed tasks
        // fire, and settles the stack.
        long until = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
        while (System.currentTimeMillis() < until) {
          Thread.sleep(100);
          ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
          settle();
        }
        break;
      case "menu":
        menu(arg);
        break;
      case "tap":
        View view = find(arg);
        // The matched text is often a child of the clickable row or button, so the click goes to
        // its nearest clickable ancestor. When there is none, the topmost view in the chain is
        // clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
          view = (View) view.getParent();
        }
        view.performClick();
        break;
      case "up":
        // Toolbar exposes no getter for its navigation button, so the private field is read by
        // reflection.
        Field nav = Toolbar.class.getDeclaredField("mNavButtonView");
        nav.setAccessible(true);
        ((View) nav.get(toolbar(front().getWindow().getDecorView()))).performClick();
        break;
      case "back":
        List<Dialog> dialogs = dialogs();
        // Back first cancels the top dialog, as the back key would. Only with no dialog open does
        // it reach the activity.
        if (!dialogs.isEmpty()) {
          dialogs.get(dialogs.size() - 1).cancel();
        } else {
          front().onBackPressed();
        }
        break;
      case "type":
        type(arg.split("\\s+", 2));
        break;
      case "scan":
        // The argument is a decimal number. toByteArray prepends a sign byte when the top bit is
        // set: 200 gives [0x00, 0xC8], which is cut to [0xC8]. ArrivalHandler reads the bytes back
        // as unsigned, which gives 200 again.
        byte[] id = new BigInteger(arg).toByteArray();
        if (id.length > 1 && id[0] == 0) {
          id = Arrays.copyOfRange(id, 1, id.length);
        }
        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
            .putExtra(NfcAdapter.EXTRA_ID, id)
            .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag());
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        // A turned-off adapter is reported through IllegalArgumentException, which Launcher prints
        // without stopping the run.
        if (!adapter.isEnabled()) {
          throw new IllegalArgumentException("NFC is off: the card is not read");
        }
        ShadowNfcAdapter nfc = shadowOf(adapter);
        // The activity in front takes the tag through its foreground dispatch; without one Android
        // starts the activity whose intent filter takes it.
        if (nfc.getEnabledActivity() == front() && nfc.getIntent() != null) {
          // enableForegroundDispatch hands over a PendingIntent. Its saved intent is copied, and
          // the tag's extras are filled in, as Android does when it delivers the tag.
          Intent dispatch = new Intent(shadowOf(nfc.getIntent()).getSavedIntent());
          dispatch.fillIn(tag, 0);
          open(dispatch);
        } else {
          // Without a foreground dispatch, the tag goes to the activity whose manifest filter
          // resolves ACTION_TAG_DISCOVERED.
          ActivityInfo info = app.getPackageManager().resolveActivity(tag, 0).activityInfo;
          open(tag.setClassName(info.packageName, info.name));
        }
        break;
      case "location":
        // The argument is "latitude longitude" in degrees. A fix is built with 5 m accuracy and
        // the current wall-clock and elapsed-realtime times.
        String[] at = arg.split("\\s+");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(at[0]));
        location.setLongitude(Double.parseDouble(at[1]));
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        break;
      case "nfc":
        // "on" turns NFC on, and any other word turns it off. The front activity is then paused
        // and resumed, so its onPause and onResume run with the new state.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(arg.equals("on"));
        stack.get(stack.size() - 1).pause().resume();
        break;
      case "fingerprint":
        // A fingerprint action with no prompt open is reported rather than ignored.
        if (ShadowBiometricPrompt.getCurrentPrompt() == null) {
          throw new IllegalArgumentException("no fingerprint prompt is open");
        }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        break;
      case "screenshot":
        screenshot(arg);
        break;
      default:
        throw new IllegalArgumentException("unknown action: " + line);
    }
    // Every action ends with settle, so the stack already holds any activity the action started or
    // finished before the screen is read.
    settle();
  }

  /**
   * Only visible toolbar items take part, and titles match case-insensitively. The first match
   * runs its action; otherwise the error lists the visible titles.
   */
  private void menu(String title) {
    Toolbar toolbar = toolbar(front().getWindow().getDecorView());
    Menu menu = toolbar.getMenu();
    List<CharSequence> titles = new ArrayList<>();
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (item.isVisible() && title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
        menu.performIdentifierAction(item.getItemId(), 0);
        return;
      }
      if (item.isVisible()) {
        titles.add(item.getTitle());
      }
    }
    throw new IllegalArgumentException("no menu item " + title + " in " + titles);
  }

  private void type(String[] idAndText) {
    String text = idAndText.length > 1 ? idAndText[1] : "";
    // "search" is a keyword, not a view id. It first tries a menu item whose action view is a
    // SearchView, expanding the item before querying, and otherwise the first SearchView in the
    // front window. In both cases setQuery also submits the query.
    if (idAndText[0].equals("search")) {
      Menu menu = toolbar(front().getWindow().getDecorView()).getMenu();
      for (int i = 0; i < menu.size(); i++) {
        if (menu.getItem(i).getActionView() instanceof SearchView) {
          menu.getItem(i).expandActionView();
          ((SearchView) menu.getItem(i).getActionView()).setQuery(text, true);
          return;
        }
      }
      SearchView search = first(front().getWindow().getDecorView(), SearchView.class);
      if (search == null) {
        throw new IllegalArgumentException("no search field on screen");
      }
      search.setIconified(false);
      search.setQuery(text, true);
      return;
    }
    // Other names are looked up as view ids of the app. Roots are checked in order and the last
    // hit is kept, so a field in the top dialog wins over one in the activity beneath it.
    int id = app.getResources().getIdentifier(idAndText[0], "id", app.getPackageName());
    View field = null;
    for (View root : roots()) {
      if (root.findViewById(id) != null) {
        field = root.findViewById(id);
      }
    }
    // When the id names a view that is not an EditText, the first EditText inside it is used.
    // first returns null for a null view, so a missing id ends in the error below.
    if (!(field instanceof EditText)) {
      field = first(field, EditText.class);
    }
    if (field == null) {
      throw new IllegalArgumentException("no field " + idAndText[0] + " on screen");
    }
    ((EditText) field).setText(text);
  }

  /** Looks in the window in front only: the top dialog when one is open. */
  public View find(String text) {
    // The last root is the top dialog, or the activity's window when no dialog is open.
    List<View> roots = roots();
    View found = findText(roots.get(roots.size() - 1), text);
    if (found != null) {
      return found;
    }
    throw new IllegalArgumentException("nothing on screen reads: " + text);
  }

  /**
   * Depth-first in child order. It returns the first shown view whose text or content description
   * equals the search text, ignoring case. A hidden view is skipped together with its whole
   * subtree.
   */
  private static View findText(View view, String text) {
    if (!view.isShown()) {
      return null;
    }
    if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())
        || text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) {
      return view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = findText(group.getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Depth-first in child order, starting with the view itself. It returns null when nothing
   * matches or when the view is null.
   */
  private static <T extends View> T first(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = first(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static Toolbar toolbar(View root) {
    return first(root, Toolbar.class);
  }

  /** The open dialogs of the activity in front: those of a destroyed or covered activity are not on screen. */
  public List<Dialog> dialogs() {
    List<Dialog> shown = new ArrayList<>();
    // Each dialog's context is unwrapped down to its activity. A dialog whose context leads to no
    // activity is kept, and isShowing drops dialogs that are no longer showing.
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      Context owner = dialog.getContext();
      while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
        owner = ((ContextWrapper) owner).getBaseContext();
      }
      if (dialog.isShowing() && (!(owner instanceof Activity) || owner == front())) {
        shown.add(dialog);
      }
    }
    return shown;
  }

  /**
   * The front window comes first, then the dialogs in the order they were shown, so the last entry
   * is the topmost window.
   */
  private List<View> roots() {
    List<View> roots = new ArrayList<>();
    roots.add(front().getWindow().getDecorView());
    for (Dialog dialog : dialogs()) {
      roots.add(dialog.getWindow().getDecorView());
    }
    return roots;
  }

  /** The visible texts of the screen in front, then those of each open dialog. */
  public String screen() {
    if (front() == null) {
      return "== (no activity: the app has closed) ==\n";
    }
    StringBuilder out = new StringBuilder("== " + front().getClass().getSimpleName() + " ==\n");
    List<View> roots = roots();
    for (int i = 0; i < roots.size(); i++) {
      if (i > 0) {
        out.append("-- dialog --\n");
      }
      describe(roots.get(i), out);
    }
    // The biometric prompt is not part of any view tree here, so it is listed separately by its
    // title.
    if (ShadowBiometricPrompt.getCurrentPrompt() != null) {
      out.append("-- biometric prompt --\n").append(ShadowBiometricPrompt.getCurrentPrompt().getTitle()).append('\n');
    }
    return out.toString();
  }

  /**
   * EditText is tested before TextView because it is a TextView subclass. Example: an empty field
   * with hint "Name" and error "Required" prints "[field] (Name) !Required". A WebView prints its
   * last loaded URL and the cookie stored for it.
   */
  private static void describe(View view, StringBuilder out) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof EditText) {
      EditText field = (EditText) view;
      out.append("[field] ").append(field.getText()).append(field.getText().length() == 0 && field.getHint() != null ? "(" + field.getHint() + ")" : "")
          .append(field.getError() != null ? " !" + field.getError() : "").append('\n');
    } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(view.isClickable() ? "[button] " : "").append(((TextView) view).getText()).append('\n');
    } else if (view instanceof WebView) {
      String url = shadowOf((WebView) view).getLastLoadedUrl();
      out.append("[web] ").append(url).append(" cookie: ").append(CookieManager.getInstance().getCookie(url)).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        describe(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  public void screenshot(String file) throws Exception {
    View decor = front().getWindow().getDecorView();
    // At least 1x1, since createBitmap rejects a zero size and a window that was never laid out
    // measures 0x0.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    decor.draw(canvas);
    for (Dialog dialog : dialogs()) {
      View window = dialog.getWindow().getDecorView();
      // Each dialog is drawn centred over a dark wash. Example: a 300x200 dialog on a 400x720
      // bitmap is shifted by (50, 260).
      canvas.drawColor(Color.argb(96, 0, 0, 0));
      canvas.save();
      canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
      window.draw(canvas);
      canvas.restore();
    }
    try (OutputStream stream = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("(screenshot: " + file + ")");
  }
}
