/*
 * Builds the theme picker screen and applies a chosen theme's drawables to the game screen.
 * onCreate calls loadThemes, which builds the theme list, marks the saved theme as in use and
 * merges owned SKUs from a content provider into shared preferences; populateThemeGrid then turns
 * that list into cards. Each card carries its list index as an Integer tag and named string tags
 * on its inner views, and ThemeClickListener, refreshThemeDisplay and the buy button's handler use
 * these tags to find cards again. Because of this, the themes field must stay the same list, in
 * the same order, that the grid was built from.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.snackbar.Snackbar;
import com.quanerex.scrabble.util.MyBaseActivity;

import app.support.CrashLogger;
import app.support.ResourceHelper;
import app.support.Theme;
import toast.DefaultToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ThemeActivity extends MyBaseActivity
{
	/**
	 * Set in onCreate before loadThemes and populateThemeGrid run, since both read dimensions and
	 * strings through it.
	 */
	private Resources resources;
	private ResourceHelper resourceHelper;
	/**
	 * Raw list of Theme objects; a card's Integer tag is its position in this list.
	 */
	private List themes;
	
	/**
	 * Same object as this; refreshThemeDisplay uses it to reach the window's root view.
	 */
	private final ThemeActivity self = this;
	
	/**
	 * Anchor view for every snackbar shown by showSnackbar.
	 */
	CoordinatorLayout motherLayout;
	/**
	 * Holds the most recently shown snackbar and is replaced on each call.
	 */
	Snackbar snackbar;
	
	/**
	 * Defaults.defaultFlag picks one of two provider authorities, and loadThemes queries this URI
	 * for extra owned SKUs.
	 */
	public static final String CONTENT_URI = (Defaults.defaultFlag ? "content://com.quanerex.scrabble.classicwords" : "content://com.quanerex.scrabble.classicwordsplus");
	
	/**
	 * Sets the row visible before starting the in-animation so the row is laid out while it
	 * animates.
	 */
	private void showButtons(View buttonsRow)
	{
		buttonsRow.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(this, R.anim.anim_theme_buttons_in);
		buttonsRow.startAnimation(a);
	}
	
	/**
	 * Used both when another card is tapped and when an equipped card's panel is closed after a
	 * refresh.
	 */
	private void hideButtons(View buttonsRow)
	{
		buttonsRow.setVisibility(View.GONE);
		Animation a = AnimationUtils.loadAnimation(this, R.anim.anim_theme_buttons_out);
		buttonsRow.startAnimation(a);
	}
	
	/**
	 * Static so another screen can call it with any theme; it looks up fixed view ids in the given
	 * GameActivity, so that activity's layout must already be set, or findViewById returns null.
	 */
	public static void applyThemeToGame(Theme theme, GameActivity activity)
	{
		ResourceHelper resourceHelper = ResourceHelper.getInstance();
		
		//Set Main Background
		activity.findViewById(R.id.motherlayout).setBackground(resourceHelper.getDrawable(theme.getBackgroundRes()));
		
		//Set Definition Box Background
		activity.findViewById(R.id.definition).setBackground(resourceHelper.getDrawable(theme.getDefinitionGradientRes()));
		
		//Set Rack Background
		activity.findViewById(R.id.rack).setBackground(resourceHelper.getDrawable(theme.getRackGradientRes()));
		
		//Set Scores Box Background
		activity.findViewById(R.id.layoutScores).setBackground(resourceHelper.getDrawable(theme.getRoundedBoxRes()));
		
		//Set Shuffle Button
		activity.findViewById(R.id.btn_shuffle).setBackground(resourceHelper.getDrawable(theme.getShuffleButtonRes()));
		
		//Set Shuffle button padding
		int sidePadding = resourceHelper.getDimension(R.dimen.shuffle_button_icon_padding);
		// Padding is set after the background because setting a background can replace a view's
		// padding with the drawable's own padding.
		activity.findViewById(R.id.btn_shuffle).setPadding(sidePadding, sidePadding, sidePadding, sidePadding);
		
		//Set Buttons
		activity.findViewById(R.id.btn_recall).setBackground(resourceHelper.getDrawable(theme.getButtonsRes()));
		activity.findViewById(R.id.btn_renew).setBackground(resourceHelper.getDrawable(theme.getButtonsRes()));
		activity.findViewById(R.id.btn_pass).setBackground(resourceHelper.getDrawable(theme.getButtonsRes()));
		activity.findViewById(R.id.btn_play).setBackground(resourceHelper.getDrawable(theme.getButtonsRes()));
		activity.findViewById(R.id.btn_teacher).setBackground(resourceHelper.getDrawable(theme.getButtonsRes()));
		activity.findViewById(R.id.btn_options).setBackground(resourceHelper.getDrawable(theme.getButtonsRes()));
	}
	
	/**
	 * Called on the buy/equip button when a card is in use or owned; the not-owned branch of
	 * refreshThemeDisplay does not call it.
	 */
	private void enableButton(Button button)
	{
		button.setEnabled(true);
	}
	
	/**
	 * Rebuilds every card from the themes field and should run only after resources,
	 * resourceHelper and themes are set. Each card is a RelativeLayout holding the cover, name row
	 * and price, plus an overlay row with Preview and Buy/Equip buttons that starts hidden.
	 */
	private void populateThemeGrid()
	{
		//DIMENSIONS
		
		//margins
		float cardMarginLeft = resources.getDimension(R.dimen.theme_card_margin_left);
		float cardMarginTop = resources.getDimension(R.dimen.theme_card_margin_top);
		float cardMarginRight = resources.getDimension(R.dimen.theme_card_margin_right);
		float cardMarginBottom = resources.getDimension(R.dimen.theme_card_margin_bottom);
		float coverMarginLeft = resources.getDimension(R.dimen.theme_cover_image_margin_left);
		float coverMarginTop = resources.getDimension(R.dimen.theme_cover_image_margin_top);
		float coverMarginRight = resources.getDimension(R.dimen.theme_cover_image_margin_right);
		float nameWrapperMarginTop = resources.getDimension(R.dimen.theme_name_wrapper_margin_top);
		float iconMarginRight = resources.getDimension(R.dimen.theme_icon_margin_right);
		float priceMarginTop = resources.getDimension(R.dimen.theme_price_margin_top);
		float priceMarginBottom = resources.getDimension(R.dimen.theme_price_margin_bottom);
		float buttonsMarginLeft = resources.getDimension(R.dimen.theme_buttons_margin_left);
		float buttonsMarginTop = resources.getDimension(R.dimen.theme_buttons_margin_top);
		float buttonsMarginRight = resources.getDimension(R.dimen.theme_buttons_margin_right);
		float previewMarginLeft = resources.getDimension(R.dimen.theme_preview_margin_left);
		float previewMarginRight = resources.getDimension(R.dimen.theme_preview_margin_right);
		float previewMarginBottom = resources.getDimension(R.dimen.theme_preview_margin_bottom);
		float buyMarginLeft = resources.getDimension(R.dimen.theme_buy_margin_left);
		float buyMarginTop = resources.getDimension(R.dimen.theme_buy_margin_top);
		float buyMarginRight = resources.getDimension(R.dimen.theme_buy_magin_right);
		
		//text sizes
		float nameTextSize = resources.getDimension(R.dimen.theme_title_text_size);
		float priceTextSize = resources.getDimension(R.dimen.theme_price_text_size);
		
		final GridLayout gridLayout = findViewById(R.id.theme_activity_gridlayout);
		// Clears the old cards first so that a repeated call, such as from debug_resetThemes, does
		// not add a second set.
		gridLayout.removeAllViews();
		
		
		//Portrait vs. Landscape
		int gridCount = 2;
		// Two columns in portrait and three in landscape; gridCount also divides the screen width
		// into card widths below.
		if(resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			gridCount = 3;
		}
		gridLayout.setColumnCount(gridCount);
		
		//ONE CLICK LISTENER TO RULE THEM ALL!!!
		ThemeClickListener listener = new ThemeClickListener();
		
		
		// One listener instance is shared by every card so that its selectedView can follow the
		// selection from card to card.
		Iterator<Theme> iter = themes.iterator();
		while(iter.hasNext())
		{
			//Create Elements of Card
			final Theme theme = iter.next();
			LinearLayout cardContainer = new LinearLayout(ThemeActivity.this);
			RelativeLayout cardMainRelativeLayout = new RelativeLayout(ThemeActivity.this);
			LinearLayout cardMainLinearLayout = new LinearLayout(ThemeActivity.this);
			LinearLayout buttonsRow = new LinearLayout(ThemeActivity.this);
			LinearLayout buttonsColumn = new LinearLayout(ThemeActivity.this);
			ImageView coverImage = new ImageView(ThemeActivity.this);
			RelativeLayout nameWrapper = new RelativeLayout(ThemeActivity.this);
			TextView nameText = new TextView(ThemeActivity.this);
			AppCompatImageView lockIcon = new AppCompatImageView(ThemeActivity.this);
			TextView priceText = new TextView(ThemeActivity.this);
			
			//Thumbnails size
			Display display = getWindowManager().getDefaultDisplay();
			int displayWidth = display.getWidth();
			Bitmap bitmap = BitmapFactory.decodeResource(resources, theme.getThumbnailRes());
			// The thumbnail is decoded only to read its shape. For example, a 300x200 bitmap gives
			// a ratio of 0.667; on a 1080-pixel screen with 2 columns the card is 540 wide, and
			// with 40 pixels of card and cover margins the image is 500 wide and 333 high.
			float aspectRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
			float cardWidth = (float) displayWidth / (float) gridCount;
			float imageWidth = cardWidth - (cardMarginLeft + cardMarginRight + coverMarginLeft + coverMarginRight);
			float imageHeight = aspectRatio * imageWidth;
			
			//Define LayoutParams
			LinearLayout.LayoutParams cardContainerParams = new LinearLayout.LayoutParams((int) cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams cardMainLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			cardMainLayoutParams.setMargins((int) cardMarginLeft, (int) cardMarginTop, (int) cardMarginRight, (int) cardMarginBottom);
			RelativeLayout.LayoutParams mainLinearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The buttons row is as tall as the cover image, so when shown it covers the image
			// area of the card.
			RelativeLayout.LayoutParams buttonsRowLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)imageHeight);
			buttonsRowLayoutParams.setMargins((int) buttonsMarginLeft, (int) buttonsMarginTop, (int) buttonsMarginRight, 0);
			LinearLayout.LayoutParams buttonsColumnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			buttonsColumnLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			LinearLayout.LayoutParams previewButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			previewButtonLayoutParams.setMargins((int) previewMarginLeft, 0, (int) previewMarginRight, (int) previewMarginBottom);
			previewButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout.LayoutParams buyButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			buyButtonLayoutParams.setMargins((int) buyMarginLeft, (int) buyMarginTop, (int) buyMarginRight, 0);
			buyButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout.LayoutParams coverImageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			coverImageLayoutParams.setMargins((int) coverMarginLeft, (int) coverMarginTop, (int) coverMarginRight, 0);
			LinearLayout.LayoutParams nameWrapperLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			nameWrapperLayoutParams.setMargins(0, (int) nameWrapperMarginTop, 0, 0);
			RelativeLayout.LayoutParams nameTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			nameTextLayoutParams.setMargins(0, 0, 0, 0);
			nameTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			nameTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			// The lock icon is a square whose side equals the name text size in pixels, so it
			// matches the title height.
			RelativeLayout.LayoutParams lockIconLayoutParams = new RelativeLayout.LayoutParams((int) nameTextSize, (int) nameTextSize);
			lockIconLayoutParams.setMargins(0, 0, (int) iconMarginRight, 0);
			// Each name TextView is given the id R.id.rack below, and RelativeLayout resolves this
			// rule among its own children, so each icon sits left of the name in its own card even
			// though every card reuses that id.
			lockIconLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.rack);
			LinearLayout.LayoutParams priceTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			priceTextLayoutParams.setMargins(0, (int) priceMarginTop, 0, (int) priceMarginBottom);
			priceTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			
			
			//Initialize elements
			cardContainer.setLayoutParams(cardContainerParams);
			cardMainRelativeLayout.setLayoutParams(cardMainLayoutParams);
			// The list index is the card's tag, and refreshThemeDisplay and ThemeClickListener
			// look cards up by this Integer value.
			cardMainRelativeLayout.setTag(themes.indexOf(theme));
			cardMainRelativeLayout.setOnClickListener(listener);
			// The background shows whether the theme is in use; the listener resets it the same
			// way when a card is deselected.
			if(theme.isInUse()) {cardMainRelativeLayout.setBackground(resourceHelper.getDrawable(R.drawable.theme_in_use_background));}
			else {cardMainRelativeLayout.setBackground(resourceHelper.getDrawable(R.drawable.theme_normal_background));}
			
			cardMainLinearLayout.setLayoutParams(mainLinearLayoutParams);
			cardMainLinearLayout.setOrientation(LinearLayout.VERTICAL);
			
			buttonsRow.setOrientation(LinearLayout.HORIZONTAL);
			buttonsRow.setLayoutParams(buttonsRowLayoutParams);
			buttonsRow.setBackground(resourceHelper.getDrawable(R.drawable.theme_buttons_shadow_background));
			// String tags let later code find the row, button, icon and price inside a card
			// through findViewWithTag.
			buttonsRow.setTag("buttons_tag");
			
			buttonsColumn.setOrientation(LinearLayout.VERTICAL);
			buttonsColumn.setLayoutParams(buttonsColumnLayoutParams);
			
			Button previewButton = new Button(ThemeActivity.this);
			previewButton.setAllCaps(false);
			previewButton.setText(R.string.theme_button_title_preview);
			previewButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextSize);
			previewButton.setTextColor(Color.WHITE);
			previewButton.setBackground(resourceHelper.getDrawable(R.drawable.theme_preview_button_background));
			previewButton.setLayoutParams(previewButtonLayoutParams);
			// Opens GameActivity in preview mode and passes the Theme object itself as an extra.
			previewButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(getBaseContext(), GameActivity.class);
					intent.putExtra("key_game_preview_mode", true);
					intent.putExtra("key_game_preview_theme", theme);
					CrashLogger.logMessage(Log.DEBUG, "CW_ThemeActivity", "GameActivity will be launched (Preview mode)");
					startActivity(intent);
				}
			});
			
			Button buyButton = new Button(ThemeActivity.this);
			buyButton.setAllCaps(false);
			buyButton.setTag("buyoruse_tag");
			buyButton.setText(theme.getPrice());
			buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextSize);
			buyButton.setTextColor(Color.WHITE);
			buyButton.setBackground(resourceHelper.getDrawable(R.drawable.theme_buy_button_background));
			// An in-use theme hides the button, and an owned one turns it into an Equip button.
			// Any other theme keeps the price text and buy background, and an error is recorded.
			if(theme.isInUse())
			{
				buyButton.setVisibility(View.GONE);
			}
			else
			{
				if(theme.isOwned())
				{
					buyButton.setText(resources.getString(R.string.theme_button_title_equipe));
					buyButton.setBackground(resourceHelper.getDrawable(R.drawable.theme_preview_button_background));
				}
				else CrashLogger.recordError(new IllegalStateException("Illegal theme status"));
			}
			buyButton.setLayoutParams(buyButtonLayoutParams);
			buyButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Equipping clears in-use on every theme, saves this one, then refreshes all
					// cards and hides the panel of the newly equipped card.
					if(theme.isOwned())
					{
						//Equip theme
						selectTheme(theme, themes);
						refreshThemeDisplay(true);
						showSnackbar(String.format(resources.getString(R.string.theme_snackbar_theme_change), theme.getName()), false);
					}
					else
					{
						CrashLogger.recordError(new IllegalStateException("Illegal theme status on click."));
					}
				}
			});
			
			//Initialize the cover image
			coverImage.setImageResource(theme.getThumbnailRes());
			coverImage.setLayoutParams(coverImageLayoutParams);
			coverImage.setAdjustViewBounds(true);
			
			//Lock and name container
			nameWrapper.setLayoutParams(nameWrapperLayoutParams);
			
			lockIcon.setTag("icon_tag");
			lockIcon.setImageResource(R.drawable.ic_lock_black_24dp);
			// Later checks override earlier ones, so in use beats owned and owned beats locked; an
			// in-use theme shows the done icon.
			if(theme.isOwned())
			{
				lockIcon.setImageResource(R.drawable.ic_lock_open_black_24dp);
			}
			if(theme.isInUse())
			{
				lockIcon.setImageResource(R.drawable.ic_done_black_24dp);
			}
			lockIcon.setLayoutParams(lockIconLayoutParams);
			lockIcon.setAdjustViewBounds(true);
			
			// This id is the anchor that the lock icon's LEFT_OF rule points to.
			nameText.setId(R.id.rack);
			nameText.setTextColor(resourceHelper.getColor(R.color.primary_text_color));
			nameText.setIncludeFontPadding(false);
			nameText.setText(theme.getName());
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
			nameText.setTypeface(Typeface.DEFAULT_BOLD);
			nameText.setLayoutParams(nameTextLayoutParams);
			
			priceText.setTag("price_tag");
			priceText.setTextColor(resourceHelper.getColor(R.color.secondary_text_color));
			priceText.setIncludeFontPadding(false);
			// Same order as the icon: owned text, else the price, then overwritten by the in-use
			// text if the theme is equipped.
			if(theme.isOwned()) { priceText.setText(resources.getString(R.string.theme_state_owned)); }
			else { priceText.setText(theme.getPrice()); }
			
			if(theme.isInUse()) { priceText.setText(resources.getString(R.string.theme_state_in_use)); }
			priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextSize);
			priceText.setLayoutParams(priceTextLayoutParams);
			
			
			//Insert into Parents
			gridLayout.addView(cardContainer);
			cardContainer.addView(cardMainRelativeLayout);
			cardMainRelativeLayout.addView(cardMainLinearLayout);
			// The buttons row is added after the main column, so RelativeLayout draws it on top of
			// the cover image.
			cardMainRelativeLayout.addView(buttonsRow);
			buttonsRow.addView(buttonsColumn);
			buttonsColumn.addView(previewButton);
			buttonsColumn.addView(buyButton);
			cardMainLinearLayout.addView(coverImage);
			cardMainLinearLayout.addView(nameWrapper);
			nameWrapper.addView(nameText);
			nameWrapper.addView(lockIcon);
			cardMainLinearLayout.addView(priceText);
			
			//Hide Buttons Row
			buttonsRow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * An indefinite snackbar stays until it is replaced or dismissed, and a long one hides by
	 * itself.
	 */
	private void showSnackbar(String message, boolean indefinite)
	{
		if(indefinite)
		{
			snackbar = Snackbar.make(motherLayout, message, Snackbar.LENGTH_INDEFINITE);
			snackbar.show();
		}
		else
		{
			snackbar = Snackbar.make(motherLayout, message, Snackbar.LENGTH_LONG);
			snackbar.show();
		}
	}
	
	/**
	 * Takes a View so it can serve as a click handler; the view is not used. It saves the default
	 * theme, resets the stored owned set to only the default SKU, and rebuilds the list and grid.
	 */
	public void debug_resetThemes (View anchor)
	{
		Theme defaultTheme = new Theme (this, Theme.SKU_DEFAULT, "0$", true, true);
		defaultTheme.save(this);
		
		// Uses the same preferences file and key that loadThemes and markOwnedThemes read.
		final SharedPreferences.Editor preferences = getSharedPreferences("themes_cache_preferences", MODE_PRIVATE).edit();
		Set<String> ownedThemesList = new HashSet<>();
		ownedThemesList.add(Theme.SKU_DEFAULT);
		preferences.putStringSet("owned_themes_product_id", ownedThemesList);
		preferences.apply();
		
		GridLayout themesGrid = findViewById(R.id.theme_activity_gridlayout);
		themesGrid.removeAllViews();
		// The list is rebuilt before the grid because populateThemeGrid reads the themes field.
		themes = loadThemes();
		populateThemeGrid();
	}
	
	/**
	 * Clearing every entry first keeps at most one theme in use. Only theme is persisted.
	 */
	protected void selectTheme (Theme theme, List list)
	{
		for (Object listItem : list)
		{
			((Theme)listItem).setInUse(false);
		}
		theme.setInUse(true);
		theme.save(getBaseContext());
	}
	
	/**
	 * Brings each existing card in line with its theme's state without rebuilding views. Cards are
	 * found by their index tag, so this must run on the list the grid was built from.
	 */
	protected void refreshThemeDisplay (boolean hideButtonsPanel)
	{
		Log.d("CW_ThemeActivity", "Update the Themes Display!");
		try
		{
			for(Object listItem : themes)
			{
				// Searches the whole window for the card whose tag is this theme's index; a
				// missing card makes view null and ends the loop through the catch below.
				View view = self.getWindow().getDecorView().getRootView().findViewWithTag(themes.indexOf(listItem));
				if (((Theme) listItem).isInUse())
				{
					((TextView) view.findViewWithTag("price_tag")).setText(resources.getString(R.string.theme_state_in_use));
					((AppCompatImageView) view.findViewWithTag("icon_tag")).setImageResource(R.drawable.ic_done_black_24dp);
					
					// An in-use theme needs no equip action, so the button is hidden; it is
					// enabled first so that it works if it is shown again later.
					enableButton((Button) view.findViewWithTag("buyoruse_tag"));
					view.findViewWithTag("buyoruse_tag").setVisibility(View.GONE);
					
					view.setBackground(resourceHelper.getDrawable(R.drawable.theme_in_use_background));
					// Only the in-use card's panel is closed on request; the panels of other cards
					// are left as they are.
					if (hideButtonsPanel)
					{
						hideButtons(view.findViewWithTag("buttons_tag"));
					}
				} else
				{
					// Owned but not in use: the button becomes Equip again with the preview
					// background and is made visible.
					if (((Theme) listItem).isOwned())
					{
						((TextView) view.findViewWithTag("price_tag")).setText(resources.getString(R.string.theme_state_owned));
						((AppCompatImageView) view.findViewWithTag("icon_tag")).setImageResource(R.drawable.ic_lock_open_black_24dp);
						
						enableButton((Button) view.findViewWithTag("buyoruse_tag"));
						view.findViewWithTag("buyoruse_tag").setBackground(resourceHelper.getDrawable(R.drawable.theme_preview_button_background));
						((Button) view.findViewWithTag("buyoruse_tag")).setText(resources.getString(R.string.theme_button_title_equipe));
						view.findViewWithTag("buyoruse_tag").setVisibility(View.VISIBLE);
						
						view.setBackground(resourceHelper.getDrawable(R.drawable.theme_normal_background));
					} else
					{
						((TextView) view.findViewWithTag("price_tag")).setText(((Theme) listItem).getPrice());
						((AppCompatImageView) view.findViewWithTag("icon_tag")).setImageResource(R.drawable.ic_lock_black_24dp);
						
						// A theme that is not owned shows its price on both the label and the
						// button with the buy background.
						view.findViewWithTag("buyoruse_tag").setBackground(resourceHelper.getDrawable(R.drawable.theme_buy_button_background));
						((Button) view.findViewWithTag("buyoruse_tag")).setText(((Theme) listItem).getPrice());
						view.findViewWithTag("buyoruse_tag").setVisibility(View.VISIBLE);
						
						view.setBackground(resourceHelper.getDrawable(R.drawable.theme_normal_background));
					}
				}
			}
		}
		catch(NullPointerException npe)
		{
			// A NullPointerException from any lookup stops updates for the cards that follow, and
			// it is only logged.
			CrashLogger.logMessage(1, "CW_ThemeActivity", "Error while updating UI of Theme Activity");
			npe.printStackTrace();
			Log.e("CW_ThemeActivity", "Error while updating UI of Theme Activity.");
		}
	}
	
	/**
	 * For the three result buttons only; any other id does nothing.
	 */
	public void onClick (View view)
	{
		switch(view.getId() )
		{
			case R.id.button_theme_error:
				showSnackbar(resources.getString(R.string.theme_snackbar_error), true);
				break;
			case R.id.button_theme_success:
				// A snackbar is made once for each theme marked in use, and each new one replaces
				// the field's previous snackbar.
				for(Object listItem : themes)
				{
					if(((Theme)listItem).isInUse())
					{
						showSnackbar(resources.getString(R.string.theme_snackbar_purchase_success), false);
					}
				}
				break;
			case R.id.button_theme_fail:
				showSnackbar(resources.getString(R.string.theme_snackbar_fail), false);
				break;
		}
		
	}
	
	/**
	 * Shows one toast for each stored owned product id. If nothing is stored, the fallback set
	 * holds only the default SKU.
	 */
	public void onClickPrintOut(View view)
	{
		final SharedPreferences preferences = getSharedPreferences(
				"themes_cache_preferences", MODE_PRIVATE);
		Set<String> defaultValues = new HashSet<>();
		defaultValues.add(Theme.SKU_DEFAULT);
		// The set returned by getStringSet is only read here and never changed.
		Set<String> ownedThemesList = preferences.getStringSet("owned_themes_product_id", defaultValues);
		
		for(Object productId : ownedThemesList)
		{
			DefaultToast.make(this, (String)productId, 2000, DefaultToast.ToastColor.BLUE).show();
		}
	}
	
	/**
	 * Order matters: the layout must be set before any findViewById, and resources and
	 * resourceHelper must be set before loadThemes and populateThemeGrid read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		resources = this.getResources();
		resourceHelper = ResourceHelper.getInstance();
		this.motherLayout = findViewById(R.id.theme_mother_layout);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		// Without an action bar, the up arrow is skipped and the failure is only logged.
		if (supportActionBar != null)
		{
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}
		else
		{
			CrashLogger.logMessage(1, "CW_ThemeActivity", "Cannot establish toolbar in Theme Activity");
		}
	
		MyBaseActivity.setupToolbar(toolbar);
		MyBaseActivity.addBottomPaddingToSupportEdgeToEdge(motherLayout);
		
		// The theme list must exist before the grid is built, since each card takes its state and
		// tag from it.
		themes = loadThemes();
		populateThemeGrid();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    if (item.getItemId() == android.R.id.home)
	    {
		    finish();
	    }
	    // Returns true for every item, so this screen consumes all menu selections, not only the
	    // home arrow.
	    return true;
	}
	
	/**
	 * Handles taps on cards. One card is open at a time: tapping a different card restores the old
	 * card's background and hides its panel, then opens the new one, while tapping the same card
	 * again toggles its panel.
	 */
	public class ThemeClickListener implements View.OnClickListener
	{
		/**
		 * The last tapped card, or null before the first tap; on the first tap the in-use card is
		 * used in its place.
		 */
		private View selectedView;
		
		@Override
		public void onClick(View view)
		{
			//Check whether one of the themes is in use (permanent selection) and select it
			if(selectedView == null)
			{
				// Lets the first tap treat the equipped card as the previous selection. If that
				// card is tapped first, view equals selectedView, so its hidden panel is toggled
				// open.
				for(Object listItem : themes)
				{
					if(((Theme)listItem).isInUse())
					{
						selectedView = view.getRootView().findViewWithTag(themes.indexOf(listItem));
					}
				}
			}
			
			//region Deselect previously selected view
			if(selectedView != null)
			{
				// The tag is an Integer, so the cast unboxes it to a list index; the background is
				// restored from the theme's state.
				if(((Theme) themes.get((int)selectedView.getTag())).isInUse())
				{
					selectedView.setBackground(resourceHelper.getDrawable(R.drawable.theme_in_use_background));
				}
				else
				{
					selectedView.setBackground(resourceHelper.getDrawable(R.drawable.theme_normal_background));
				}
				//Hide buttons panel of previous selection
				if(view != selectedView)
				{
					// Hides the previous panel only if it is open, so no out-animation runs on an
					// already hidden row.
					if(selectedView.findViewWithTag("buttons_tag").getVisibility() == View.VISIBLE)
					{
						hideButtons(selectedView.findViewWithTag("buttons_tag"));
					}
				}
			}
			//endregion
			
			//region Select a theme or deselect a selected theme.
			if(view.getTag() != null && ((Theme) themes.get((int)view.getTag())).isInUse())
			{
				// The in-use, owned and other branches differ only in the background they set;
				// each one either opens the panel of a newly tapped card or toggles the panel of
				// the same card.
				view.setBackground(resourceHelper.getDrawable(R.drawable.theme_in_use_background));
				if(view != selectedView) showButtons(view.findViewWithTag("buttons_tag"));
				else
				{
					if (view.findViewWithTag("buttons_tag").getVisibility() == View.VISIBLE)
						hideButtons(view.findViewWithTag("buttons_tag"));
					else showButtons(view.findViewWithTag("buttons_tag"));
				}
			}
			else
			{
				// getTag is checked for null again because the first condition can fail either on
				// a null tag or on a theme that is not in use.
				if(view.getTag() != null && ((Theme) themes.get((int)view.getTag())).isOwned())
				{
					view.setBackground(resourceHelper.getDrawable(R.drawable.theme_normal_background));
					if(view != selectedView) showButtons(view.findViewWithTag("buttons_tag"));
					else
					{
						View buttons_tag = view.findViewWithTag("buttons_tag");
						if (buttons_tag.getVisibility() == View.VISIBLE)
							hideButtons(buttons_tag);
						else showButtons(buttons_tag);
					}
				}
				else
				{
					// Reached for a theme that is neither in use nor owned, or for a view with no
					// tag.
					view.setBackground(resourceHelper.getDrawable(R.drawable.theme_normal_background));
					if(view != selectedView) showButtons(view.findViewWithTag("buttons_tag"));
					else
					{
						View buttons_tag = view.findViewWithTag("buttons_tag");
						if (buttons_tag.getVisibility() == View.VISIBLE)
							hideButtons(buttons_tag);
						else showButtons(buttons_tag);
					}
				}
			}
			//endregion
			//Remember selected view for further selections
			selectedView = view;
		}
	}
	
	/**
	 * Builds the fixed list of two themes, marks every theme owned, selects the saved theme, then
	 * tries to merge owned SKUs reported by the content provider into preferences. It reads
	 * resources, so it must run after onCreate sets that field.
	 */
	private List loadThemes()
	{
		SharedPreferences preferences = getSharedPreferences("themes_cache_preferences", MODE_PRIVATE);
		// The night theme's price comes from a cached preference keyed by its SKU, with an
		// unknown-price string as the fallback.
		String nightThemePriceDefault = preferences.getString(Theme.SKU_NIGHT, resources.getString(R.string.theme_price_unknown));
		
		// Add available themes
		List list = new ArrayList<>();
		list.add(new Theme(this, Theme.SKU_DEFAULT, "0", true, true));
		list.add(new Theme(this, Theme.SKU_NIGHT, nightThemePriceDefault, false, false));
		
		// Select appropriate theme
		Theme target = Theme.load(this);
		// Every theme is marked owned first. Then selectTheme clears in-use on the whole list and
		// saves the one matching the stored theme.
		for (Object listItem : list)
		{
			((Theme) listItem).setOwned(true);
			if (target.isSameTheme((Theme) listItem)) selectTheme((Theme) listItem, list);
		}
		
		//Check for shared purchases with other version of CW
		//region Unlock themes that have already been purchased in other version of CW
		Cursor cursor = null;
		try
		{
			Log.d("CW_ThemeActivity", "Trying to get unlckd themes from other version");
			// The query may throw or return null, for example when no provider answers at this
			// URI; both cases are only logged and the local list is returned.
			cursor = getContentResolver().query(Uri.parse(CONTENT_URI), null, null, null, null);
		}
		catch (Exception queryException)
		{
			CrashLogger.logMessage(Log.DEBUG, "CW_ThemeActivity", "Unexpected error: could not get Content Provider");
		}
		
		if(cursor==null)
		{
			CrashLogger.logMessage(Log.DEBUG, "CW_ThemeActivity", "Content Provider call returned a NULL cursor (app not installed?)");
		}
		else
		{
			try
			{
				Set<String> defaultValues = new HashSet<>();
				defaultValues.add(Theme.SKU_DEFAULT);
				Set<String> ownedThemes = preferences.getStringSet("owned_themes_product_id", defaultValues);
				Set<String> ownedThemesFromOtherCW = new HashSet<>();
				
				while (cursor.moveToNext())
				{
					// Column 0 is read as a SKU. replaceAll treats OTHER_PRODUCT_PREFIX as a
					// regular expression, swapping each match for PRODUCT_PREFIX.
					String value = cursor.getString(0);
					Log.d("CW_ThemeActivity", "Found unlckd SKU in other version of CW: cursor string: " + value);
					
					//transform sku from plus into main
					value = value.replaceAll(Theme.OTHER_PRODUCT_PREFIX, Theme.PRODUCT_PREFIX);
					Log.d("CW_ThemeActivity", "transformed SKU: " + value);
					
					ownedThemesFromOtherCW.add(value);
				}
				
				// Preferences are written only when the provider returned at least one row, and an
				// empty cursor leaves them untouched.
				if(ownedThemesFromOtherCW.size() > 0)
				{
					// The new SKUs are merged into a fresh set that also holds the stored ones, so
					// earlier owned SKUs are kept.
					ownedThemesFromOtherCW.addAll(ownedThemes);
					final SharedPreferences.Editor editor = preferences.edit();
					editor.putStringSet("owned_themes_product_id", ownedThemesFromOtherCW);
					editor.apply();
					
					// Runs after the write so that the merged set is what markOwnedThemes reads
					// back.
					markOwnedThemes (list);
				}
			}
			catch (Exception queryException)
			{
				CrashLogger.recordError(queryException);
			}
			finally
			{
				// The cursor is closed even when reading a row or writing preferences throws.
				cursor.close();
			}
		}
		//endregion
		
		return list;
	}
	
	/**
	 * The parameter hides the field of the same name, so only the passed list is changed. It sets
	 * owned on each theme whose SKU appears in the stored set and never clears ownership.
	 */
	private void markOwnedThemes (List themes)
	{
		final SharedPreferences preferences = getSharedPreferences(
				"themes_cache_preferences", MODE_PRIVATE);
		Set<String> defaultValues = new HashSet<>();
		defaultValues.add(Theme.SKU_DEFAULT);
		Set<String> ownedThemes = preferences.getStringSet("owned_themes_product_id", defaultValues);
		// The stored set falls back to only the default SKU, so with no stored entry only the
		// default theme can match.
		for(Object productId : ownedThemes)
		{
			for(Object listItem : themes)
			{
				if(((Theme) listItem).getSku().equals(productId))
				{
					((Theme) listItem).setOwned(true);
				}
			}
		}
	}
}
