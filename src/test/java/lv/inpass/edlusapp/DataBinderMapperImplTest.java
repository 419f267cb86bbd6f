/*
 * Checks the data-binding mapper against the real layouts. Each layout is inflated with the app
 * theme, and its root tag must map back to the layout id. getDataBinder must then return the
 * expected binding class for that root. Further checks cover the edge cases: unknown or null tags
 * give id 0, and a BR id converts to a name or null. An untagged view makes getDataBinder throw,
 * and a wrongly tagged one throws an IllegalArgumentException. A layout without binding, or an
 * empty view array, gives null.
 */
package lv.inpass.edlusapp;

import static org.junit.Assert.*;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {
  /**
   * The context carries AppTheme, so the theme attributes the layouts refer to resolve during
   * inflation.
   */
  private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
  private final DataBinderMapperImpl mapper = new DataBinderMapperImpl();

  /** Each layout, inflated as shipped, gets its binding class from its `_0` tag. */
  @Test
  public void bindsEachLayoutByItsTag() {
    // Each row pairs a layout id with the binding class expected for it.
    Object[][] cases = {
        {R.layout.activity_active_accounts, ActiveAccountsBinding.class},
        {R.layout.activity_card_check, CardCheckBinding.class},
        {R.layout.activity_card_registration, CardRegistrationBinding.class},
        {R.layout.activity_main, MainBinding.class},
        {R.layout.activity_registration, RegistrationBinding.class},
        {R.layout.dialog_card_data, DialogCardDataBinding.class},
        {R.layout.dialog_system_info, DialogSystemInfoBinding.class},
        {R.layout.item_account, ItemAccountBinding.class},
        {R.layout.scene_card_account_disabled, SceneCardAccountDisabledBinding.class},
        {R.layout.scene_card_success, SceneCardSuccessBinding.class},
    };
    for (Object[] c : cases) {
      int layout = (Integer) c[0];
      View root = LayoutInflater.from(context).inflate(layout, null);
      // This is a round trip: the tag written into the inflated root must map back to the same
      // layout id.
      assertEquals(layout, mapper.getLayoutId((String) root.getTag()));
      assertEquals(c[1], mapper.getDataBinder(null, root, layout).getClass());
    }
    // A tag ending in _1 matches none of the tags these layouts carry, so the lookup gives 0, the
    // same as for a null tag.
    assertEquals(0, mapper.getLayoutId("layout/item_account_1"));
    assertEquals(0, mapper.getLayoutId(null));
    // BR id 16 converts to its property name, while id 17 gives null.
    assertEquals("permitNumber", mapper.convertBrIdToString(16));
    assertNull(mapper.convertBrIdToString(17));
  }

  @Test
  public void rejectsMissingAndUnknownTags() {
    View plain = new View(context);
    RuntimeException e = assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, plain, R.layout.item_account));
    assertEquals("view must have a tag", e.getMessage());
    // The View[] overload also throws when its view has no tag.
    assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, new View[] {plain}, R.layout.item_account));
    plain.setTag("layout/item_account_1");
    // A tag that names item_account but is not one the mapper knows raises
    // IllegalArgumentException, and its message names the layout.
    IllegalArgumentException wrong = assertThrows(IllegalArgumentException.class,
        () -> mapper.getDataBinder(null, plain, R.layout.item_account));
    assertTrue(wrong.getMessage().contains("item_account"));
    // a layout without data binding is left to other mappers
    assertNull(mapper.getDataBinder(null, plain, R.layout.view_home));
    // An empty view array gives null rather than an error.
    assertNull(mapper.getDataBinder(null, new View[0], R.layout.item_account));
  }
}
