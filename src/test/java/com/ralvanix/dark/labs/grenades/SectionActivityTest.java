/*
 * Opens the app from its launcher intent and checks that the list shows eight grenade images in
 * data order. It also checks that tapping row 3 sets psn, starts GunsList with the fade, and that
 * GunsList then shows the HE grenade.
 */
package com.ralvanix.dark.labs.grenades;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionActivityTest {

  /** Opens the app as its launcher icon does. */
  static Activity launch() {
    // Resolved from the manifest's launcher entry, so the assertion below fails if another
    // activity becomes the launcher.
    Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.ralvanix.dark.labs.grenades");
    assertEquals(SectionActivity.class.getName(), launcher.getComponent().getClassName());
    return Robolectric.buildActivity(SectionActivity.class, launcher).setup().visible().get();
  }

  @Test
  public void launcherListsTheEightGrenadesInDataOrder() {
    ListView list = (ListView) shadowOf(launch()).getContentView();
    // Lays out the rows so that getChildAt returns real row views.
    shadowOf(list).populateItems();
    assertEquals(8, list.getCount());
    // This order must match Data.getFlattenedData(), which also drives GunsList's branches 0 to 7.
    int[] images = {R.drawable.flashbang_list, R.drawable.fnv_list, R.drawable.german_list,
        R.drawable.he_list, R.drawable.japanese_list, R.drawable.mle_list,
        R.drawable.pineapple_list, R.drawable.smoke_list};
    for (int k = 0; k < 8; k++) {
      ImageView row = (ImageView) list.getChildAt(k);
      assertEquals(images[k], shadowOf(row.getDrawable()).getCreatedFromResId());
    }
  }

  @Test
  public void tappingARowOpensThatGrenade() {
    Activity section = launch();
    ListView list = (ListView) shadowOf(section).getContentView();
    shadowOf(list).performItemClick(3);
    assertEquals(3, SectionActivity.psn);
    Intent next = shadowOf(section).getNextStartedActivity();
    assertEquals(GunsList.class.getName(), next.getComponent().getClassName());
    assertEquals(R.anim.fadeout, shadowOf(section).getPendingTransitionEnterAnimationResourceId());
    // Built from the recorded intent; psn is still 3 from the tap, so the HE grenade opens.
    GunsList grenade = Robolectric.buildActivity(GunsList.class, next).setup().get();
    ImageView gun = grenade.findViewById(R.id.gun);
    // Compares the resource the image's bitmap was decoded from, since GunsList wraps it in a
    // BitmapDrawable.
    assertEquals(R.drawable.he, shadowOf(((android.graphics.drawable.BitmapDrawable) gun.getDrawable())
        .getBitmap()).getCreatedFromResId());
  }
}
