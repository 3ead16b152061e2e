/*
 * Shows the grenade catalogue as a list of images, one per Composer from Data.getFlattenedData(),
 * and passes the tapped row's index to GunsList through the static psn, which GunsList uses to
 * pick its grenade. A tap on row 3, for example, leaves psn at 3 and opens GunsList showing the HE
 * image.
 */
package com.ralvanix.dark.labs.grenades;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Launcher: lists the grenades of Data.getFlattenedData() as their images. Tapping row k stores k
 * in psn and opens GunsList, whose branches 0 to 7 follow the same order.
 */
public class SectionActivity extends Activity {
  /**
   * Static, so it outlives this activity and holds the last tapped row; GunsListTest sets it
   * directly before building GunsList.
   */
  public static int psn;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ListView list = new ListView(this);
    list.setAdapter(new ArrayAdapter<Composer>(this, 0, Data.getFlattenedData()) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // Every row is an ImageView made here, so a recycled convertView can be cast and reused;
        // the layout id 0 given to ArrayAdapter is never inflated because getView is overridden.
        ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
        image.setImageResource(getItem(position).image);
        return image;
      }
    });
    list.setOnItemClickListener(new OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        psn = position;
        startActivity(new Intent(SectionActivity.this, GunsList.class));
        // Called right after startActivity so the fade applies to this transition; GunsList's back
        // key uses the same pair.
        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
      }
    });
    setContentView(list);
  }
}
