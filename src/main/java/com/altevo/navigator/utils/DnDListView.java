package com.altevo.navigator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

/**
 * ListView whose items can be reordered by dragging them after a long click.
 */

public class DnDListView extends ListView 
{
	public ImageView dragImageView;
	
	public int touchOffsetY;
	
	public boolean dragging = false;
	
	public Point touchDownPoint;
	
	public View highlightedView;
	
	public int draggedPosition;
	
	public int dropPosition;
	
	public SuitableForDrag suitableForDrag;
	
	public DragListener dragListener;
	
	public DropListener dropListener;
	
	public RemoveListener removeListener;
	
	public DnDListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		setOnItemLongClickListener(new OnItemLongClickListener() {
			/**
			 * Handles long click event, starts dragging.
			 */
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) 
			{
				if (suitableForDrag != null && !suitableForDrag.isSuitable())
					return false;
				
				dragging = true;
				
				// draggedPosition is the adapter position of the pressed item
				draggedPosition = position;
				
				// start dragging
				if (position != AdapterView.INVALID_POSITION) {
					
					int selectedNumber = draggedPosition - getFirstVisiblePosition();

					int[] screenCoordinate = new int[2];
					
					v.getLocationOnScreen(screenCoordinate);
										
					if (touchDownPoint != null)
						startDrag(selectedNumber, screenCoordinate[0], touchDownPoint.y);
				}
				
				return true;
			}
		});
	}

	/**
	 * Handles the touch event of the list views and its items.
	 * Determines if the user is to moving touch or releasing touch.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) 
	{
		int action = event.getAction();
		int curScreenX = (int)event.getX();
		int curScreenY = (int)event.getY();
		
		if (action == MotionEvent.ACTION_DOWN) 
		{
			int pos = pointToPosition(curScreenX, curScreenY);
			
			touchDownPoint = new Point(curScreenX, curScreenY);
			
			// Sets touchOffsetY which help the image view paint
			// at the proper where it used to exactly from the point it was held
			if (pos != INVALID_POSITION) 
			{
				View v = getChildAt(pos - getFirstVisiblePosition());

				touchOffsetY = curScreenY-v.getTop();
				touchOffsetY = touchOffsetY - ((int) event.getRawY() - curScreenY);
			}
		}
		
		if (!dragging) 
		{
			return super.onTouchEvent(event);
		}
		
		switch (action) 
		{
		case MotionEvent.ACTION_DOWN:
			
			break;

		case MotionEvent.ACTION_MOVE:
			
			// continue dragging
			if (dragging) {
				// updates the dragged image's view
				updateDragPosition(0, curScreenY);
				
				final int visibleTop = 0;
			    final int visibleBottom = this.getHeight();

			    final int visibleHeight = visibleBottom - visibleTop;

			    int triggerDistance = visibleHeight / 8;

			    if (curScreenY < triggerDistance + visibleTop)
			    {
			        smoothScrollByOffset(-1);
			    }
			    else if (curScreenY > visibleBottom - triggerDistance)
			    {
			        smoothScrollByOffset(1);
			    }
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		default:
			
			// on releasing, try to stop dragging
			dragging = false;
			dropPosition = pointToPosition(curScreenX, curScreenY);
			int visiblePos = getFirstVisiblePosition();
			int visiblePosMax = visiblePos+getChildCount()-1;
			int selectedPos = draggedPosition;
			if (draggedPosition < visiblePos)
				selectedPos = 0;
			else if (draggedPosition > visiblePosMax)
				selectedPos = getChildCount() - 1;
			else
				selectedPos -= visiblePos;
			
			stopDrag(selectedPos);
			
			if (dropListener != null && draggedPosition != AdapterView.INVALID_POSITION && dropPosition != AdapterView.INVALID_POSITION)
				dropListener.onDrop(draggedPosition, dropPosition);
			
			return true;
		}

		return true;
	}
	
	/**
	 * Upon long click, starts to drag the containing item
	 * @param itemIndex list item at itemIndex that starts to drag
	 * @param x x-coordinate of the containing item
	 * @param y y-coordinate of the containing item
	 */
	private void startDrag(int itemIndex, int x, int y) 
	{
		stopDrag(itemIndex);
		
		View item = getChildAt(itemIndex);
		
		if (item == null)
			return;
		
		ListAdapter adapter = getAdapter();
		if (adapter instanceof InvisibleItemAdapter)
		{
			InvisibleItemAdapter invisibleItemAdapter = (InvisibleItemAdapter)adapter;
			invisibleItemAdapter.invisibleItemPosition = draggedPosition;
			invisibleItemAdapter.notifyDataSetChanged();
		}
		else
			item.setVisibility(View.INVISIBLE);
		
		item.setDrawingCacheEnabled(true);

		item.setBackgroundColor(MapActivity.instance.resolveThemeAttribute(R.attr.disabled));

		if(dragListener != null)
			dragListener.onDragStart(item);
		
		// create bitmap copy for the item being dragged
		Bitmap bm = item.getDrawingCache();
		
		if (bm == null)
		{
			bm = Bitmap.createBitmap(item.getLayoutParams().width, item.getLayoutParams().height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			item.layout(0, 0, item.getLayoutParams().width, item.getLayoutParams().height);
			item.draw(canvas);
		}

		if (bm != null)
			bm = Bitmap.createBitmap(bm); // copy of the drawing cache
				
		// set layout for image view
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

		layoutParams.gravity = Gravity.TOP;

		layoutParams.x = 0;
		
		int y_par = y - touchOffsetY;

		layoutParams.y = y_par;

		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;
		
		// create image view for the dragged item
		Context context = getContext();
		ImageView imageView = new ImageView(context);

		if (bm != null)
			imageView.setImageBitmap(bm);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null)
			wm.addView(imageView, layoutParams);
		dragImageView = imageView;

		updateDragPosition(x, y);
	}
	
	/**
	 * Stops dragging.
	 * 
	 * @param itemIndex index of the view at item index that is dragged
	 */
	public final void stopDrag(int itemIndex) 
	{
		if (highlightedView != null)
		{
			highlightedView.setBackgroundColor(0);
		}
		if (dragImageView != null) 
		{
			ListAdapter adapter = getAdapter();
			View v = getChildAt(itemIndex);

			
			if (v != null)
			{
				if (!(adapter instanceof InvisibleItemAdapter))
					v.setVisibility(View.VISIBLE);
				v.setBackgroundColor(0);
			}

			
			if (adapter instanceof InvisibleItemAdapter)
			{
				InvisibleItemAdapter invisibleItemAdapter = (InvisibleItemAdapter)adapter;
				invisibleItemAdapter.invisibleItemPosition = AdapterView.INVALID_POSITION;
				invisibleItemAdapter.notifyDataSetChanged();
			}
			
			
			// hide the dragged image first
			dragImageView.setVisibility(View.GONE);
			
			// remove view from view manager
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

			if (wm != null)
				wm.removeView(dragImageView);
			
			// clears the dragged image
			dragImageView.setImageDrawable(null);
			dragImageView = null;
			
			if (v != null)
				v.setDrawingCacheEnabled(false);
		}
		
		highlightedView = null;
	}
	
	/**
	 * Updates drag position of the dragged image view and highlights the item under it.
	 */
	public final void updateDragPosition(int x, int y) 
	{
		if (dragImageView != null) 
		{
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)dragImageView.getLayoutParams();
			
			layoutParams.x = x;
			layoutParams.y = y-touchOffsetY;
			
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			if (wm != null)
				wm.updateViewLayout(dragImageView, layoutParams);

			
			int pos = pointToPosition(x, y);
			
			if (pos >= 0 && pos < getCount()) 
			{
				int visiblePos = getFirstVisiblePosition();
				int visiblePosMax = visiblePos+getChildCount()-1;
				int visiblePosInv = pos;
				if (pos < visiblePos)
					visiblePosInv = visiblePos;
				else if (pos > visiblePosMax)
					visiblePosInv = visiblePosMax;
				else
					visiblePosInv -= visiblePos;
				View view = getChildAt(visiblePosInv);
				if (view != null)
				{
					if (highlightedView != view)
					{
						if (highlightedView != null) 
							highlightedView.setBackgroundColor(0);
						view.setBackgroundColor(MapActivity.instance.resolveThemeAttribute(R.attr.disabled));
					}
	
					highlightedView = view;
				}
			}
		}
	}
	
	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}
	
	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}
	
	public void setSuitableForDrag(SuitableForDrag suitableForDrag) {
		this.suitableForDrag = suitableForDrag;
	}
	
	public interface SuitableForDrag {
		public boolean isSuitable();
	}

	public interface DragListener {
		void onDragStart(View view_sel_par);
	}

	public interface DropListener {
		void onDrop(int from, int to);
	}
	public interface RemoveListener {
	}
}
