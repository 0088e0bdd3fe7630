/*
 * Builds and runs a menu laid over the game UI, made of sixteen MenuItem entries that are indexed
 * by their itemId and each link a layout view to a normal and a selected look. prepareView
 * inflates the layout and binds every item's views, and setFlags turns a state bitmask from the
 * game into item selections on the UI thread. A tap either toggles an Open-mode item, which shows
 * or hides its child items, or reports the itemId to NvEventQueueActivity. dismiss unbinds the
 * views, reports 0 and hides the menu, and the shared flags field lets onClick block items 4 and
 * 7.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nvidia.devtech.NvEventQueueActivity;
import com.rockstargames.sampnew.R;

import app.animation.PressScaleListener;
import app.animation.ViewFadeHelper;

public class SpeedometerMenu extends ViewFadeHelper
{
	/**
	 * Always holds 16 entries, and each index equals that item's itemId; setSelected and setFlags
	 * reach child items by these fixed indices.
	 */
	public MenuItem[] items;

	/**
	 * The last bitmask given to setFlags; onClick reads it on the UI thread to decide whether
	 * items 4 and 7 respond.
	 */
	public int flags;

	/**
	 * Open items toggle locally and reveal child items, while Default items send their itemId to
	 * the activity.
	 */
	public enum MenuMode
	{
		Default,
		Open
	}

	/**
	 * Holds an item's view ids and the views resolved from them, plus paired normal and selected
	 * resources. Zero ids and empty color strings mean "not set" and are skipped.
	 */
	public class MenuItem
	{
		public int itemId;
		public MenuMode mode;
		public boolean selected;

		public ConstraintLayout rootView;
		public int rootViewId;

		public ImageView iconView;
		public int iconViewId;

		public TextView textView;
		public int textViewId;

		public int backgroundRes;
		public int selectedBackgroundRes;

		public String textColor;
		public String selectedTextColor;

		public int iconRes;
		public int selectedIconRes;

		public MenuItem()
		{
			itemId = 0;
			mode = MenuMode.Default;
			selected = false;
			rootView = null;
			rootViewId = 0;
			iconView = null;
			iconViewId = 0;
			textView = null;
			textViewId = 0;
			backgroundRes = 0;
			selectedBackgroundRes = 0;
			textColor = "";
			selectedTextColor = "";
			iconRes = 0;
			selectedIconRes = 0;
		}

		/**
		 * Adapts the click-listener signature to onClick, which takes no view.
		 */
		private void handleClick(@SuppressWarnings("unused") View view)
		{
			onClick();
		}

		/**
		 * Item 0 closes the whole menu instead of reporting a tap, and a blocked item 4 or 7
		 * simply ignores the tap.
		 */
		public void onClick()
		{
			if (itemId == 0)
			{
				dismiss();
				return;
			}
			// Flag 512 blocks the key item, flag 1024 the components item
			if (itemId == 4 && hasFlag(flags, 512))
			{
				return;
			}
			if (itemId == 7 && hasFlag(flags, 1024))
			{
				return;
			}
			// For example, a tap on item 4 while it is selected deselects it and hides items 5 and
			// 6; it never reaches the activity.
			if (mode == MenuMode.Open)
			{
				setSelected(!selected);
			} else
			{
				NvEventQueueActivity.getInstance().onSpeedometerMenuResponse(itemId);
			}
		}

		/**
		 * Drops the view references so the item holds nothing from a detached layout; findViews
		 * must run again before the views are used.
		 */
		public final void clearViews()
		{
			rootView = null;
			iconView = null;
			textView = null;
		}

		/**
		 * Resolves the views from the inflated target; an id of 0 leaves that view null, and every
		 * later view access checks for null.
		 */
		@SuppressLint("ClickableViewAccessibility")
		public final void findViews()
		{
			rootView = rootViewId != 0 ? (ConstraintLayout) SpeedometerMenu.this.target.findViewById(rootViewId) : null;
			iconView = iconViewId != 0 ? (ImageView) SpeedometerMenu.this.target.findViewById(iconViewId) : null;
			textView = textViewId != 0 ? (TextView) SpeedometerMenu.this.target.findViewById(textViewId) : null;
			if (rootView != null)
			{
				// Touch and click listeners are set only when a root view exists, so items without
				// one can never be tapped.
				rootView.setOnTouchListener(new PressScaleListener(activity, rootView));
				rootView.setOnClickListener(v -> handleClick(v));
			}
			// Applies the current selected state right away, so a selection made before binding
			// shows once the views exist.
			refreshAppearance();
		}

		/**
		 * Chooses the normal or selected resource from selected; does nothing while the menu is
		 * detached, and skips views that are null.
		 */
		@SuppressLint("UseCompatLoadingForDrawables")
		public void refreshAppearance()
		{
			if (!SpeedometerMenu.this.isAttached())
			{
				return;
			}

			// Background
			if (rootView != null)
			{
				int bgRes = selected ? selectedBackgroundRes : backgroundRes;
				// Context.getDrawable(int) needs API 21, so on older versions the backgrounds and
				// icons from the layout stay as they are.
				if (bgRes != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					rootView.setBackground(SpeedometerMenu.this.activity.getDrawable(bgRes));
				}
			}

			// Icon
			if (iconView != null)
			{
				int iconRes = selected ? selectedIconRes : this.iconRes;
				if (iconRes != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					iconView.setImageDrawable(SpeedometerMenu.this.activity.getDrawable(iconRes));
				}
			}

			// Text
			if (textView != null)
			{
				String colorStr = selected ? selectedTextColor : textColor;
				// An empty string keeps the layout's color; Color.parseColor throws
				// IllegalArgumentException on a malformed string.
				if (colorStr.length() != 0)
				{
					textView.setTextColor(Color.parseColor(colorStr));
				}
			}
		}

		public void setItemId(int itemId)
		{
			this.itemId = itemId;
		}

		public void setMode(MenuMode mode)
		{
			this.mode = mode;
		}

		/**
		 * Child visibility changes before selected is stored. When item 7 is deselected, item 9 is
		 * deselected first, which hides 10 to 13 before 8 and 9 are hidden. Selecting 7 shows only
		 * 8 and 9; doors 10 to 13 appear only once 9 is selected.
		 */
		public void setSelected(boolean selected)
		{
			if (itemId == 4)
			{
				items[5].setVisible(selected);
				items[6].setVisible(selected);
			} else if (itemId == 7)
			{
				if (!selected)
				{
					items[9].setSelected(false);
				}
				items[8].setVisible(selected);
				items[9].setVisible(selected);
			} else if (itemId == 9)
			{
				items[10].setVisible(selected);
				items[11].setVisible(selected);
				items[12].setVisible(selected);
				items[13].setVisible(selected);
			}

			this.selected = selected;
			refreshAppearance();
		}

		public void setRootViewId(int viewId)
		{
			rootViewId = viewId;
		}

		public void setIconViewId(int viewId)
		{
			iconViewId = viewId;
		}

		public void setTextViewId(int viewId)
		{
			textViewId = viewId;
		}

		public void setBackgroundRes(int resId)
		{
			backgroundRes = resId;
		}

		public void setSelectedBackgroundRes(int resId)
		{
			selectedBackgroundRes = resId;
		}

		public void setIconRes(int resId)
		{
			iconRes = resId;
		}

		public void setSelectedIconRes(int resId)
		{
			selectedIconRes = resId;
		}

		public void setTextColor(String colorStr)
		{
			textColor = colorStr;
		}

		public void setSelectedTextColor(String colorStr)
		{
			selectedTextColor = colorStr;
		}

		/**
		 * GONE also removes the view from layout; before findViews, or after clearViews, this does
		 * nothing.
		 */
		public void setVisible(boolean visible)
		{
			if (rootView != null)
			{
				rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * initItems must run before anything touches items, since refreshItems and setFlags index all
	 * 16 entries.
	 */
	public SpeedometerMenu(NvEventQueueActivity activity)
	{
		super(activity, 250, 250);

		initItems();
		flags = 0;
	}

	/**
	 * The count of 16 must match the length of items; attach binds views and refreshes their
	 * looks, and detach clears them.
	 */
	private void refreshItems(boolean attach)
	{
		for (int i = 0; i < 16; ++i)
		{
			if (attach)
			{
				items[i].findViews();
			} else
			{
				items[i].clearViews();
			}
		}
	}

	/**
	 * The field is updated on the calling thread, while the selections run later on the UI thread.
	 * The bit mapping is 8 to item 1, 1 to 2, 4 to 3, 2 to 5, 16 to 8, and 32, 64, 128, 256 to 10
	 * through 13. For example, flags 9 selects items 1 and 2 and deselects the rest of these.
	 */
	public void setFlags(final int flags)
	{
		this.flags = flags;
		activity.runOnUiThread(() -> {
			items[1].setSelected(hasFlag(flags, 8));
			items[2].setSelected(hasFlag(flags, 1));
			items[3].setSelected(hasFlag(flags, 4));
			items[5].setSelected(hasFlag(flags, 2));
			items[8].setSelected(hasFlag(flags, 16));

			items[10].setSelected(hasFlag(flags, 32));
			items[11].setSelected(hasFlag(flags, 64));
			items[12].setSelected(hasFlag(flags, 128));
			items[13].setSelected(hasFlag(flags, 256));
		});
	}

	/**
	 * Views are unbound and 0 is reported only when attached, so a second dismiss only calls hide
	 * again.
	 */
	public void dismiss()
	{
		if (isAttached())
		{
			updateItemsOnUiThread(false);
			NvEventQueueActivity.getInstance().onSpeedometerMenuResponse(0);
		}
		super.hide();
	}

	/**
	 * Items 0, 6, 14 and 15 set only a root view, so selection never changes their look. Items 10
	 * to 13 use text colors in place of icons.
	 */
	public final void initItems()
	{
		items = new MenuItem[16];
		items[0] = new MenuItem();
		items[0].setItemId(0);
		items[0].setRootViewId(R.id.vehicle_menu_exit);

		// Section 1
		items[1] = new MenuItem();
		items[1].setItemId(1);
		items[1].setRootViewId(R.id.vehicle_menu_boot);
		items[1].setIconViewId(R.id.vehicle_menu_boot_icon);
		items[1].setBackgroundRes(R.drawable.ic_radial_bg);
		items[1].setSelectedBackgroundRes(R.drawable.ic_radial_bg_green);
		items[1].setIconRes(R.drawable.ic_radial_icon_boot);
		items[1].setSelectedIconRes(R.drawable.ic_radial_icon_boot_green);

		items[2] = new MenuItem();
		items[2].setItemId(2);
		items[2].setRootViewId(R.id.vehicle_menu_engine);
		items[2].setIconViewId(R.id.vehicle_menu_engine_icon);
		items[2].setBackgroundRes(R.drawable.ic_radial_bg);
		items[2].setSelectedBackgroundRes(R.drawable.ic_radial_bg_green);
		items[2].setIconRes(R.drawable.ic_radial_icon_engine);
		items[2].setSelectedIconRes(R.drawable.ic_radial_icon_engine_green);

		items[3] = new MenuItem();
		items[3].setItemId(3);
		items[3].setRootViewId(R.id.vehicle_menu_lights);
		items[3].setIconViewId(R.id.vehicle_menu_lights_icon);
		items[3].setBackgroundRes(R.drawable.ic_radial_bg);
		items[3].setSelectedBackgroundRes(R.drawable.ic_radial_bg_green);
		items[3].setIconRes(R.drawable.ic_radial_icon_lights);
		items[3].setSelectedIconRes(R.drawable.ic_radial_icon_lights_green);

		// Section 2
		items[4] = new MenuItem();
		items[4].setItemId(4);
		items[4].setMode(MenuMode.Open);
		items[4].setRootViewId(R.id.vehicle_menu_key);
		items[4].setIconViewId(R.id.vehicle_menu_key_icon);
		items[4].setBackgroundRes(R.drawable.ic_radial_bg);
		items[4].setSelectedBackgroundRes(R.drawable.ic_radial_bg_blue);
		items[4].setIconRes(R.drawable.ic_radial_menu_keys);
		items[4].setSelectedIconRes(R.drawable.ic_radial_menu_keys_blue);

		items[5] = new MenuItem();
		items[5].setItemId(5);
		items[5].setRootViewId(R.id.vehicle_menu_lockcar);
		items[5].setIconViewId(R.id.vehicle_menu_lockcar_icon);
		items[5].setBackgroundRes(R.drawable.ic_bg_radial_small);
		items[5].setSelectedBackgroundRes(R.drawable.ic_bg_radial_small_green);
		items[5].setIconRes(R.drawable.ic_radial_icon_lockcar);
		items[5].setSelectedIconRes(R.drawable.ic_radial_icon_lockcar_green);

		items[6] = new MenuItem();
		items[6].setItemId(6);
		items[6].setRootViewId(R.id.vehicle_menu_givekey);

		items[7] = new MenuItem();
		items[7].setItemId(7);
		items[7].setMode(MenuMode.Open);
		items[7].setRootViewId(R.id.vehicle_menu_components);
		items[7].setIconViewId(R.id.vehicle_menu_components_icon);
		items[7].setBackgroundRes(R.drawable.ic_radial_bg);
		items[7].setSelectedBackgroundRes(R.drawable.ic_radial_bg_blue);
		items[7].setIconRes(R.drawable.ic_radial_icon_components);
		items[7].setSelectedIconRes(R.drawable.ic_radial_icon_components_blue);

		items[10] = new MenuItem();
		items[10].setItemId(10);
		items[10].setRootViewId(R.id.vehicle_menu_component_door_1);
		items[10].setTextViewId(R.id.vehicle_menu_component_door_1_text);
		items[10].setBackgroundRes(R.drawable.ic_bg_radial_extra_small_red);
		items[10].setSelectedBackgroundRes(R.drawable.ic_bg_radial_extra_small_green);
		items[10].setTextColor("#FD3B33");
		items[10].setSelectedTextColor("#6AEB1A");

		items[11] = new MenuItem();
		items[11].setItemId(11);
		items[11].setRootViewId(R.id.vehicle_menu_component_door_2);
		items[11].setTextViewId(R.id.vehicle_menu_component_door_2_text);
		items[11].setBackgroundRes(R.drawable.ic_bg_radial_extra_small_red);
		items[11].setSelectedBackgroundRes(R.drawable.ic_bg_radial_extra_small_green);
		items[11].setTextColor("#FD3B33");
		items[11].setSelectedTextColor("#6AEB1A");

		items[12] = new MenuItem();
		items[12].setItemId(12);
		items[12].setRootViewId(R.id.vehicle_menu_component_door_3);
		items[12].setTextViewId(R.id.vehicle_menu_component_door_3_text);
		items[12].setBackgroundRes(R.drawable.ic_bg_radial_extra_small_red);
		items[12].setSelectedBackgroundRes(R.drawable.ic_bg_radial_extra_small_green);
		items[12].setTextColor("#FD3B33");
		items[12].setSelectedTextColor("#6AEB1A");

		items[13] = new MenuItem();
		items[13].setItemId(13);
		items[13].setRootViewId(R.id.vehicle_menu_component_door_4);
		items[13].setTextViewId(R.id.vehicle_menu_component_door_4_text);
		items[13].setBackgroundRes(R.drawable.ic_bg_radial_extra_small_red);
		items[13].setSelectedBackgroundRes(R.drawable.ic_bg_radial_extra_small_green);
		items[13].setTextColor("#FD3B33");
		items[13].setSelectedTextColor("#6AEB1A");

		// Items 8 and 9 are created after 10 to 13, which is harmless because nothing reads the
		// array until initItems returns.
		items[8] = new MenuItem();
		items[8].setItemId(8);
		items[8].setRootViewId(R.id.vehicle_menu_component_bonnet);
		items[8].setIconViewId(R.id.vehicle_menu_component_bonnet_icon);
		items[8].setBackgroundRes(R.drawable.ic_bg_radial_small);
		items[8].setSelectedBackgroundRes(R.drawable.ic_bg_radial_small_green);
		items[8].setIconRes(R.drawable.ic_radial_icon_component_bonnet);
		items[8].setSelectedIconRes(R.drawable.ic_radial_icon_component_bonnet_green);

		items[9] = new MenuItem();
		items[9].setItemId(9);
		items[9].setMode(MenuMode.Open);
		items[9].setRootViewId(R.id.vehicle_menu_component_door);
		items[9].setIconViewId(R.id.vehicle_menu_component_door_icon);
		items[9].setBackgroundRes(R.drawable.ic_bg_radial_small);
		items[9].setSelectedBackgroundRes(R.drawable.ic_bg_radial_small_blue);
		items[9].setIconRes(R.drawable.ic_radial_icon_component_door);
		items[9].setSelectedIconRes(R.drawable.ic_radial_icon_component_door_blue);

		// Section 3
		items[14] = new MenuItem();
		items[14].setItemId(14);
		items[14].setRootViewId(R.id.vehicle_menu_carpass);

		items[15] = new MenuItem();
		items[15].setItemId(15);
		items[15].setRootViewId(R.id.vehicle_menu_parking);
	}

	public final boolean hasFlag(int flagSet, int flag)
	{
		// True if any bit of flag is set in flagSet.
		return (flagSet & flag) != 0;
	}

	/**
	 * Shows the menu through the inherited show without running anything of this class first.
	 */
	public void show2()
	{
		super.show();
	}

	/**
	 * runOnUiThread runs the refresh at once when already on the UI thread; otherwise it is
	 * queued.
	 */
	public final void updateItemsOnUiThread(final boolean attach)
	{
		activity.runOnUiThread(() -> refreshItems(attach));
	}

	@Override
	public void prepareView()
	{
		// Returns early when already attached, so a repeated call does not inflate and add a
		// second copy.
		if (isAttached())
		{
			return;
		}

		LayoutInflater inflater = (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		target = (ViewGroup) inflater.inflate(R.layout.speedometer_menu, null);

		NvEventQueueActivity.getInstance().getGUI().getUiLayout().addView(target, -2, -2);
		// The cast requires the GUI layout to give FrameLayout.LayoutParams; it then replaces the
		// wrap-content size given to addView with match-parent, centered.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) target.getLayoutParams();
		params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		params.height = FrameLayout.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		target.setLayoutParams(params);

		// Binds every item to the newly inflated views before the two Open groups are reset.
		updateItemsOnUiThread(true);
		// Collapses both Open groups, which hides items 5, 6, 8 and 9 and, through item 9, items
		// 10 to 13.
		items[4].setSelected(false);
		items[7].setSelected(false);
	}
}
