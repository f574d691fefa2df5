package com.elvator.music.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvator.common.Speaker;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.gesture.GestureEvents;
import com.elvator.common.gesture.GestureHandler;
import com.elvator.common.MenuCommand;
import com.elvator.common.MenuItem;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.music.kc.R;

import java.util.ArrayList;
import java.util.List;

/** A stack of list dialog, can go deep without limitation. */
public class ListStackDialog extends Dialog implements AdapterView.OnItemClickListener
{
  /** A prototype of list dialog content. */
  public abstract static class ListLevel
  {
    /** Get the title of this level. */
    public abstract String getTitle();

    /** Get the list of items. */
    public abstract void loadItems(List<MenuItem> items);

    /** Called when the user clicked a section. */
    public void onSectionClick(ListStackDialog parent, MenuCommand section)
    {
    }

    /** Called when the user selected an item. */
    public void onItemSelect(ListStackDialog parent, MenuItem item)
    {
    }

    /** Called when the user triggered alternative action. */
    public void onAltAction()
    {
    }
  }

  /**
   * The root level is the first entry in the history, so a back press on it dismisses the dialog.
   */
  public ListStackDialog(Context context, ListLevel root)
  {
    super(context, android.R.style.Theme_NoTitleBar_Fullscreen);

    this.current = root;
    history.add(root);
  }

  /** Show a stack of list dialogs. */
  public static void launch(Activity parent, String title, ListLevel root)
  {
    // The title is only announced here and is not shown in the dialog.
    Speaker.getInstance().speak(title);

    new ListStackDialog(parent, root).show();
  }

  /** Reload the content of curent level. */
  public void reload()
  {
    items.clear();
    current.loadItems(items);

    // An empty level goes back at once instead of showing an empty list.
    if (items.isEmpty())
    {
      // Has nothing, go back.
      onBackPressed();
    }
    else
    {
      // Has content
      adapter.notifyDataSetChanged();
    }
  }

  /** Navigate to some other list. */
  public void navigateTo(ListLevel level)
  {
    current = level;

    // save history, avoid duplications: a level already present moves to the top, so back from a
    // revisited level goes to the screen before it.
    history.remove(level);
    history.add(level);

    // update title
    Speaker.getInstance().speak(level.getTitle());

    // update data
    items.clear();
    current.loadItems(items);

    // Back from an empty level calls navigateTo on the previous level, which can step back again
    // if that level is also empty.
    if (items.isEmpty())
    {
      // Has nothing, go back.
      onBackPressed();
    }
    else
    {
      // Has content, reload adapter
      adapter.notifyDataSetChanged();
    }
  }

  /** Called when back button is pressed. */
  @Override
  public void onBackPressed()
  {
    // The history holds the root and every level visited since, with the current one last.
    if (history.size() <= 1)
    {
      // Back is pressed on first level, dismiss dialog
      Speaker.getInstance().speakForce(getContext().getString(R.string.back));
      this.dismiss();
    }
    else
    {
      // removing last, stepping back
      history.remove(history.size() - 1);
      // navigateTo keeps this level last, where it already is.
      ListLevel last = history.get(history.size() - 1);

      // update title
      Speaker.getInstance().speak(getContext().getString(R.string.back) + "," + last.getTitle());

      // update content of last list
      navigateTo(last);
    }
  }

  // ----------------------------------------------------------------------
  // Dialog android methods
  // ----------------------------------------------------------------------

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(com.elvator.support.R.layout.list);

    Context mContext = getContext();

    CommonGestureListView listView = findViewById(com.elvator.support.R.id.list);
    // The list theme comes from a system setting shared by other apps and defaults to theme 1; any
    // other value keeps the layout's default look.
    int listStyle = Settings.System.getInt(mContext.getContentResolver(),
        "ListTouchFormSet", ListTouchFormActivity.LISTTOUCHFORMTHEME_1);
    if(listStyle == ListTouchFormActivity.LISTTOUCHFORMTHEME_1)
    {
      listView.setBackgroundResource(com.elvator.support.R.color.common_list_bg);
      listView.setDivider(mContext.getResources().getDrawable(com.elvator.support.R.color.common_list_divider));
      listView.setDividerHeight(1);
    }
    else if(listStyle == ListTouchFormActivity.LISTTOUCHFORMTHEME_2)
    {
      listView.setBackgroundResource(com.elvator.support.R.color.common_list_bg_2);
      listView.setDivider(mContext.getResources().getDrawable(com.elvator.support.R.color.common_list_divider_2));
      listView.setDividerHeight(1);
    }

    // fling right: alternative action
    listView.setGestureListener(GestureEvents.FLING_RIGHT, new GestureHandler.OnTouchActionListener()
    {
      @Override
      public void onTouchActionPerformed(MotionEvent event, GestureEvents.GestureAction action)
      {
        current.onAltAction();
      }
    });

    // fling left: back
    listView.setGestureListener(GestureEvents.FLING_LEFT, new GestureHandler.OnTouchActionListener()
    {
      @Override
      public void onTouchActionPerformed(MotionEvent event, GestureEvents.GestureAction action)
      {
        onBackPressed();
      }
    });

    // initialize list content
    current.loadItems(items);
    listView.setExtendsTouchFormActivity(false);
    listView.setItemsData(items);
    // The adapter is taken after setItemsData so that notifyDataSetChanged refreshes this same
    // items list.
    adapter = (BaseAdapter) listView.getAdapter();
    listView.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    MenuItem selected = items.get(position);

    // MenuCommand entries are treated as sections; every other item counts as a plain selection.
    if (selected instanceof MenuCommand)
    {
      // when section is pressed
      MenuCommand section = (MenuCommand) selected;
      current.onSectionClick(this, section);
    }
    else
    {
      // when selectable item is selected
      current.onItemSelect(this, selected);
    }
  }

  private final List<MenuItem> items;

  private final List<ListLevel> history;

  private ListLevel current;

  private BaseAdapter adapter;

  {
    items = new ArrayList<MenuItem>();
    history = new ArrayList<ListLevel>();
  }
}
