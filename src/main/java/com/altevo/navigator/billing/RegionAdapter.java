/*
 * Feeds a RecyclerView carousel with one cell per continent, each cell backed by a (continent,
 * purchase status) pair in regionStatuses. getItemViewType turns the status ordinal into view type
 * 1, 2 or 3. onCreateViewHolder picks a layout for that type and resizes it by screen orientation,
 * and onBindViewHolder fills in the region name and an image chosen by continent ordinal. context
 * is captured in onAttachedToRecyclerView, and onCreateViewHolder relies on it. getItemCount uses
 * the Continent enum size, so regionStatuses needs at least that many entries before the list
 * binds.
 */
package com.altevo.navigator.billing;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator.ProVersion;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.ViewHolder>
{
  /**
   * Must be assigned from outside before the adapter is used; entries are read by position.
   */
  public ArrayList<Pair<ProVersion.Continent, BuyProVersionMapsActivity.PurchaseStatus>> regionStatuses;
  public Context context;

  @Override
  public int getItemCount()
  {
    // The count comes from the enum, not from regionStatuses.size().
    return ProVersion.Continent.values().length;
  }

  @Override
  public int getItemViewType(int position)
  {
    // Status ordinal 0 gives type 1, ordinal 2 gives type 2, and any other ordinal gives type 3;
    // these numbers match the cases in onCreateViewHolder.
    switch (regionStatuses.get(position).second.ordinal())
    {
      case 0:
        return 1;

      case 2:
        return 2;

      default:
        return 3;
    }
  }

  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
  {
    super.onAttachedToRecyclerView(recyclerView);
    // Needed by onCreateViewHolder to convert dp to pixels.
    context = recyclerView.getContext();
  }

  @Override
  public void onBindViewHolder (@NonNull RegionAdapter.ViewHolder holder, int position)
  {
    ProVersion.Continent continent = regionStatuses.get(position).first;
    holder.text.setText(RegionHelper.getRegionNameRes(continent));

    int imageRes;
    // Uses the same ordinal order as RegionHelper.getRegionNameRes; any ordinal above 7 gets the
    // question-mark icon.
    switch (continent.ordinal())
    {
      case 0:
        imageRes = R.drawable.africa;
        break;

      case 1:
        imageRes = R.drawable.europe;
        break;

      case 2:
        imageRes = R.drawable.latin_america;
        break;

      case 3:
        imageRes = R.drawable.middle_east;
        break;

      case 4:
        imageRes = R.drawable.north_america;
        break;

      case 5:
        imageRes = R.drawable.ne_asia;
        break;

      case 6:
        imageRes = R.drawable.oceania;
        break;

      case 7:
        imageRes = R.drawable.south_asia;
        break;

      default:
        imageRes = R.drawable.ic_alert_question;
        break;
    }
    holder.image.setImageResource(imageRes);
  }

  @NonNull
  @Override
  public RegionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
  {
    View view;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    switch (viewType)
    {
      case 1: // PURCHASED
        view = inflater.inflate(R.layout.item_carousel_region_purchased, parent, false);
        break;

      case 2: // DEMO
        view = inflater.inflate(R.layout.item_carousel_region_demo, parent, false);
        break;

      default: // NOT_PURCHASED
        view = inflater.inflate(R.layout.item_carousel_region, parent, false);
        break;
    }

    // Modify sizes dynamically
    int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics());

    // dp holds the pixels for one density-independent pixel, truncated to int. At density 2.0 it
    // is 2, so landscape cells get a width of 800 px, and portrait cells get a 136 px background
    // with a 108 px icon.
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      int w = dp * 400;
      View root = view.findViewById(R.id.root);
      // Replaces the root's layout params with plain ones: the fixed width, and a height that
      // wraps its content.
      root.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    else
    {
      int s = dp * 68;
      RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(s, s);
      pars.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
      view.findViewById(R.id.list_item_background).setLayoutParams(pars);

      s = dp * 54;
      pars = new RelativeLayout.LayoutParams(s, s);
      pars.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
      // Aligning both top and bottom to the background ties the icon's vertical placement to the
      // background.
      pars.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.list_item_background);
      pars.addRule(RelativeLayout.ALIGN_TOP, R.id.list_item_background);
      view.findViewById(R.id.list_item_icon).setLayoutParams(pars);
    }

    // text and image are set after construction; all three layouts must contain these ids.
    ViewHolder vh = new ViewHolder(view);
    vh.text = view.findViewById(R.id.list_item_text);
    vh.image = view.findViewById(R.id.list_item_icon);

    return vh;
  }

  /**
   * The fields are filled by onCreateViewHolder, not by this constructor.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder
  {
    public TextView text;
    public ImageView image;

    public ViewHolder(View itemView)
    {
      super(itemView);
    }
  }
}
