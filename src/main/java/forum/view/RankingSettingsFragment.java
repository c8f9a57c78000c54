/*
 * Offers two rank-name choices stored as a string key in the default preferences, with no stored
 * value counting as the first key. onLoadData installs one GenderSection whose rows come from the
 * two parallel arrays. Each bind reads the stored key to decide which radio is on, and tapping a
 * row goes through selectGender, which writes the key and closes the screen. The presenter and
 * view created here do nothing, so all the work happens in this fragment.
 */
package forum.view;

import android.app.Activity;
import android.content.Context;

import app.section.Section;
import app.ui.base.BaseFragment;
import app.view.lifecycle.ViewLifecycle;
import mvp.MvpView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * The ranking settings screen: the player picks male or female rank names. The choice is stored
 * under the preference BkDatabase.getGenderedPlayerRankTable reads; a changed choice closes the
 * screen with RESULT_OK so the ranking overview reloads.
 */
public class RankingSettingsFragment extends BaseFragment<ViewLifecycle, MvpView> {
  private static final String PREFS_KEY_SELECTED_GENDER = "PREFS_KEY_SELECTED_GENDER";
  /**
   * GENDERS and GENDER_TITLES are matched by index, and itemCount2 counts GENDERS while bindCell
   * reads GENDER_TITLES, so both arrays must keep the same length and order.
   */
  private static final String[] GENDERS = {"MALE_GENDER", "FEMALE_GENDER"};
  private static final int[] GENDER_TITLES = {R.string.rank_names_male, R.string.rank_names_female};

  @Override
  protected ViewLifecycle createPresenter() {
    return new ViewLifecycle() {
      @Override
      public void attachObserver(MvpView view) {
      }

      @Override
      public void onDestroyView() {
      }
    };
  }

  @Override
  protected MvpView createView() {
    return new MvpView() {
    };
  }

  @Override
  public int getModalTitleResId() {
    return R.string.rank_settings_title;
  }

  @Override
  protected void onLoadData() {
    contentHelper.setSections(new GenderSection());
  }

  private void selectGender(String gender) {
    PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();
    // The same default as in bindCell applies here: with nothing stored, tapping the first row
    // counts as no change.
    if (!gender.equals(preferences.getString(PREFS_KEY_SELECTED_GENDER, GENDERS[0]))) {
      preferences.edit().putString(PREFS_KEY_SELECTED_GENDER, gender).apply();
      // RESULT_OK is sent only when the key really changed; for example, with "MALE_GENDER"
      // stored, tapping the female row writes "FEMALE_GENDER" and returns OK.
      finishWithResultCode(Activity.RESULT_OK);
    } else {
      // Tapping the row that is already on closes the screen without a result, so nothing reloads.
      finishActivity();
    }
  }

  @Override
  public String getLogTag() {
    return "RankingSettingsFragment";
  }

  /** One radio row per rank name set; the stored one is on. */
  private final class GenderSection extends Section {
    @Override
    public int itemCount2() {
      return GENDERS.length;
    }

    @Override
    public Object getItem(int position) {
      return GENDERS[position];
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
      // The preference is read again on every bind, so the radios always follow the stored value.
      String selected = ResourceManager.getInstance().getDefaultPreferences()
          .getString(PREFS_KEY_SELECTED_GENDER, GENDERS[0]);
      MainCell row = (MainCell) cell;
      row.setTitleRes(context, GENDER_TITLES[position]);
      // The listener takes the position of this bind, so it selects the key of the row it was
      // bound to.
      row.setRadio(GENDERS[position].equals(selected), () -> selectGender(GENDERS[position]));
    }

    @Override
    public Class cellClass(int position) {
      return MainCell.class;
    }

    @Override
    public String sectionName() {
      return "RankingSettingsFragment.GenderSection";
    }
  }
}
