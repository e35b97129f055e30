/*
 * Presents the routing point sets held by the RtgNav singleton as a list with one level of
 * folders, and turns list edits back into RtgNav calls. A set whose name starts with GROUP_DEF is
 * a folder, and one that starts with GROUP_ITEM belongs to the folder whose numeric id follows the
 * prefix. reload rebuilds mData for the root (mActive null) or for the open folder, and records in
 * mRemap where each shown row sits in RtgNav's full list. sort, onDrop and addGroup change RtgNav
 * and then call reload. In an open folder, position 0 is an extra "up" row whose item is null, so
 * row positions are one past the mData indexes.
 */
package com.altevo.navigator.myplaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevo.navigator.R;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.utils.StringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyRoutesAdapter extends BaseAdapter
{
	/**
	 * Names look like "!#FOLDER <id> <title>" for a folder and "!#IN <folder id> <title>" for a
	 * member, where the id is the first whitespace-separated token after the prefix.
	 */
	public static final String GROUP_DEF="!#FOLDER ";
	public static final String GROUP_ITEM="!#IN ";

	private class ViewHolder
	{
		public TextView text;
		public ImageView image;
	}
	private String mActive=null;
	private Context mContext;
	private int mCount=0;
	private String mData[]=null;
	/**
	 * Maps a position in mData to the index of the same set in RtgNav.allRoutingPointsSets();
	 * reload fills the keys 0 to mData.length-1.
	 */
	private SparseIntArray mRemap;
	
	private final StringComparator mComparator;
	public static String getName(String data)
	{
		return getName(data, false);
	}
	/**
	 * Strips the prefix and the id token and rejoins the rest with single spaces, so "!#FOLDER 3
	 * Summer  trips" gives "Summer trips"; null, the up row, gives "..". For a member, groupWithId
	 * keeps what is left after removing one level, so "!#IN 2 !#IN 5 Hike" gives "!#IN 5 Hike";
	 * otherwise the remainder is named again recursively and gives "Hike".
	 */
	public static String getName(String data, boolean groupWithId)
	{
		if(data==null) data="..";
		else
		{
			StringBuilder sb=new StringBuilder(data);

			if(sb.toString().startsWith(GROUP_DEF))
			{
				sb=new StringBuilder(sb.substring(GROUP_DEF.length()));
				String a[]=sb.toString().split("\\s+");
				StringBuilder sb2=new StringBuilder();
				for(int i=1;i<a.length;i++) // Skip the leading group id
				{
					sb2.append(a[i]);
					if(i!=a.length-1) sb2.append(" ");
				}
				data=sb2.toString();
			}
			else if(sb.toString().startsWith(GROUP_ITEM))
			{
				sb=new StringBuilder(sb.substring(GROUP_ITEM.length()));
				String a[]=sb.toString().split("\\s+");
				StringBuilder sb2=new StringBuilder();
				for(int i=1;i<a.length;i++) // Skip the leading group id
				{
					sb2.append(a[i]);
					if(i!=a.length-1) sb2.append(" ");
				}
				if(groupWithId) data=sb2.toString(); else data=getName(sb2.toString());
			}

		}
		return data;
	}
	public MyRoutesAdapter(Context context)
	{
		mContext=context;
		mComparator=new StringComparator(mContext);
		reload();
	}
	public boolean hasUp()
	{
		return mActive!=null;
	}

	@Override public boolean hasStableIds() {return false;}
	@Override public int getCount()
	{
		if(hasUp()) return mData.length+1;
		return mData.length;
	}
	/**
	 * Peels off every leading GROUP_ITEM level before testing for GROUP_DEF, so a folder name
	 * stored inside a folder still counts as a folder.
	 */
	public boolean isGroup(int position)
	{
		String input=(String) getItem(position);
		while(input!=null && input.startsWith(GROUP_ITEM))
		{
			StringBuilder sb=new StringBuilder(input);
			sb=new StringBuilder(sb.substring(GROUP_ITEM.length()));
			String a[]=sb.toString().split("\\s+");
			StringBuilder sb2=new StringBuilder();
			for(int i=1;i<a.length;i++) // Skip the leading group id
			{
				sb2.append(a[i]);
				if(i!=a.length-1) sb2.append(" ");
			}
			input=sb2.toString();
		}
		// The "up" entry (null) is shown as a group too
		return input==null || input.startsWith(GROUP_DEF);
	}
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder;
		// A recycled view with its drawing cache enabled is not reused; a new row is inflated
		// instead.
		if (view == null || view.isDrawingCacheEnabled())
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.lv_dnd_image_item, null, false);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.text);
			holder.image = (ImageView) view.findViewById(R.id.image);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		
		holder.text.setText(getName((String)getItem(position)));
		Drawable d=mContext.getResources().getDrawable(isGroup(position) ? R.drawable.ic_folder_48dp : R.drawable.ic_route_grey_48dp);
		d.setBounds(0, 0, holder.image.getWidth(), holder.image.getHeight());
		holder.image.setImageDrawable(d);
		return view;
	}
	public boolean isSuitableForDrag(int position)
	{
		if(hasUp() && position==0)
		{
			return false;
		}
		return true;
	}
	@Override
	public Object getItem(int position)
	{
		if(hasUp())
		{
			if(position==0) return null;
			return mData[position-1];
		}
		return mData[position];
	}

	@Override
	public long getItemId(int position)	{ return position;	}
	public boolean isEmpty() { return getCount()==0; }

	public String getActive() {	return mActive; }
	public void setActive(String active) { mActive=active; reload(); }

	/**
	 * Picks one more than the largest existing folder id, or 0 when there are none, so ids 0 and 4
	 * give "!#FOLDER 5 <group>"; an unparsable id counts as -1 and cannot lower the result.
	 */
	public void addGroup(String group)
	{
		RtgNav r=RtgNav.getInstance();
		String names[]=r.allRoutingPointsSets();
		int gid=0;
		for(String s : names)
		{
			if(s.startsWith(GROUP_DEF))
			{
				int id=getIndex(s.substring(GROUP_DEF.length()));
				if(gid<=id) gid=id+1;
			}
		}
		r.createRoutingPoints(GROUP_DEF+gid+" "+group);
		reload();
	}
	/**
	 * Puts folders first, then routes, each sorted by mComparator with !asc passed through, and
	 * hands RtgNav a permutation of its full list so that only the shown sets change places.
	 */
	public void sort(final boolean asc)
	{
		String tmp[]=new String[mData.length];
		for(int i=0;i<mData.length;i++) tmp[i]=""+mData[i];
		List<String> f=new ArrayList<String>();
		List<String> be=new ArrayList<String>();
		for(String name : mData)
		{
			if(name.startsWith(GROUP_DEF)) f.add(name);
			else be.add(name);
		}
		if(f.size()>0)
		{
			Collections.sort(f, (lhs, rhs) -> {
				// Cuts at the second space, past the prefix and the id, so folders are ordered by
				// title alone; both sides keep the leading space.
				int lhsSpace=lhs.indexOf(" ", lhs.indexOf(" ")+1);
				int rhsSpace=rhs.indexOf(" ", rhs.indexOf(" ")+1);
				return mComparator.compare(lhs.substring(lhsSpace), rhs.substring(rhsSpace), !asc);
			});
		}
		if(be.size()>0)
		{
			Collections.sort(be, (lhs, rhs) -> mComparator.compare(lhs, rhs, !asc));
		}
		f.addAll(be);
		// The sorted list has the same length as mData, so it is copied into the existing array.
		mData=f.toArray(mData);
		// prev[i] is the old mData position of the name now at i; each matched tmp slot is blanked
		// so that duplicate names map to distinct old positions.
		int prev[]=new int[mData.length];
		for(int i=0;i<prev.length;i++)
		{
			for(int j=0;j<mData.length;j++) if(mData[i].compareTo(tmp[j])==0) { prev[i]=j; tmp[j]=""; break; }
		}
		// ord starts as the identity over all mCount sets, and each shown slot mRemap(i) then
		// receives the store index of the set that moved there. Example: swapping shown sets at
		// store indexes 1 and 3 gives prev {1,0} and ord [0,3,2,1].
		int ord[]=new int[mCount];
		for(int i=0;i<mCount;i++) ord[i]=i;
		for(int i=0;i<prev.length;i++) ord[mRemap.get(i)]=mRemap.get(prev[i]);
		RtgNav.getInstance().sortRoutingPointsSets(ord);
		reload();
	}

	/**
	 * Reads the leading whitespace-separated integer, so "7 Alps" gives 7; returns -1 and prints
	 * the stack trace when the token is missing or not a number.
	 */
	public int getIndex(String data)
	{
		int id=-1;
		try {
			id=Integer.parseInt(data.split("\\s+")[0]);
		} catch(Exception e) { e.printStackTrace(); }

		return id;
	}
	/**
	 * At the root every set without GROUP_ITEM is shown, folders included; with a folder open,
	 * only members whose folder id equals the id in mActive are shown, so mActive must begin with
	 * GROUP_DEF. mCount keeps the size of the full store for sort.
	 */
	public void reload()
	{
		RtgNav r=RtgNav.getInstance();
		String names[]=r.allRoutingPointsSets();
		mCount=names.length;
		mRemap=new SparseIntArray();
		ArrayList<String> r2=new ArrayList<String>();
		if(mActive==null)
		{
			for(int i=0;i<names.length;i++)
			{
				if(!names[i].startsWith(GROUP_ITEM))
				{
					mRemap.put(r2.size(), i);
					r2.add(names[i]);
				}
			}
		}
		else
		{
			int id=getIndex(mActive.substring(GROUP_DEF.length()));
			for(int i=0;i<names.length;i++)
			{
				if(names[i].startsWith(GROUP_ITEM))
				{
					if(getIndex(names[i].substring(GROUP_ITEM.length()))==id)
					{
						mRemap.put(r2.size(), i);
						r2.add(names[i]);
					}
				}
			}
		}
		mData=new String[r2.size()];
		for(int i=0;i<mData.length;i++)	mData[i]=r2.get(i);
		notifyDataSetChanged();
	}


	/**
	 * Searches mData only, so the result does not count the up row; returns -1 when no name is
	 * equal.
	 */
	public int getSetIndex(String name)
	{
		for(int i=0;i<mData.length;i++) if(mData[i].equals(name)) return i;
		return -1;
	}

	/**
	 * Both indexes are list positions, including the up row when a folder is open; mRemap takes
	 * mData positions, hence the -1 in the folder case.
	 */
	public void onDrop(int oldIndex, int newIndex)
	{
		if(oldIndex<0 || oldIndex>mData.length) return;
		RtgNav rtgNav=RtgNav.getInstance();
		String oldObject=(String) getItem(oldIndex);

		if(hasUp())
		{
			// Dropping on the up row removes one GROUP_ITEM level from the name, which moves the
			// set to the parent list.
			if(newIndex==0) // Change to root
			{
				rtgNav.renameRoutingPointsSet(oldObject, getName(oldObject, true));
			}
			else
			{
				rtgNav.moveRoutingPointsSet(mRemap.get(oldIndex-1), mRemap.get(newIndex-1));
			}
		}
		else
		{
			// At the root, dropping on a folder renames the set to "!#IN <folder id> <old name>";
			// dropping on any other row reorders the store.
			if(isGroup(newIndex))
			{
				oldObject=GROUP_ITEM+getIndex(((String)getItem(newIndex)).substring(GROUP_DEF.length()))+" "+oldObject;
				rtgNav.renameRoutingPointsSet((String) getItem(oldIndex), oldObject);
			}
			else rtgNav.moveRoutingPointsSet(mRemap.get(oldIndex), mRemap.get(newIndex));
		}
		reload();
	}
}
