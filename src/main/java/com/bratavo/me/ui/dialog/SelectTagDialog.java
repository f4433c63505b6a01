/*
 * Lets the user check up to six tags from a list, type in new ones, and get back the whole list
 * with matching selected and new flags. tags, selected and newTags are parallel lists: newInstance
 * stores the first two in the arguments, onCreate reads them back and fills newTags with false,
 * and addTag appends to all three together. TagAdapter renders rows from these lists, and each
 * ViewHolder writes checkbox changes back into selected. Done passes all three lists to the
 * listener; Cancel calls onCancel.
 */
package com.bratavo.me.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavo.me.R;
import com.bratavo.me.model.HTTag;

import java.util.ArrayList;
import java.util.List;

public class SelectTagDialog extends DialogFragment {
    ArrayList<HTTag> tags; // Tags shown in the dialog
    ArrayList<Boolean> selected; // If a tag is selected (shares indices with tags)
    ArrayList<Boolean> newTags; // If this tag is newly created (shares indices with tags)

    RecyclerView recyclerView;
    EditText tagInput;
    TagAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    TagDialogListener listener;


    /**
     * tags is copied into a new ArrayList, but selectedTags is stored as given; it must match tags
     * index for index.
     */
    public static SelectTagDialog newInstance(List<HTTag> tags,
            ArrayList<Boolean> selectedTags, TagDialogListener listener) {
        SelectTagDialog dialog = new SelectTagDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("tags", new ArrayList<>(tags));
        args.putSerializable("selected", selectedTags);
        dialog.setArguments(args);
        dialog.listener = listener;
        if (listener instanceof Fragment) dialog.setTargetFragment((Fragment) listener, 0);
        return dialog;
    }

    /**
     * Offers every tag of allTags plus the given owner's tags that are not among them, the owner's
     * tags checked. Tags match by name.
     */
    public static SelectTagDialog newInstanceForTags(List<HTTag> allTags, List<HTTag> ownTags,
            TagDialogListener listener) {
        // Example: allTags [A, B] and ownTags [B, C] give tags [A, B, C] and selected [false,
        // true, true]. An own tag listed twice is added only once, because the second lookup finds
        // the first.
        ArrayList<HTTag> tags = new ArrayList<>(allTags);
        for (HTTag tag : ownTags) {
            if (indexOfName(tags, tag.getName()) < 0) tags.add(tag);
        }
        ArrayList<Boolean> selected = new ArrayList<>();
        for (HTTag tag : tags) {
            selected.add(indexOfName(ownTags, tag.getName()) >= 0);
        }
        return newInstance(tags, selected, listener);
    }

    /**
     * Linear scan that returns the first index whose name equals name, or -1.
     */
    private static int indexOfName(List<HTTag> tags, String name) {
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).getName().equals(name)) return i;
        }
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the target fragment does not implement
        // TagDialogListener.
        if (listener == null) listener = (TagDialogListener) getTargetFragment();

        if (getArguments() != null) {
            tags = getArguments().getParcelableArrayList("tags");
            // Read back as a Serializable because newInstance stored it with putSerializable.
            selected = (ArrayList<Boolean>) getArguments().getSerializable("selected");
            // Tags passed in are never marked new; newTags gets one false for each entry of
            // selected.
            newTags = new ArrayList<>();
            for (Boolean ignored :
                    selected) {
                newTags.add(false);
            }
        }

        // Also reached when there are no arguments, since both lists then stay null.
        if (tags == null || selected == null) {
            throw new RuntimeException("SelectTagDialog needs a tags and selected. " +
                    "Use SelectTagDialog.newInstance()");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.task_edit_select_tags)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands over the live lists, so typed-in tags arrive checked or unchecked,
                        // each flagged true in newTags.
                        listener.onTagsSelected(tags, selected, newTags);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setView(createView((LayoutInflater)
                        getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
                .create();
    }

    private View createView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.dialog_select_tag, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rclTags);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TagAdapter(this);
        recyclerView.setAdapter(adapter);

        tagInput = (EditText) view.findViewById(R.id.edtAddTag);
        tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME Done action is consumed; other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Input is trimmed, so text made only of spaces counts as empty and shows an
                    // error toast instead of adding a row. In both cases the field is cleared and
                    // the keyboard hidden.
                    String s = tagInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(s)) {
                        addTag(s);
                        // New tags are always appended, so the last position is the row just
                        // added.
                        recyclerView.scrollToPosition(tags.size() - 1);
                    } else {
                        Toast.makeText(getContext(), R.string.left_drawer_main_error_empty_list_name, Toast.LENGTH_SHORT).show();
                    }
                    tagInput.setText("");
                    hideKeyboard(v);
                    handled = true;
                }
                return handled;
            }

            // Does nothing when the editor action arrives without a view.
            private void hideKeyboard(View v) {
                if (v != null) {
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        return view;
    }

    private void addTag(String s) {
        adapter.addTag(s);
    }

    class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {
        final SelectTagDialog dialog;

        TagAdapter(SelectTagDialog tagDialog) {
            this.dialog = tagDialog;
        }

        /**
         * Counts true entries in selected on every call; there is no cached total.
         */
        final int countChecked() {
            int checked = 0;
            for (Boolean b :
                    dialog.selected) {
                if (b) checked++;
            }
            return checked;
        }

        public void addTag(String tagName) {
            HTTag tag = new HTTag(tagName);
            // Add the tag, selected while fewer than 6 are checked, and mark it as new
            dialog.tags.add(tag);
            // countChecked runs before the new flag is added, so it counts only the existing rows.
            // With 6 already checked, the new tag is added unchecked and is drawn struck through
            // as an unchecked new tag.
            dialog.selected.add(countChecked() < 6);
            dialog.newTags.add(true);
            // Notifies only the inserted row so the existing rows are not rebound.
            dialog.adapter.notifyItemInserted(dialog.tags.size() - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //Make the viewHolder
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_select_tag, parent, false);
            return new ViewHolder(this, view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Load text/handlers
            String tagName = dialog.tags.get(position).getName();
            boolean checkValue = dialog.selected.get(position);
            holder.checkBox.setText(tagName);
            // The listener is detached during setChecked so a rebound row does not write its state
            // into selected.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkValue);
            holder.checkBox.setOnCheckedChangeListener(holder);
            // Styling uses the stored selected value, the same value just applied to the checkbox.
            styleCheckBox(holder.checkBox, dialog.newTags.get(position), checkValue);
        }

        /**
         * An unchecked new tag is drawn grey and struck through; every other row is black with no
         * strike-through. The flag is cleared explicitly because a recycled row may still carry it
         * from an earlier tag. The two-argument getColor exists from API 23 (M), hence the version
         * split.
         */
        private void styleCheckBox(CheckBox checkBox, boolean isNew, boolean checked) {

            if (isNew && !checked){
                checkBox.setPaintFlags(checkBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkBox.setTextColor(getResources().getColor(R.color.GREY_700, null));
                } else {
                    checkBox.setTextColor(getResources().getColor(R.color.GREY_700));
                }
            } else {
                checkBox.setPaintFlags(checkBox.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkBox.setTextColor(getResources().getColor(R.color.BLACK, null));
                } else {
                    checkBox.setTextColor(getResources().getColor(R.color.BLACK));
                }
            }
        }

        @Override
        public int getItemCount() {
            return dialog.tags.size();
        }

        /**
         * Registers itself as its checkbox's listener and writes state through the adapter it was
         * built with.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
            final TagAdapter adapter;
            CheckBox checkBox;

            public ViewHolder(TagAdapter adapter, View itemView) {
                super(itemView);
                this.adapter = adapter;

                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                checkBox.setOnCheckedChangeListener(this);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 6 tags max
                if (isChecked) {
                    // This row is not stored as checked yet, so the count covers the other rows
                    // only: with 6 already checked it returns 6 and the box is unchecked again.
                    // That setChecked(false) call runs this method again with isChecked false,
                    // which stores false.
                    if (adapter.countChecked() < 6) {
                        adapter.dialog.selected.set(getAdapterPosition(), true);
                    } else {
                        buttonView.setChecked(false);
                        Toast.makeText(dialog.getContext(),
                                R.string.task_edit_tag_error_max_tags, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    adapter.dialog.selected.set(getAdapterPosition(), false);
                }
                // Restyles at once, using the row's position to check whether it is a new tag.
                adapter.styleCheckBox((CheckBox) buttonView, dialog.newTags.get(getAdapterPosition()), isChecked);
            }
        }
    }

    //////////////////////////////////////////////////
    // Dialog listener
    //////////////////////////////////////////////////
    public interface TagDialogListener
    {
        /**
         * tags, selected and newTags line up index for index and contain every row, checked or
         * not.
         */
        void onTagsSelected(ArrayList<HTTag> tags, ArrayList<Boolean> selected, ArrayList<Boolean> newTags);
        void onCancel();
    }
}
