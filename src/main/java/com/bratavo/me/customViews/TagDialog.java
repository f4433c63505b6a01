/*
 * Lets the user check tags from the full tag table, read through the app's content provider, and
 * add new tags by typing one and pressing Enter. onCreateDialog queries the tags, inflates the
 * layout and binds a TagAdapter to the cursor and the shared selected list. It then builds the
 * dialog, with Done and Cancel forwarded to the host activity. The host must implement
 * TagDialogListener, or onAttach fails.
 */
package com.bratavo.me.customViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bratavo.me.R;
import com.bratavo.me.adapter.TagAdapter;
import com.bratavo.me.database.ContentProviderDb;
import com.bratavo.me.database.TagTable;
import com.bratavo.me.model.Tag;

import java.util.ArrayList;

/**
 * Tag picker fragment. Checked state lives in the list handed to the constructor, which the
 * adapter shares; the list is also kept in the saved instance state so the dialog survives
 * re-creation. The host reads the result through getAdapter after Done.
 */
public class TagDialog extends DialogFragment {
	
	/**
	 * Both pass this fragment, so the host can read the checked tags through getAdapter.
	 */
	public interface TagDialogListener{
		public void onTagsDialogDone(DialogFragment dialog);
		public void onTagsDialogCancel(DialogFragment dialog);
	}

	ListView myListView;
	TagAdapter myAdapter;
	ImageView addTag;
	/**
	 * The same list object is given to the adapter, so checks made in the list show up here and in
	 * the saved state.
	 */
	ArrayList<Tag> mSelectedItems;
	TagDialogListener mListener;
	EditText addEditTag;
	View contentView;
	/**
	 * Re-queried and swapped into the adapter each time a tag is added.
	 */
	Cursor allTags;
	AlertDialog.Builder dialogBuilder;
	
	public TagDialog(){}
	
	public TagDialog(ArrayList<Tag> myTags){
		this.mSelectedItems = myTags;
	}
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            // The cast fails for a host that does not implement TagDialogListener and is rethrown
            // with the activity's toString.
            mListener = (TagDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement ");
        }
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putSerializable("mSelectedItems", mSelectedItems);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		
		// Restores only when the list is null, i.e. after the empty constructor. A list passed to
		// the constructor is kept.
		if(savedInstanceState != null && mSelectedItems == null){
			mSelectedItems = (ArrayList<Tag>) savedInstanceState.getSerializable("mSelectedItems");
		}
		
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,"tag");
		// Null projection, selection and sort order ask for every column of every tag row in the
		// provider's default order.
		allTags = getActivity().getContentResolver().query(uri, null, null, null, null);
		
		contentView = getActivity().getLayoutInflater().inflate(R.layout.tag_dialog, null);

		addEditTag = (EditText) contentView.findViewById(R.id.new_tag);
		addTag = (ImageView) contentView.findViewById(R.id.add_tag);
		myListView = (ListView) contentView.findViewById(R.id.tag_list);
		myAdapter = new TagAdapter(getActivity(),allTags,mSelectedItems);
		myListView.setAdapter(myAdapter);

		// Must run after inflation, because it sets contentView as the dialog's view.
		setDialogBuider();
		
		// Labels the soft keyboard's action key "Add", using KEYCODE_ENTER as the action id.
		addEditTag.setImeActionLabel("Add", KeyEvent.KEYCODE_ENTER);
		
		// Enter adds the typed tag, reloads the list and scrolls to the new entry
		addEditTag.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_DOWN keeps one Enter press from adding the tag twice.
				// Returning true stops Enter from also reaching the EditText.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					myListView.requestFocusFromTouch();
					Tag t = new Tag(addEditTag.getText().toString());
					TagTable.addElementFromObject(t, getActivity());
					Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,"tag");
					allTags = getActivity().getContentResolver().query(uri, null, null, null, null);
					myAdapter.swapCursor(allTags);							
					myListView.setSelection(myAdapter.getCount()-1);
					addEditTag.setText("");
					return true;
				}
				return false;
			}
		});
		AlertDialog d = dialogBuilder.show();
		// Clearing these flags after show lets the EditText inside the AlertDialog take focus and
		// bring up the soft keyboard. ADJUST_RESIZE shrinks the dialog to make room for it.
		d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);		
		return d;
	}
	/**
	 * Both buttons hand this fragment to the listener. The title and contentView are set here, so
	 * contentView has to exist before this is called.
	 */
	private void setDialogBuider()
	{
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mListener.onTagsDialogDone(TagDialog.this);
			}
		});
		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mListener.onTagsDialogCancel(TagDialog.this);
			}
		});
		dialogBuilder.setTitle(getString(R.string.tag_dialog_title));
		dialogBuilder.setView(contentView);
	}
	public TagAdapter getAdapter()
	{
		return myAdapter;
	}
}
