/*
 * Binds each CardItem in a list to a row with a name, an on/off toggle and a colour bar, and lets
 * the user change that item's colour. getView reuses recycled rows through a view holder, paints
 * the bar from the item's hex colour, and enables the controls only when the item's description
 * parses to a number above zero. Tapping the bar opens a ListPopup with six preset colours and a
 * button that opens an AmbilWarna colour wheel through showColorPicker. Each toggle or colour
 * change writes the new value and a fresh updated date onto the item, then passes the item to
 * removeServer on the context, so the context must be a ServerStatus.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.waitlist.CardItem;
import app.waitlist2.ListPopup;

import com.velmerex.list.NoshList.settings.ServerStatus;
import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.Date;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.R;

public class ColorToggleAdapter extends BaseAdapter {
	
	Context context;
	/**
	 * Raw list; getView casts every element to CardItem, so it must hold only CardItem objects.
	 */
	private List items;
	
	public ColorToggleAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Keeps a row's child views on the row's tag so a recycled row skips the findViewById lookups.
	 */
	private class ToggleViewHolder {         
        private TextView nameView;
        private ToggleButton toggle;
        private View colorBar;
        private RelativeLayout rowLayout;
        
    }
	
	public int getCount() {
		return this.items.size();
	}
	
	public Object getItem(int i) {
		return null;
	}
	
	public long getItemId(int i) { 
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		ToggleViewHolder holder;
		
		// A null convertView means there is no row to recycle; the new row is inflated with parent
		// for its layout params but not attached (false), as an adapter row must be.
		if (v == null) {
            LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            v = vi.inflate(LayoutIds.toggle_row, parent, false);
            
           holder = new ToggleViewHolder();
            holder.nameView = (TextView) v.findViewById(ResourceIds.r_name);
            holder.toggle = (ToggleButton) v.findViewById(ResourceIds.r_toggle);
            holder.colorBar = (View) v.findViewById(ResourceIds.color_bar);
            holder.rowLayout = (RelativeLayout) v.findViewById(ResourceIds.toggle_row);
            
            v.setTag(holder);     
        } else {
            holder = (ToggleViewHolder) v.getTag();
        }
		
		v.setTag(holder);
		
		final CardItem item = (CardItem) this.items.get(position);
		
		TextView printerName = holder.nameView;
		View colorBar = holder.colorBar;
		View rowLayout = holder.rowLayout;
		final ToggleButton toggle = holder.toggle;
		
		GradientDrawable shape = new GradientDrawable();
		
		// A missing or empty colour falls back to light grey "#F0F0F0"; a value without "#" gets
		// one, so "a1b2c3" becomes "#a1b2c3".
		String hex = item.getHexColor();
		
		if (hex == null || item.getHexColor().isEmpty()) {
			hex = "#F0F0F0";
		} else {
			hex = item.getHexColor();
			if (!hex.contains("#")) {
				hex = "#" + hex;
			}
		}
		
		// Color.parseColor throws IllegalArgumentException if the stored value is not a valid
		// colour string even after the "#" is added.
		shape.setColor(Color.parseColor(hex));	
		colorBar.setBackground(shape);	
		
		// The description must hold a decimal integer, or Long.parseLong throws; a value of 0 or
		// below disables the bar, the name and the toggle.
		if (Long.parseLong(item.getDescription()) > 0) {
			colorBar.setClickable(true);
			colorBar.setEnabled(true);
			colorBar.setFocusable(true);
			printerName.setEnabled(true);
			toggle.setEnabled(true);
			toggle.setClickable(true);
		} else {
			colorBar.setClickable(false);
			colorBar.setEnabled(false);
			colorBar.setFocusable(false);
			printerName.setEnabled(false);
			toggle.setEnabled(false);
			toggle.setClickable(false);
		}
		
		// A new listener is attached on every bind, so a recycled row always acts on the item it
		// shows now, not on the item it showed before.
		colorBar.setOnClickListener(new ColorPickerClickListener(colorBar, item));
		
		printerName.setText(item.getName());
		
		// Active items get a white row and name background, inactive ones light grey.
		if (item.isActive()) {
			toggle.setChecked(true);			
			rowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			printerName.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			toggle.setChecked(false);
			rowLayout.setBackgroundColor(Color.parseColor("#e2e2e2"));
			printerName.setBackgroundColor(Color.parseColor("#e2e2e2"));
		}
			
		toggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ToggleButton flips its checked state before onClick runs, so isChecked here is
				// the new state the user just chose.
				item.setActive(toggle.isChecked());
				item.setUpdatedDate(new Date());				
				 ((ServerStatus) context).removeServer(item);
			}
		});
		return v;
	}
	
	// opens the colour wheel dialog and stores the chosen colour on the item
	final void showColorPicker(final View colorBar, final String color, final CardItem item) {
        // The caller must pass a parseable colour; both callers fall back to "#F0F0F0" when the
        // item has none.
        int initialColor = Color.parseColor(color);
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(context, initialColor, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            @Override
            public void onOk(AmbilWarnaDialog dialog, int newColor) {
            		GradientDrawable shape = new GradientDrawable();
            		shape.setColor(newColor);
            		shape.setStroke(1, Color.BLACK);
            		colorBar.setBackground(shape);
            		
            		// Masking with 0xFFFFFF drops the alpha byte, so a newColor of 0xFF336699 is
            		// formatted as "#336699"; the next line strips any "#" and adds one, leaving
            		// that value as it is.
            		String hex = String.format("#%06X",0xFFFFFF & newColor);
            		hex = "#" + hex.replace("#", "");
            		
            		// This second shape, without the black stroke, replaces the one set just
            		// above, so the bar ends up with no border.
            		GradientDrawable shape1 = new GradientDrawable();
            		shape1.setColor(Color.parseColor(hex));
            		colorBar.setBackground(shape1);

            		item.setColor(hex);
            		item.setUpdatedDate(new Date());
            		 ((ServerStatus) context).removeServer(item);
            }
            
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        // The dialog is shown first because an AlertDialog creates its buttons and content views
        // only when shown; the lookups below rely on that.
        colorPicker.show();
        
        // Portrait restyles the dialogView container and landscape the viewContainer, each grey
        // with 10px padding and wrap-content size.
        if (((ServerStatus) context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		colorPicker.getDialog()
                    .findViewById(R.id.ambilwarna_dialogView).setBackgroundColor(Color.GRAY);
    		colorPicker.getDialog()
                    .findViewById(R.id.ambilwarna_dialogView).setPadding(10, 10, 10, 10);
    		colorPicker.getDialog()
                    .findViewById(R.id.ambilwarna_dialogView).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    		      		
    		if (colorPicker.getDialog().getWindow() != null) {
    			colorPicker.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    		}
    		// The sizes are given in dp and turned into pixels with +0.5f for rounding: at density
    		// 2.0, 340 dp becomes (int)680.5 = 680 px wide and 410 dp becomes 820 px tall.
    		colorPicker.getDialog().getWindow().setLayout((int)(340 * ((ServerStatus) context).getResources().getDisplayMetrics().density + 0.5f), (int)(410 * ((ServerStatus) context).getResources().getDisplayMetrics().density + 0.5f));	
    		
    	} else {
    		colorPicker.getDialog()
                    .findViewById(R.id.ambilwarna_viewContainer).setBackgroundColor(Color.GRAY);
    		colorPicker.getDialog()
                    .findViewById(R.id.ambilwarna_viewContainer).setPadding(10, 10, 10, 10);
    		colorPicker.getDialog()
                    .findViewById(R.id.ambilwarna_viewContainer).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
    		if (colorPicker.getDialog().getWindow() != null) {
    			colorPicker.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    		}
    		// Landscape uses a wider, shorter window: 390 by 350 dp, converted the same way.
    		colorPicker.getDialog().getWindow().setLayout((int)(390 * ((ServerStatus) context).getResources().getDisplayMetrics().density + 0.5f), (int)(350 * ((ServerStatus) context).getResources().getDisplayMetrics().density + 0.5f));
    	}
        
        // The OK and Cancel labels are replaced with localized strings; OK falls back to "Ok" when
        // no translation is found.
        Button okButton = colorPicker.getDialog()
                .getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setText(NoshUtils.getLocalizedString("ok", context, "Ok"));
        okButton.setTextColor(Color.BLACK);
         
        Button cancel = colorPicker.getDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        cancel.setText(NoshUtils.getTranslation("action_cancel", context));
        
        // The "old colour" swatch shows the colour the picker opened with, so the user can compare
        // it with the new choice.
        colorPicker.getDialog().findViewById(R.id.ambilwarna_oldColor).setBackgroundColor(Color.parseColor(color));
        
	}
	
	/**
	 * Opens the colour popup for one row; it holds the bar to repaint and the card to update, both
	 * fixed when getView binds the row.
	 */
	private class ColorPickerClickListener implements OnClickListener {
		
		final View colorBar;
		final CardItem card;
		
		ColorPickerClickListener(View colorBar, CardItem card) {
			this.colorBar = colorBar;
			this.card = card;
		}

		@Override
		public void onClick(View v) {
			// A fresh popup is built on every tap, and the dismiss listener at the end releases
			// it.
			final ListPopup popup = ListPopup.create(
					context, 
					LayoutIds.popup_picker, 
					0,
					"");
			
			Button p1 = (Button) popup.contentView.findViewById(ResourceIds.preset1);
			Button p2 = (Button) popup.contentView.findViewById(ResourceIds.preset2);
			Button p3 = (Button) popup.contentView.findViewById(ResourceIds.preset3);
			Button p4 = (Button) popup.contentView.findViewById(ResourceIds.preset4);
			Button p5 = (Button) popup.contentView.findViewById(ResourceIds.preset5);
			Button p6 = (Button) popup.contentView.findViewById(ResourceIds.preset6);
			
			// The popup is configured and shown before the preset buttons get listeners; the
			// button references were taken from contentView above.
			popup.configure("", 0, 0, false);
			popup.show(v);
			
			// Each preset handler does the same steps: repaint the bar, close the popup, store the
			// fixed hex on the card with a new updated date, and pass the card to removeServer.
			if (p1 != null) {
				p1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GradientDrawable shape = new GradientDrawable();
						shape.setColor(Color.parseColor("#edcaf9"));
						colorBar.setBackground(shape);
						popup.dismiss();

						card.setColor("#edcaf9");
						card.setUpdatedDate(new Date());
						((ServerStatus) context).removeServer(card);
					}
					
				});
			}
			
			if (p2 != null) {
				p2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GradientDrawable shape = new GradientDrawable();
						shape.setColor(Color.parseColor("#ffc8c2"));
						colorBar.setBackground(shape);
						popup.dismiss();
						
						card.setColor("#ffc8c2");
						card.setUpdatedDate(new Date());
						((ServerStatus) context).removeServer(card);
					}
					
				});
			}
			
			if (p3 != null) {
				p3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GradientDrawable shape = new GradientDrawable();
						shape.setColor(Color.parseColor("#fef7c1"));
						colorBar.setBackground(shape);
						popup.dismiss();
						
						card.setColor("#fef7c1");
						card.setUpdatedDate(new Date());
						((ServerStatus) context).removeServer(card);
					}
					
				});
			}
			
			if (p4 != null) {
				p4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GradientDrawable shape = new GradientDrawable();
						shape.setColor(Color.parseColor("#c8f1bf"));
						colorBar.setBackground(shape);
						popup.dismiss();
						
						card.setColor("#c8f1bf");
						card.setUpdatedDate(new Date());
						((ServerStatus) context).removeServer(card);
					}
					
				});
			}
			
			if (p5 != null) {
				p5.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GradientDrawable shape = new GradientDrawable();
						shape.setColor(Color.parseColor("#ffe7c0"));
						colorBar.setBackground(shape);
						popup.dismiss();
						
						card.setColor("#ffe7c0");
						card.setUpdatedDate(new Date());
						((ServerStatus) context).removeServer(card);
					}
					
				});
			}
			
			if (p6 != null) {
				p6.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GradientDrawable shape = new GradientDrawable();
						shape.setColor(Color.parseColor("#c1dfff"));
						colorBar.setBackground(shape);
						popup.dismiss();
						
						card.setColor("#c1dfff");
						card.setUpdatedDate(new Date());
						((ServerStatus) context).removeServer(card);
					}
					
				});
			}
			
			// The wrapper for the custom-colour button is optional in the popup layout; without it
			// only the presets are offered.
			final LinearLayout pickerLayout = (LinearLayout) popup.contentView.findViewById(ResourceIds.colorPickerWrapper);
			
			if (pickerLayout != null) {
				pickerLayout.setVisibility(View.VISIBLE);
				
				View colorPicker = popup.contentView.findViewById(ResourceIds.color_picker_button);
				
				// a custom (non-preset) colour is shown on the picker button
				if (card.getHexColor() != null && !card.getHexColor().isEmpty() &&
						!card.getHexColor().equalsIgnoreCase("#edcaf9") &&
						!card.getHexColor().equalsIgnoreCase("#ffc8c2") &&
						!card.getHexColor().equalsIgnoreCase("#fef7c1") &&
						!card.getHexColor().equalsIgnoreCase("#c8f1bf") &&
						!card.getHexColor().equalsIgnoreCase("#ffe7c0") &&
						!card.getHexColor().equalsIgnoreCase("#c1dfff")) {
					
					// The button background is cast to GradientDrawable for the stroke, so any
					// other drawable type there throws ClassCastException; the fill below then
					// checks each type.
					GradientDrawable shape1 = (GradientDrawable) colorPicker.getBackground();
					shape1.setStroke(1, Color.parseColor(card.getHexColor()));
					
	                Drawable drawable = colorPicker.getBackground();
	                if (drawable instanceof ShapeDrawable) {
	                    ((ShapeDrawable) drawable).getPaint().setColor(Color.parseColor(card.getHexColor()));
	                } else if (drawable instanceof GradientDrawable) {
	                    ((GradientDrawable) drawable).setColor(Color.parseColor(card.getHexColor()));
	                } else if (drawable instanceof ColorDrawable) {
	                    ((ColorDrawable) drawable).setColor(Color.parseColor(card.getHexColor()));
	                }
	                
				}
				
				if (colorPicker != null) {
					colorPicker.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							popup.dismiss();
							
							// Same fallback as in getView: a card with no colour opens the wheel
							// at "#F0F0F0".
							String color = "#F0F0F0";
							
							if (card.getHexColor() != null && !card.getHexColor().isEmpty()) {
								color = card.getHexColor();
							}
							 
							// v is the view tapped to open this popup, the row's colour bar, not
							// the picker button (that is view), so the wheel repaints the bar.
							showColorPicker(v, color, card);
						}
						
					});
				}
			}
			
			// Releasing on dismiss covers every way out: preset taps, the picker button, or a tap
			// outside the popup.
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					popup.release();
				}
			});
			
		}
		
	}
	
}
