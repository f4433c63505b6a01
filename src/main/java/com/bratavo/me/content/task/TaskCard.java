/*
 * Shows one task as a read-only card and lets the user mark it done, delete it or open it for
 * editing. The task is found by the "id" extra: getInfo loads it from the task table, getViews
 * binds the widgets, fillCard writes the task's fields into them, and setButtonListeners wires the
 * done and delete buttons. onResume reloads and refills the card, so changes saved in the edit
 * screen show on return. The activity implements Operation's put and delete listeners, and both
 * success callbacks leave through onBackPressed with result code 2.
 */
package com.bratavo.me.content.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.bratavo.me.BaseActivity;
import com.bratavo.me.R;
import com.bratavo.me.database.ContentProviderDb;
import com.bratavo.me.database.ListTable;
import com.bratavo.me.database.TaskTable;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.List;
import com.bratavo.me.model.Tag;
import com.bratavo.me.model.Task;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCard extends BaseActivity implements Operation.PutListener, Operation.DeleteListener{

	String TAG = "Task Card";
	
	Menu menu;
	Context context;
	/**
	 * The task's _id, used in every task table lookup on this screen.
	 */
	String id;
	int position;
	
	LinearLayout cardStatus;
	TextView titleText;
	TextView descriptionText;
	TextView duedText;
	TextView listText;
	TextView energyText;
	TextView repeatingText;
	TextView timeText;
	TextView noteText;
	
	ImageView starView;
	
	View statusLineRed;
	View statusLineBlue;
	
	LinearLayout tagsView;
	
	Button doneButton;
	Button deleteButton;
	
	/**
	 * Replaced on each getInfo call; the delete handler reads its own fresh copy instead of this
	 * field.
	 */
	Task myTask;
	List myList;
	
	ArrayList<Tag> tagList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_card);
		context = this;
		getSupportActionBar().setTitle(R.string.task_details);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(new ColorDrawable(
			    getResources().getColor(android.R.color.transparent)));
		// The launching intent must carry extras with an "id" string; without extras b is null.
		Bundle b = getIntent().getExtras();
		
		id = b.getString("id");
		position = b.getInt("position");
		
		// Order matters: fillCard reads myTask, so getInfo must run first, and it writes into
		// views, so getViews must also run before it.
		getInfo();
		getViews();
		fillCard();
		setButtonListeners();
		
	}

	@Override
    public void onResume() {
		super.onResume();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Reloading here lets edits made in NewTask appear when the user comes back; on first
		// launch onCreate and onResume both load and fill the card.
		getInfo();
		fillCard();
	}
	
	@Override
    public void onStart() {
	  super.onStart();
	  // Analytics tracking is paired: started in onStart and stopped in onStop.
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	private void fillCard(){
		// The list row shows the description of the list whose _id matches the task's list value.
		myList = ListTable.getOne(TaskCard.this, "_id = '" + myTask.getList() + "'");
		listText.setText(myList.getDescription());
		titleText.setText(myTask.getTitle());
		descriptionText.setText(myTask.getDescription());
		setDueView();
		// A value of 0 hides the row; any other value indexes the string array directly, e.g.
		// repeating 2 shows repeatingArray[2], so the value must be below the array length. Energy
		// and time below follow the same rule.
		if (myTask.getRepeating() == 0){
			repeatingText.setVisibility(View.GONE);
		}else{
			repeatingText.setVisibility(View.VISIBLE);
			String[] repeatingArray = getResources().getStringArray(R.array.repeatingArray);
			repeatingText.setText(repeatingArray[myTask.getRepeating()]);
		}
		if (myTask.getEnergy() == 0){
			energyText.setVisibility(View.GONE);
		}else{
			energyText.setVisibility(View.VISIBLE);
			String[] energyArray = getResources().getStringArray(R.array.energyArray);
			energyText.setText(energyArray[myTask.getEnergy()]);
		}
		if (myTask.getTime() == 0){
			timeText.setVisibility(View.GONE);
		}else{
			timeText.setVisibility(View.VISIBLE);
			String[] timeArray = getResources().getStringArray(R.array.timeArray);
			timeText.setText(timeArray[myTask.getTime()]);
		}
		
		// The literal string "[]" means the task has no note; anything else is parsed as a JSON
		// object with "title", "date" and "description" keys. If parsing fails the row stays
		// visible but gets no click listener.
		if (myTask.getNote().toString().equals("[]")){
			noteText.setVisibility(View.GONE);
		}else{
			noteText.setVisibility(View.VISIBLE);
			try {
				// Declared final so the click listener below can read the parsed note when the row
				// is tapped.
				final JSONObject nota = new JSONObject(myTask.getNote().toString());
				noteText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog alert = new AlertDialog.Builder(TaskCard.this).create();
						try {
							View view = getLayoutInflater().inflate(R.layout.title_note, null);
							TextView title = (TextView)view.findViewById(R.id.title);
							TextView date = (TextView)view.findViewById(R.id.date);
							title.setText(nota.getString("title"));
							// The stored date string is parsed and shown in day-month-year form.
							date.setText(DateUtils.getDateToString(DateUtils.getDateFromString(nota.getString("date")), "dd-MM-yyyy"));
							alert.setCustomTitle(view);
							WebView wv = new WebView(TaskCard.this);
							// The note body is shown as HTML in a WebView inside the dialog.
							wv.loadData(nota.get("description").toString(), "text/html", null);
							// Returning true after loadUrl keeps tapped links inside this WebView
							// instead of handing them to another app.
							wv.setWebViewClient(new WebViewClient() {

								@Override
								public boolean shouldOverrideUrlLoading(WebView view,
										String url) {
									view.loadUrl(url);
									return true;
								}

							});

							alert.setView(wv);
							alert.setButton(AlertDialog.BUTTON_NEUTRAL,
									getString(R.string.close),
									new DialogInterface.OnClickListener() {
										// Nothing to do here; the dialog closes on its own when
										// the button is pressed.
										public void onClick(DialogInterface dialog, int id) {
										}
									});

							alert.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		tagList = myTask.getTags();
		int nTags = setTags();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// With an empty description the height depends on the tag count: 1 to 3 tags give 400, no
		// tags give 250, and 4 to 6 tags keep WRAP_CONTENT.
		if (myTask.getDescription().equals("")){
			if (nTags > 0 && nTags < 4){
				params.height = 400;
			}
			if (nTags == 0){
				params.height = 250;
			}
		}
		if (myTask.getStarred() == 0 ){
			starView.setVisibility(View.GONE);
		}else{
			starView.setVisibility(View.VISIBLE);
		}
	}
		
	private void setDueView(){
		// The due row is hidden only when the task is neither flagged as due nor has an overdue
		// count.
		if (myTask.getDued() == 0 && myTask.getOverdue() == 0 ){
			duedText.setVisibility(View.GONE);	
		}else{
			duedText.setVisibility(View.VISIBLE);
			String txtDueDate = "";
			// "0000-00-00" marks a missing due date, so no date text or colour is set from it.
			if (!myTask.getDue().equals("0000-00-00")){
				Date dueDate = DateUtils.getDateFromString(myTask.getDue());
				Date today = DateUtils.getTodayDate();
				txtDueDate = DateUtils.getStringDueDate(getApplicationContext(), dueDate);	
				// Date.equals compares exact millisecond values, so today counts as the due day
				// only when both Dates hold the same instant; any later today is treated as
				// overdue and turns red.
				if (today.before(dueDate) || today.equals(dueDate)){
					duedText.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.light_blue_info));
					duedText.setTextColor(getApplicationContext().getResources().getColor(R.color.due));
					duedText.setText(txtDueDate);
					statusLineBlue.setVisibility(View.VISIBLE);
					statusLineRed.setVisibility(View.GONE);
				}else{
					duedText.setTextColor(getApplicationContext().getResources().getColor(R.color.overdue));
					duedText.setText(txtDueDate);
					statusLineBlue.setVisibility(View.GONE);
					statusLineRed.setVisibility(View.VISIBLE);
					duedText.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.light_red_info));
				}				
			}
			// A positive overdue count overrides the date text with a plural string, e.g. an
			// overdue of 3 picks the quantity form for 3 and formats 3 into it, and forces the red
			// styling.
			if (myTask.getOverdue() > 0){
				txtDueDate = getApplicationContext().getResources().getQuantityString(R.plurals.taskovertimes, myTask.getOverdue(), myTask.getOverdue());	
				duedText.setTextColor(getApplicationContext().getResources().getColor(R.color.overdue));
				duedText.setText(txtDueDate);
				statusLineBlue.setVisibility(View.GONE);
				statusLineRed.setVisibility(View.VISIBLE);
				duedText.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.light_red_info));
			}
		}
	}
	
	private void setButtonListeners(){
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				markAsDone(myTask);
			}
			
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-reads the task from the table so the delete acts on the stored row rather
				// than the cached field.
				final Task myTask = TaskTable.getOne(context, "_id = '" + id + "'");
				final Operation newCall = new Operation(context);
				AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogHT);
		        // For repeating tasks a single-choice dialog offers two targets: item 0 deletes
		        // this task, item 1 deletes the task named by getRepeatingTask. The preselected
		        // item is the task's repeating value; any other choice only dismisses.
		        if (myTask.getRepeating() > 0){
					final Task myTaskMaster = TaskTable.getOne(context, "_id = '" + myTask.getRepeatingTask() + "'");
					final String[] repeatingArray = context.getResources().getStringArray(R.array.repeatingAdvanced);
					builder.setTitle(context.getResources().getString(R.string.repeating_dialog_title));
					builder.setCancelable(true);
					builder.setSingleChoiceItems(repeatingArray, myTask.getRepeating(), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
					    	switch(item){
					    	case 0: 
					    		newCall.delete(myTask);
					    		break;
					    	case 1:
					    		newCall.delete(myTaskMaster);
					    		break;				    	
					    	}
					        dialog.dismiss();
					    }
					});
					builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		                public void onClick(final DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                    
		                }
		            });
					builder.create();
					builder.show();
				}else{
					builder.setTitle(getResources().getString(R.string.task_delete_text));
					builder.setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialogInterface, int i) {
		                }
		            });
					builder.setPositiveButton(context.getResources().getString(R.string.delete_task), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                	newCall.delete(myTask);
					        dialog.dismiss();
		                }
		            });
					builder.create();
					builder.show();
				}
			}
		});
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is kept in a field for later access.
        this.menu = menu;
        getSupportMenuInflater().inflate(R.menu.task_card, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
       case R.id.task_edit:
           editTask(myTask);
           break;
      // Up navigation closes the card with a slide-right animation; the item is still passed on to
      // the superclass.
      case android.R.id.home:
    	  finish();
    	  overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
       }
       return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Subtasks are rows whose subtask column equals this task's id. With any, a confirmation
	 * titled with their count (e.g. 3) is shown; on confirm every child is marked completed and
	 * updated in the local table one by one, while only the parent is sent through put. Without
	 * subtasks the parent is completed and sent at once, without asking.
	 */
	private void markAsDone(final Task myTask){
		final Operation newCall = new Operation(TaskCard.this);
		final ArrayList<Task> children = (ArrayList<Task>) TaskTable.get(context, "subtask = '" + myTask.getId().toString() + "'");
		if (children.size() > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(String.format(getResources().getString(
					R.string.alert_title_master_done), children.size()));
			builder.setPositiveButton(
					getResources().getString(R.string.done),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							myTask.setCompleted(1);
							myTask.setCompletedDate(DateUtils.getTodayString());							
							for( Task task : children ) {
								task.setCompleted(1);
								task.setCompletedDate(DateUtils.getTodayString());
								TaskTable.updateElement(task, context);
							}
							newCall.put(myTask);
							Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, "list");
						}
					});
			builder.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								int which) {
						}
					});
			builder.show();
		}else{
			myTask.setCompleted(1);
			myTask.setCompletedDate(DateUtils.getTodayString());
			newCall.put(myTask);
		}
	}
	
	private void editTask(Task task){
		Intent intent = new Intent(this, NewTask.class);
		Bundle b = new Bundle();
		// NewTask reads the task to edit from the "task_id" extra.
		b.putString("task_id", task.getId().toString());
		intent.putExtras(b);
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	
	private void getInfo(){
		// A missing row raises CursorIndexOutOfBoundsException; the screen is then closed and
		// myTask keeps its previous value.
		try{
			myTask = TaskTable.getOne(getApplicationContext(), "_id = '" + id + "'");
		}catch(CursorIndexOutOfBoundsException  e){
			onBackPressed();
		}
	}
	
	private void getViews(){
		cardStatus = (LinearLayout) findViewById(R.id.card_content);
		duedText = (TextView)findViewById(R.id.task_card_status);
		statusLineBlue = (View)findViewById(R.id.task_card_status_line_blue);
		statusLineRed = (View)findViewById(R.id.task_card_status_line_red);
		listText = (TextView)findViewById(R.id.card_list);
		titleText = (TextView)findViewById(R.id.card_title);
		descriptionText = (TextView)findViewById(R.id.card_description);
		energyText = (TextView)findViewById(R.id.card_energy);
		repeatingText = (TextView)findViewById(R.id.card_repeating);
		timeText = (TextView)findViewById(R.id.card_time);
		noteText = (TextView)findViewById(R.id.card_note);
		
		starView = (ImageView)findViewById(R.id.starcard);
		tagsView = (LinearLayout) findViewById(R.id.card_tags);
		
		doneButton = (Button) findViewById(R.id.card_done);
		deleteButton = (Button) findViewById(R.id.card_delete);
	}
	
	/**
	 * Fills six fixed tag slots in order: tag i goes into slot i and slots past the list's size
	 * are hidden, so tags past the sixth are not shown. With 2 tags, slots 1 and 2 show, 3 to 6
	 * are hidden, and 2 is returned.
	 */
	private int setTags(){
		int[] tagTextViews = new int[] { R.id.card_tag1, R.id.card_tag2, R.id.card_tag3, R.id.card_tag4, R.id.card_tag5, R.id.card_tag6 };
		int nTags = 0;
		for (int i = 0; i < tagTextViews.length; i++){
			TextView tag1 = ((TextView) findViewById(tagTextViews[i])); 
			if (i >= tagList.size()){
				tag1.setVisibility(View.GONE);
				continue;
			}
			tag1.setText(tagList.get(i).getDescription());
			tag1.setVisibility(View.VISIBLE);
			nTags = nTags + 1;
		}
		return nTags;
	}
	
	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		// The result must be set before the activity finishes for the caller to receive code 2.
		setResult(2,returnIntent);
		super.onBackPressed();
		this.finish();
		overridePendingTransition(R.anim.fadeout_back, R.anim.fadein_back);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    
	}

	@Override
	public void onPutDone(Item myItem) {
		// A successful put closes the card and returns result 2 to the caller.
		onBackPressed();
	}

	@Override
	public void onPutError(VolleyError error) {
		
	}

	@Override
	public void onDeleteDone(String response) {
		// A successful delete closes the card the same way.
		onBackPressed();
		
	}

	@Override
	public void onDeleteError(VolleyError error) {
		// On a failed delete the card stays open and only a short toast is shown.
		Toast.makeText(this, "DELETE ERROR", Toast.LENGTH_SHORT).show();
		
	}
}
