/*
 * Maps layout resource ids and view tags to the ViewDataBinding classes for ten layouts. A static
 * table turns each R.layout id into a local constant. getDataBinder switches on that constant,
 * checks the root view's tag against the expected "layout/<name>_0" string and constructs the
 * matching binding. getLayoutId and convertBrIdToString answer the reverse lookups from two nested
 * static tables, and collectDependencies adds the base adapters mapper. The constants, the lookup
 * table, the tag strings and the switch must all be changed together when a layout is added.
 */
package lv.inpass.edlusapp;

import app.databinding.ActiveAccountsBinding;
import app.databinding.CardCheckBinding;
import app.databinding.CardRegistrationBinding;
import app.databinding.DialogCardDataBinding;
import app.databinding.DialogSystemInfoBinding;
import app.databinding.ItemAccountBinding;
import app.databinding.MainBinding;
import app.databinding.RegistrationBinding;
import app.databinding.SceneCardAccountDisabledBinding;
import app.databinding.SceneCardSuccessBinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local layout numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * can only mean an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYACTIVEACCOUNTS = 1;

  private static final int LAYOUT_ACTIVITYCARDCHECK = 2;

  private static final int LAYOUT_ACTIVITYCARDREGISTRATION = 3;

  private static final int LAYOUT_ACTIVITYMAIN = 4;

  private static final int LAYOUT_ACTIVITYREGISTRATION = 5;

  private static final int LAYOUT_DIALOGCARDDATA = 6;

  private static final int LAYOUT_DIALOGSYSTEMINFO = 7;

  private static final int LAYOUT_ITEMACCOUNT = 8;

  private static final int LAYOUT_SCENECARDACCOUNTDISABLED = 9;

  private static final int LAYOUT_SCENECARDSUCCESS = 10;

  /**
   * Keyed by R.layout id and valued by the local constants above. It is sized for the ten entries
   * put in by the static block.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_active_accounts, LAYOUT_ACTIVITYACTIVEACCOUNTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_card_check, LAYOUT_ACTIVITYCARDCHECK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_card_registration, LAYOUT_ACTIVITYCARDREGISTRATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_registration, LAYOUT_ACTIVITYREGISTRATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_card_data, LAYOUT_DIALOGCARDDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_system_info, LAYOUT_DIALOGSYSTEMINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_account, LAYOUT_ITEMACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scene_card_account_disabled, LAYOUT_SCENECARDACCOUNTDISABLED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scene_card_success, LAYOUT_SCENECARDSUCCESS);
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A value above zero means the layout id is in this table. Any other id falls through to the
    // null return at the end.
    if(localizedLayoutId > 0) {
      // The binding is chosen only after matching the root view's tag, so an untagged view cannot
      // be bound and fails here.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACTIVEACCOUNTS: {
          // Only the exact tag string is accepted. Any other tag, such as one from a different
          // layout, throws with the received tag in the message, and each case below follows the
          // same pattern.
          if ("layout/activity_active_accounts_0".equals(tag)) {
            return new ActiveAccountsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_active_accounts is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCARDCHECK: {
          if ("layout/activity_card_check_0".equals(tag)) {
            return new CardCheckBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_card_check is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCARDREGISTRATION: {
          if ("layout/activity_card_registration_0".equals(tag)) {
            return new CardRegistrationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_card_registration is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new MainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTRATION: {
          if ("layout/activity_registration_0".equals(tag)) {
            return new RegistrationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_registration is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCARDDATA: {
          if ("layout/dialog_card_data_0".equals(tag)) {
            return new DialogCardDataBinding(view, component);
          }
          throw new IllegalArgumentException("The tag for dialog_card_data is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSYSTEMINFO: {
          if ("layout/dialog_system_info_0".equals(tag)) {
            return new DialogSystemInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_system_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMACCOUNT: {
          if ("layout/item_account_0".equals(tag)) {
            return new ItemAccountBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_account is invalid. Received: " + tag);
        }
        case  LAYOUT_SCENECARDACCOUNTDISABLED: {
          if ("layout/scene_card_account_disabled_0".equals(tag)) {
            return new SceneCardAccountDisabledBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for scene_card_account_disabled is invalid. Received: " + tag);
        }
        case  LAYOUT_SCENECARDSUCCESS: {
          if ("layout/scene_card_success_0".equals(tag)) {
            return new SceneCardSuccessBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for scene_card_success is invalid. Received: " + tag);
        }
      }
    }
    // Reached for layout ids not in the lookup table, where null means this mapper has no binding
    // for them.
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The multi-view form returns null for a null or empty array before any lookup, because the
    // tag is read from views[0].
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked and no binding is built, so every
    // path through this method returns null or throws.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The reverse of the single-view switch: a tag such as "layout/item_account_0" maps to
    // R.layout.item_account, and a tag not in the table gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public final String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id not in InnerBrLookup, so callers get null rather than
    // an exception.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // Sized for the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static final class InnerBrLookup {
    /**
     * Holds 17 variable names under ids 0 to 16 and is read only by convertBrIdToString.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(17);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "account");
      sKeys.put(2, "active");
      sKeys.put(3, "activeAccounts");
      sKeys.put(4, "appVersion");
      sKeys.put(5, "arrivalDate");
      sKeys.put(6, "arrived");
      sKeys.put(7, "card");
      sKeys.put(8, "company");
      sKeys.put(9, "currentDate");
      sKeys.put(10, "date");
      sKeys.put(11, "dateArrived");
      sKeys.put(12, "deviceSerial");
      sKeys.put(13, "geoFenceEnforced");
      sKeys.put(14, "leaveDate");
      sKeys.put(15, "location");
      sKeys.put(16, "permitNumber");
    }
  }

  public static final class InnerLayoutIdLookup {
    /**
     * Tag-to-layout table used by getLayoutId. Its keys are the same strings that the switch in
     * getDataBinder compares against.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout/activity_active_accounts_0", R.layout.activity_active_accounts);
      sKeys.put("layout/activity_card_check_0", R.layout.activity_card_check);
      sKeys.put("layout/activity_card_registration_0", R.layout.activity_card_registration);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_registration_0", R.layout.activity_registration);
      sKeys.put("layout/dialog_card_data_0", R.layout.dialog_card_data);
      sKeys.put("layout/dialog_system_info_0", R.layout.dialog_system_info);
      sKeys.put("layout/item_account_0", R.layout.item_account);
      sKeys.put("layout/scene_card_account_disabled_0", R.layout.scene_card_account_disabled);
      sKeys.put("layout/scene_card_success_0", R.layout.scene_card_success);
    }
  }
}
