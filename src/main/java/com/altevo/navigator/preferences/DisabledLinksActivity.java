/*
 * Lists the links that the routing engine reports as disabled and lets the user act on them. The
 * link array is fetched once in onCreate, and the adapter reads it by position, so rows, clicks
 * and delete-all all index the same snapshot. Tapping a row opens a context menu whose actions are
 * dispatched together with that link. The options menu's delete-all item re-enables every listed
 * link and closes the screen.
 */
package com.altevo.navigator.preferences;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.Link;
import com.altevo.navigator.utils.ContextMenu;
import com.altevo.navigator_pro_truck.R;

import unnamed.DialogActionListener;

public class DisabledLinksActivity extends ListActivity
{
  /**
   * Snapshot from RtgNav.getDisabledLinks(). It stays null until onCreate runs, and the adapter
   * methods dereference it.
   */
  public Link[] links = null;

  public class LinksAdapter extends BaseAdapter
  {
    public final DisabledLinksActivity act;

    public LinksAdapter(DisabledLinksActivity act)
    {
      this.act = act;
    }

    @Override
    public int getCount()
    {
      return(links.length);
    }

    @Override
    public boolean isEmpty()
    {
      return(links.length == 0);
    }

    @Override
    public Object getItem(int position)
    {
      return(links[position]);
    }

    @Override
    public long getItemId(int position)
    {
      return(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A row is inflated only when there is no recycled view to reuse; the caption is reset for
      // every position either way.
      if (convertView == null)
      {
        LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.lv_one_row, null);
      }

      TextView text = (TextView)convertView.findViewById(R.id.caption);
      text.setText(RtgNav.getInstance().getLinkDescription(links[position]));

      return(convertView);
    }
  }

  public LinksAdapter adapter = null;


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Runs before super.onCreate and setContentView, ahead of any layout inflation.
    MpfcActivity.applyTheme(this, this.getTheme());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_disabledlinks);

    links = RtgNav.getInstance().getDisabledLinks();
    adapter = new LinksAdapter(this);
    setListAdapter(adapter);

    // tint the icon white
    ImageView icon = (ImageView) findViewById(R.id.icon);
    Drawable d = icon.getDrawable();
    d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

    MpfcActivity.setupToolbar(findViewById(R.id.my_toolbar), findViewById(android.R.id.list), false, null, getResources());
  }

  public static final int MENU_DELETE_ALL = 0;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(Menu.NONE, MENU_DELETE_ALL, Menu.NONE, R.string.disabledlinks_deleteall);
    return(true);
  }

  @Override
  public void onListItemClick(ListView lv, View v, int position, long id)
  {
    super.onListItemClick(lv, v, position, id);

    Link link = links[position];

    // Two resource arrays: the action ids go to the listener and the captions are shown in the
    // menu.
    final String[] actions = getResources().getStringArray(R.array.disabledlinks_actions_ids);
    final String[] contxt_items = getResources().getStringArray(R.array.disabledlinks_actions_names);

    String caption = RtgNav.getInstance().getLinkDescription(links[position]);

    ContextMenu.createContextMenu(this, caption, contxt_items, new DialogActionListener(0, this, actions, link),
      null, R.drawable.ic_alert_question).show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case MENU_DELETE_ALL:
      {
        // Each link is re-enabled through RtgNav; the list is not refreshed because the activity
        // finishes right after.
        for (Link link : links)
          RtgNav.getInstance().enableLink(link);
        finish();
        return(true);
      }
    }
    // Unknown menu items are also reported as handled.
    return(true);
  }
}
