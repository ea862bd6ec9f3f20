package nl.talbenix.tjuna.groeigids.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Paging scroll view: each swipe moves at most one item left or right, then snaps to that item's
 * offset instead of scrolling freely.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private GestureDetector gestureDetector;
	private int activeItem = 0;
	private int itemWidth = 0;
	private int maxItem = 0;
	private boolean start = true;
	private float prevScrollX = 0;
	private float currentScrollX;
	private int leftButtonWidth = 0;
	private int rightButtonWidth = 0;
	private int scrollTo = 0;
	/**
	 * Divisor for the swipe threshold: a swipe counts when it exceeds itemWidth / 50 pixels, e.g.
	 * 10 for a 500-pixel item.
	 */
	private final static int SWIPE_PAGE_ON_FACTOR = 50;

	/**
	 * Let the experimenting begin !
	 * 
	 * @param context
	 * */
	public CustomHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Let the experimenting begin !
	 * 
	 * @param context
	 * @param items maximum number of items
	 * @param itemWidth
	 * */
	public CustomHorizontalScrollView(Context context, int items, int itemWidth) {
		super(context);
		this.init(context);
		// Paging depends on maxItem and itemWidth; the other constructors leave both at 0 until
		// the setters are called.
		this.maxItem = items;
		this.itemWidth = itemWidth;
	}
	
	/**
	 * Let the experimenting begin!
	 * @param context
	 * @param attrs
	 * */
	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Let the experimenting begin!
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 * */
	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Get the current active page
	 * @return active page
	 * */
	public int getActivePage(){
		return this.activeItem;
	}
	
	/**
	 * This method initializes the HorizontalScrollView
	 * @param Context
	 */
	void init(Context context) {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		gestureDetector = new GestureDetector(this);
		setOnTouchListener(this);
	}

	/**
	 * Not implemented 
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	/**
	 * Not implemented 
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * Not implemented 
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * Not implemented 
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		return false;
	}

	/**
	 * Not implemented 
	 */
	@Override
	public void onShowPress(MotionEvent e) { }

	/**
	 * Not implemented 
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	/**
	 * On touch event we should the first registered location and equalize it with the last location. When the HSW is up
	 * we scroll to that position. (See 'scrollToPage'). This way we won't fumble around with scrolling events and
	 * possible overscrolls. event if they are fired, we won't give hasties.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean returnValue = true;
		// The gesture callbacks below all return false, so every event reaches the paging logic.
		if (!gestureDetector.onTouchEvent(event)) {
			returnValue = gestureDetector.onTouchEvent(event);
			int x = (int) event.getRawX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// The first MOVE of a gesture records the start x; an UP with no MOVE before it
				// changes nothing.
				if (start) {
					prevScrollX = x;
					start = false;
				} 
				break;
			case MotionEvent.ACTION_UP:
				if (!start) {
					start = true;
					currentScrollX = x;
					// With itemWidth 0 the threshold is 0, so any horizontal movement turns the
					// page.
					int minFactor = itemWidth / SWIPE_PAGE_ON_FACTOR;
					//We scroll to a next page
					if (prevScrollX - currentScrollX > minFactor) {
						// activeItem stays within 0 .. maxItem-1; with maxItem 0 it never
						// advances.
						if (activeItem < maxItem - 1)
							activeItem++;
					}
					//We scroll to the previous page
					else if (currentScrollX - prevScrollX > minFactor) {
						if (activeItem > 0)
							activeItem--;
					} 
					//Scroll to active page.
					returnValue = scrollToPage(activeItem);
				}
				break;
			}
		}

		return returnValue;
	}
		
	/**
	 * Scroll to a given items index
	 * @param activeItem
	 * @return scrolling accomplished
	 * */
	public boolean scrollToPage(int activeItem) {
		this.activeItem = activeItem;
		// Offset is itemWidth * index, adjusted only for pages 0 and 2. With itemWidth 300 and
		// right width 50, page 2 lands at 550; page 0 with left width 50 lands at 50.
		scrollTo = itemWidth * activeItem;

		switch (this.activeItem) {
		case 0:
			scrollTo += this.leftButtonWidth;
			break;
		case 2:
			scrollTo -= rightButtonWidth ;
			break;
		}
		
		smoothScrollTo(scrollTo, 0);
		return true;
	}

	/**
	 * Set the width for each item. This will come in handy when we start computation the positions
	 * @param itemWidth
	 * */
	public CustomHorizontalScrollView setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
		return this;
	}

	/**
	 * left button width for scrolling offset
	 * @param buttonWidth
	 * @return customScrollView
	 * */
	public CustomHorizontalScrollView setLeftButtonWidth(int buttonWidth) {
		// Stores the width plus a fixed 10, e.g. 40 becomes 50; the right side is padded the same
		// way and getRightButtonWidth returns the padded value.
		this.leftButtonWidth = buttonWidth + 10;	//10dp offset
		return this;
	}

	/**
	 * maximum item decision
	 * @param maxItem
	 * @return customScrollView
	 * */
	public CustomHorizontalScrollView setMaxItem(int maxItem) {
		this.maxItem = maxItem;
		return this;
	}

	/**
	 * Right button width for scrolling offset
	 * @param buttonWidth
	 * @return customScrollView
	 * */
	public CustomHorizontalScrollView setRightButtonWidth(int buttonWidth) {
		this.rightButtonWidth = buttonWidth + 10;	//10dp offset
		return this;
	}

	/**
	 * Get the width of the right button
	 * @return right button width
	 * */
	public int getRightButtonWidth() {
		return this.rightButtonWidth;
	}
}
