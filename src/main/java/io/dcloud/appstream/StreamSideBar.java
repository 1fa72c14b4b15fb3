package io.dcloud.appstream;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;

/**
 * A stream app's side bar: a small panel on the activity's content with the app's name; a tap on
 * the name opens it to show the menu title. Back or a touch outside closes it.
 */
public class StreamSideBar {
	private final Activity activity;
	private IApp app;
	private LinearLayout panel;
	private TextView nameView;
	private TextView menuView;
	/**
	 * Whether showMenu was called last. The menu is visible only when this and open are both true.
	 */
	private boolean menuShown = false;
	private boolean open = false;

	public StreamSideBar(Activity activity) {
		this.activity = activity;
	}

	public void setApp(IApp app) {
		this.app = app;
		if (nameView != null) {
			nameView.setText(app != null ? app.obtainAppName() : null);
		}
	}

	/** Adds the panel to parent, or to the activity's content when parent is null. */
	public void attachTo(FrameLayout parent) {
		if (parent == null) {
			// The activity's content view is used as a FrameLayout.
			parent = (FrameLayout) activity.findViewById(android.R.id.content);
		}
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		nameView = new TextView(activity);
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (open) {
					close();
				} else {
					open();
				}
			}
		});
		menuView = new TextView(activity);
		panel.addView(nameView);
		panel.addView(menuView);
		parent.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
		// Applies an app set before attachTo.
		setApp(app);
		// The bar starts closed, with the menu hidden.
		close();
	}

	public void open() {
		open = true;
		// Needs attachTo first, because menuView is null before it.
		menuView.setVisibility(menuShown ? View.VISIBLE : View.GONE);
	}

	public void close() {
		open = false;
		// close may run before attachTo or after destroy, while the views are null.
		if (menuView != null) {
			menuView.setVisibility(View.GONE);
		}
	}

	public boolean isOpen() {
		return open;
	}

	/** True when back closed the open bar. */
	public boolean handleBackPressed() {
		if (open) {
			close();
			return true;
		}
		return false;
	}

	/** A touch outside the open bar closes it. */
	public boolean handleTouchEvent(MotionEvent event) {
		// Only the down of a gesture decides. True tells the caller the touch closed the bar.
		if (open && event.getAction() == MotionEvent.ACTION_DOWN) {
			Rect rect = new Rect();
			panel.getGlobalVisibleRect(rect);
			if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
				close();
				return true;
			}
		}
		return false;
	}

	public void setBarVisibility(int visibility) {
		if (panel != null) {
			panel.setVisibility(visibility);
		}
	}

	public void showMenu(String title, String icon, IWebview webview, String animation) {
		menuShown = true;
		if (menuView != null) {
			menuView.setText(title);
			// On a closed bar the menu stays hidden and appears on the next open.
			menuView.setVisibility(open ? View.VISIBLE : View.GONE);
		}
	}

	public void hideMenu() {
		menuShown = false;
		if (menuView != null) {
			menuView.setVisibility(View.GONE);
		}
	}

	public void destroy() {
		if (panel != null && panel.getParent() != null) {
			((FrameLayout) panel.getParent()).removeView(panel);
		}
		// A later attachTo builds a new panel.
		panel = null;
	}
}
