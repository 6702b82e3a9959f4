/*
 * Lets the user manage custom drink categories, each holding a list of sizes and a list of names.
 * A clicked button's tag ("cat", "size" or "name") is stored in pendingAction by onNewDrink,
 * onEditDrink or onDeleteDrink. The choice then passes through a chooser or text dialog to
 * addItem, renameItem or handleItemAction. These act on the category at categoryIndex, and most of
 * them clear pendingAction and call saveAndRefresh to store and redraw. categoryIndex follows the
 * spinner, and editIndex keeps the item being renamed between opening the edit dialog and pressing
 * Done.
 */
package com.alnerio.beercrawler.progress;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnerio.beercrawler.DrinkData;
import com.alnerio.beercrawler.R;

import java.util.ArrayList;
import java.util.List;

public class ManageDrinksActivity extends Activity {

	CustomDrinkData drinkData = new CustomDrinkData();
	int categoryIndex = 0;
	/**
	 * Null when idle; the action handlers call equals on it, so it must be set first.
	 */
	String pendingAction = null;
	/**
	 * -1 means no rename is in progress.
	 */
	int editIndex = -1;

	// generic handler for choosing an item to delete or edit
	private void showSizeChooser(String title, boolean deleting) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);

		// Lists the current category's sizes; the tapped index goes to ManageDrinksItemListener
		// with the deleting flag.
		CharSequence[] items = new CharSequence[drinkData.drinks.get(categoryIndex).sizes
				.size()];
		items = drinkData.drinks.get(categoryIndex).sizes.toArray(items);
		ManageDrinksItemListener theHandler = new ManageDrinksItemListener(
				this, deleting);
		builder.setItems(items, theHandler);
		// Create the alert dialog
		builder.create();
		builder.show();
	}

	/**
	 * Same as showSizeChooser but for names, through ManageDrinksOptionListener.
	 */
	private void showNameChooser(String title, boolean deleting) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);

		CharSequence[] items = new CharSequence[drinkData.drinks.get(
				categoryIndex).names.size()];
		items = drinkData.drinks.get(categoryIndex).names.toArray(items);
		ManageDrinksOptionListener theHandler = new ManageDrinksOptionListener(
				this, deleting);
		builder.setItems(items, theHandler);
		// Create the alert dialog
		builder.create();
		builder.show();
	}

	final void updateChoiceLabels() {
		// With no categories get(categoryIndex) would throw, so the labels are left as they are.
		if (drinkData.drinks.size() == 0) {
			return;
		}
		String defaultSizes = "Choice so far: ";
		for (String size : drinkData.drinks.get(categoryIndex).sizes) {
			// Sizes "pint" and "half" give "Choice so far: pint, half, ", keeping the trailing
			// comma.
			defaultSizes += size + ", ";
		}
		TextView sizesView = (TextView) findViewById(R.id.sizeSelected);
		sizesView.setText(defaultSizes);
		String defaultNames = "Choice so far: ";
		for (String name : drinkData.drinks.get(categoryIndex).names) {
			defaultNames += name + ", ";
		}
		TextView namesView = (TextView) findViewById(R.id.drinkSelected);
		namesView.setText(defaultNames);
	}

	public void saveAndRefresh() {
		// Saves first, then rebuilds the spinner so new or renamed categories appear, then redraws
		// the labels.
		drinkData.save(this);
		populateCategorySpinner();
		updateChoiceLabels();
	}

	/**
	 * Lists the categories in drinkData order and selects categoryIndex.
	 */
	private void populateCategorySpinner() {
		List<String> list = new ArrayList<String>();
		// Keeps drinkData order so a spinner position equals an index into drinks.
		for (DrinkData dd : drinkData.drinks) {
			list.add(dd.catName);
		}
		Spinner spinner = (Spinner) findViewById(R.id.drink_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new DrinkCategoryOnItemSelectedListener(this));
		// Restores the current category after replacing the adapter.
		spinner.setSelection(categoryIndex);
	}

	/**
	 * Deleting removes a size or name by index and saves; a "cat" delete goes through
	 * confirmDeleteCategory instead. Editing opens a text dialog filled with the current value.
	 */
	public void handleItemAction(int index, boolean deleting) {
		if (deleting) {
			if (pendingAction.equals("cat")) {
				pendingAction = null;
			} else if (pendingAction.equals("size")) {
				drinkData.drinks.get(categoryIndex).sizes.remove(index);
				saveAndRefresh();
			} else if (pendingAction.equals("name")) {
				drinkData.drinks.get(categoryIndex).names.remove(index);
				saveAndRefresh();
			} else {
				// delete not done
				pendingAction = null;
			}
		} else {
			// show text popup handler
			// custom dialog
			final Dialog dialog = new Dialog(this);
			// Kept so renameItem can replace the right slot after Done.
			editIndex = index;
			dialog.setContentView(R.layout.manage_drinks_edit);
			EditText nameInput = (EditText) dialog.findViewById(R.id.entry);
			if (pendingAction.equals("cat")) {
				dialog.setTitle("Edit Drink Group");
				// For "cat" the index passed in is categoryIndex, from onEditDrink.
				nameInput.setText(drinkData.drinks.get(index).catName);
			} else if (pendingAction.equals("size")) {
				dialog.setTitle("Edit Drink Size");
				nameInput.setText(drinkData.drinks.get(categoryIndex).sizes.get(index));
			} else if (pendingAction.equals("name")) {
				dialog.setTitle("Edit Drink Name");
				nameInput.setText(drinkData.drinks
						.get(categoryIndex).names.get(index));
			} else {
				// edit not done
				editIndex = -1;
				pendingAction = null;
				return;
			}

			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			Button done = (Button) dialog.findViewById(R.id.done);
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					EditText nameInput = (EditText) dialog
							.findViewById(R.id.entry);
					String rename = nameInput.getText().toString();
					// Cancel only dismisses, leaving pendingAction and editIndex set until the
					// next button press replaces pendingAction.
					renameItem(rename);
				}
			});

			dialog.show();
		}
	}

	public void addItem(String newName) {
		// Blank input is ignored and pendingAction stays set.
		if (newName == null || newName.length() <= 0 || pendingAction == null) {
			return;
		}
		if(pendingAction.equals("cat")){
			// The new category's index becomes current, so the refresh selects it.
			categoryIndex = drinkData.addDrink(newName);
		} else if(pendingAction.equals("size")){
			drinkData.drinks.get(categoryIndex).sizes.add(newName);
		} else if(pendingAction.equals("name")){
			drinkData.drinks.get(categoryIndex).names.add(newName);
		}
		pendingAction = null;
		saveAndRefresh();
	}

	public void confirmDeleteCategory() {
		final String message = "Are you sure you want to delete category "
				+ drinkData.drinks.get(categoryIndex).catName + " and all its drinks and drink sizes?";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("Are you sure?");
		// Yes goes to ManageDrinksDeleteClickListener holding this activity.
		builder.setPositiveButton("Yes", new ManageDrinksDeleteClickListener(this));
		builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// told not to delete, so we do nothing
				pendingAction = null;
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	public void renameItem(String newName) {
		if (newName == null || newName.length() <= 0 || pendingAction == null) {
			return;
		}
		if (pendingAction.equals("cat")) {
			// A "cat" rename targets categoryIndex, which is also the editIndex that onEditDrink
			// passed.
			drinkData.drinks.get(categoryIndex).catName = newName;
		} else if (pendingAction.equals("size")) {
			drinkData.drinks.get(categoryIndex).sizes.set(editIndex, newName);
		} else if (pendingAction.equals("name")) {
			drinkData.drinks.get(categoryIndex).names.set(editIndex, newName);
		}
		editIndex = -1;
		pendingAction = null;
		saveAndRefresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_drinks);
		// Defaults load before the spinner and labels read drinkData.
		drinkData.loadDefaults(this);
		populateCategorySpinner();
		updateChoiceLabels();
	}

	// the generic handler for 'new' dialogs. Yes or no and then do the action.
	public void onNewDrink(View v) {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		// The clicked view's tag picks which kind of item is added.
		pendingAction = (String) v.getTag();
		// Sizes and names go into the selected category, so with none only a new group can be added.
		if (drinkData.drinks.size() == 0 && !pendingAction.equals("cat")) {
			pendingAction = null;
			return;
		}
		if (pendingAction.equals("cat")) {
			dialog.setTitle("New Drink Group");
		} else if (pendingAction.equals("size")) {
			dialog.setTitle("New Drink Size");
		} else if (pendingAction.equals("name")) {
			dialog.setTitle("New Drink Name");
		} else {
			pendingAction = null;
			return;
		}
		dialog.setContentView(R.layout.manage_drinks_edit);

		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() { // cancel removes
																// popup
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button done = (Button) dialog.findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				EditText nameInput = (EditText) dialog
						.findViewById(R.id.entry);
				String newEntry = nameInput.getText().toString();
				addItem(newEntry);
			}
		});

		dialog.show();
	}

	public void onEditDrink(View v) {
		// With no categories there is nothing to edit, and get(categoryIndex) would throw.
		if (drinkData.drinks.size() == 0) return;
		pendingAction = (String) v.getTag();
		// A category is edited directly, with no chooser, since the current one is the target.
		if (pendingAction.equals("cat")) {
			handleItemAction(categoryIndex, false);
		} else if (pendingAction.equals("size")) {
			showSizeChooser("Choose Drink Size to Edit", false);
		} else if (pendingAction.equals("name")) {
			showNameChooser("Choose Drink Name to Edit", false);
		} else {
			pendingAction = null;
		}
	}

	public void onDeleteDrink(View v) {
		// With no categories there is nothing to delete, and get(categoryIndex) would throw.
		if (drinkData.drinks.size() == 0) return;
		pendingAction = (String) v.getTag();
		if (pendingAction.equals("cat")) {
			confirmDeleteCategory();
		} else if (pendingAction.equals("size")) {
			showSizeChooser("Choose Drink Size to Delete", true);
		} else if (pendingAction.equals("name")) {
			showNameChooser("Choose Drink Name to Delete", true);
		} else {
			pendingAction = null;
		}
	}

	public static class DrinkCategoryOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		final ManageDrinksActivity activity;

		public DrinkCategoryOnItemSelectedListener(ManageDrinksActivity activity) {
			this.activity = activity;
		}

		// react to selections from Spinners
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			// The spinner position matches an index into drinks, as populateCategorySpinner keeps
			// their order.
			activity.categoryIndex = pos;
			activity.updateChoiceLabels();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
