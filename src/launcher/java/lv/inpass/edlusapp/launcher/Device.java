package lv.inpass.edlusapp.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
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
  public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

  public Device() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
  }

  public Activity start() {
    stack.add(Robolectric.buildActivity(MainActivity.class).setup());
    settle();
    return front();
  }

  public Activity front() {
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
  }

  /** Runs the main looper and carries out the activity starts and finishes it produced. */
  public void settle() {
    for (int round = 0; round < 20; round++) {
      ShadowLooper.idleMainLooper();
      boolean changed = false;
      Intent next = shadowOf(app).getNextStartedActivity();
      for (int i = stack.size() - 1; next == null && i >= 0; i--) {
        next = shadowOf(stack.get(i).get()).getNextStartedActivity();
      }
      if (next != null) {
        changed = true;
        open(next);
      }
      for (int i = stack.size() - 1; i >= 0; i--) {
        ActivityController<? extends Activity> c = stack.get(i);
        if (c.get().isFinishing()) {
          changed = true;
          stack.remove(i);
          c.pause().stop().destroy();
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
    if (intent.getComponent() == null) {
      System.out.println("(system screen: " + intent.getAction() + " " + intent.getData() + ")");
      return;
    }
    try {
      Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity top = front();
      if (top != null && top.getClass() == type && !top.isFinishing()) {
        stack.get(stack.size() - 1).newIntent(intent);
        return;
      }
      if (top != null && !top.isFinishing()) {
        stack.get(stack.size() - 1).pause().stop();
      }
      stack.add(Robolectric.buildActivity(type, intent).setup());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  public void perform(String line) throws Exception {
    String[] words = line.trim().split("\\s+", 2);
    String arg = words.length > 1 ? words[1] : "";
    switch (words[0]) {
      case "wait":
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
        while (!view.isClickable() && view.getParent() instanceof View) {
          view = (View) view.getParent();
        }
        view.performClick();
        break;
      case "up":
        Field nav = Toolbar.class.getDeclaredField("mNavButtonView");
        nav.setAccessible(true);
        ((View) nav.get(toolbar(front().getWindow().getDecorView()))).performClick();
        break;
      case "back":
        List<Dialog> dialogs = dialogs();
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
        byte[] id = new BigInteger(arg).toByteArray();
        if (id.length > 1 && id[0] == 0) {
          id = Arrays.copyOfRange(id, 1, id.length);
        }
        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
            .putExtra(NfcAdapter.EXTRA_ID, id)
            .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag());
        stack.get(stack.size() - 1).newIntent(tag);
        break;
      case "location":
        String[] at = arg.split("\\s+");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(at[0]));
        location.setLongitude(Double.parseDouble(at[1]));
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        break;
      case "nfc":
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(arg.equals("on"));
        stack.get(stack.size() - 1).pause().resume();
        break;
      case "fingerprint":
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        break;
      case "screenshot":
        screenshot(arg);
        break;
      default:
        throw new IllegalArgumentException("unknown action: " + line);
    }
    settle();
  }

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
      search.setIconified(false);
      search.setQuery(text, true);
      return;
    }
    int id = app.getResources().getIdentifier(idAndText[0], "id", app.getPackageName());
    View field = null;
    for (View root : roots()) {
      if (root.findViewById(id) != null) {
        field = root.findViewById(id);
      }
    }
    if (!(field instanceof EditText)) {
      field = first(field, EditText.class);
    }
    ((EditText) field).setText(text);
  }

  private View find(String text) {
    List<View> roots = roots();
    for (int i = roots.size() - 1; i >= 0; i--) {
      View found = findText(roots.get(i), text);
      if (found != null) {
        return found;
      }
    }
    throw new IllegalArgumentException("nothing on screen reads: " + text);
  }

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

  public List<Dialog> dialogs() {
    List<Dialog> shown = new ArrayList<>();
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing()) {
        shown.add(dialog);
      }
    }
    return shown;
  }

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
    if (ShadowBiometricPrompt.getCurrentPrompt() != null) {
      out.append("-- biometric prompt --\n").append(ShadowBiometricPrompt.getCurrentPrompt().getTitle()).append('\n');
    }
    return out.toString();
  }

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
    Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    decor.draw(canvas);
    for (Dialog dialog : dialogs()) {
      View window = dialog.getWindow().getDecorView();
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
