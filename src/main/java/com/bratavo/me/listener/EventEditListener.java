/*
 * Handles taps on an event row. Tapping the content opens the event's card. Tapping the options
 * button opens a quick-action panel, but only after checks that the event may be edited. The
 * panel's item listener then either opens NewEvent in a chosen mode or asks to confirm a delete,
 * which is handed to an Operation built with the stored fragment. The event is identified only by
 * the id given to the constructor and is re-read from EventTable at each tap rather than cached,
 * and the panel dialog is kept in a field so the item listener can dismiss it.
 */
package com.bratavo.me.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bratavo.me.BaseActivity;
import com.bratavo.me.R;
import com.bratavo.me.content.calendar.EventCard;
import com.bratavo.me.content.calendar.NewEvent;
import com.bratavo.me.database.CalendarTable;
import com.bratavo.me.database.EventTable;
import com.bratavo.me.model.Calendar;
import com.bratavo.me.model.Event;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.preferences.AppData;
import com.bratavo.me.utils.QuickPanelUtils;
import com.bratavo.me.utils.Utils;

/**
 * Instances are built with plain constructors and attached as click listeners; lookups, toasts and
 * dialogs use the context passed in or the tapped view's context.
 */
public class EventEditListener extends BaseActivity implements View.OnClickListener, Operation.DeleteListener{

    /**
     * Local row id of the event, spliced into "_id = '...'" selection strings for EventTable
     * lookups and put into every intent under event_id.
     */
    String eventID;
    int position;
    Context context;
    /**
     * Quick-action panel created in onClick's options branch; the item listener dismisses it
     * before running any action.
     */
    private Dialog dialog;
    /**
     * Told about a successful delete in onDeleteDone; the null check there lets it stay unset.
     */
    QuickActionEventListener quickActionEventListener;
    /**
     * Handed to each Operation created for deletes; it stays null when the three-argument
     * constructor is used.
     */
    Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    public EventEditListener(int position, String eventID, Context context){
        this.position = position;
        this.eventID = eventID;
        this.context = context;
    }

    public EventEditListener(int position, String eventID, Context context, Fragment fragment){
        this.position = position;
        this.eventID = eventID;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // The panel layout is inflated for either button, but only the options branch uses it as
        // the quick-action dialog's content view.
        View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quickpanel_dialog, null);
        switch(v.getId()){
            case R.id.event_content:
                // The tapped view's context is cast to Activity so the slide-left transition can
                // be applied right after starting the card.
                Activity host = (Activity) v.getContext();

                Intent intent = new Intent(v.getContext(), EventCard.class);
                Bundle b = new Bundle();
                b.putString("event_id", this.eventID);
                intent.putExtras(b);
                host.startActivity(intent);
                host.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.event_options:
                // Re-read at tap time so the checks below see the event's current repeating,
                // Google, iCal and calendar fields.
                Event myEvent = EventTable.getOne(this.context, "_id = '"+this.eventID+"'");

                // A repeating value other than 0 blocks editing while offline, and a toast
                // explains why instead of showing the panel.
                if(myEvent.getRepeating() != 0 && !Utils.isOnline(this.context)){
                    Toast.makeText(this.context, this.context.getResources().getString(R.string.error_modify_offline_event), Toast.LENGTH_SHORT).show();
                }else {
                    Calendar myCalendar = CalendarTable.getOne(this.context, "_id = '" + myEvent.getCalendar() + "'");
                    AppData userData = new AppData(context);
                    // Non-premium users (isPremium 0) cannot open the panel for events flagged as
                    // Google or iCal events; either flag at 1 is enough to block it.
                    if(userData.isPremium()==0 && (myEvent.getIsGoogleEvent() == 1 || myEvent.getIsIcalEvent() == 1 )){
                        Toast.makeText(this.context, R.string.free_accounts_alert, Toast.LENGTH_SHORT).show();
                    }else {
                        // Checked last: a read-only owning calendar blocks the panel even for a
                        // premium user. The panel appears only when all three checks pass.
                        if (myCalendar.getIsReadOnly() == 1) {
                            Toast.makeText(this.context, R.string.calendar_readonly, Toast.LENGTH_SHORT).show();
                        } else {
                            // Rows come from the title and icon arrays by index, and
                            // actionListener maps those indexes to actions, so reordering the
                            // arrays changes which action a row triggers.
                            this.dialog = QuickPanelUtils.getDialog(this.context, view, actionListener, R.array.quickpanel_eventedit_title_array, R.array.quickpanel_eventedit_icon_array);
                            this.dialog.show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Positions 0, 1, 2 and 4 open NewEvent with quickAction set to alarm, reschedule, location or
     * edit, and position 3 starts the delete flow. Any other position only dismisses the panel.
     */
    AdapterView.OnItemClickListener actionListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Closes the panel first so it does not stay behind the new screen or the confirmation
            // dialog.
            dialog.dismiss();

            Activity host = (Activity) view.getContext();
            Intent intent;
            Bundle b;
            switch (position) {
                case 4:
                    intent = new Intent(view.getContext(), NewEvent.class);
                    b = new Bundle();
                    b.putString("event_id", eventID);
                    b.putString("quickAction", "edit");
                    intent.putExtras(b);
                    host.startActivity(intent);
                    host.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 0:
                    intent = new Intent(view.getContext(), NewEvent.class);
                    b = new Bundle();
                    b.putString("event_id", eventID);
                    b.putString("quickAction", "alarm");
                    intent.putExtras(b);
                    host.startActivity(intent);
                    host.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 1:
                    intent = new Intent(view.getContext(), NewEvent.class);
                    b = new Bundle();
                    b.putString("event_id", eventID);
                    b.putString("quickAction", "reschedule");
                    intent.putExtras(b);
                    host.startActivity(intent);
                    host.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 2:
                    intent = new Intent(view.getContext(), NewEvent.class);
                    b = new Bundle();
                    b.putString("event_id", eventID);
                    b.putString("quickAction", "location");
                    intent.putExtras(b);
                    host.startActivity(intent);
                    host.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 3:
                    // For a delete, the event is re-read and a fresh Operation is built; both are
                    // final so the dialog callbacks below can use them.
                    final Event myEvent = EventTable.getOne(context, "_id = '"+eventID+"'");
                    final Operation newCall = new Operation(context, fragment);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogHT);
                    String[] repeatingArray;
                    // A repeating event gets a choice dialog: item 0 deletes this event and item 1
                    // deletes the event whose id is in its repeating-event field. A non-repeating
                    // event gets a plain confirm dialog.
                    if (myEvent.getRepeating() > 0) {
                        repeatingArray = view.getContext().getResources().getStringArray(R.array.repeatingAdvanced);
                        // Fetched before the dialog is built so that a final reference is
                        // available inside the choice handler.
                        final Event myEventMaster = EventTable.getOne(context, "_id = '" + myEvent.getRepeatingEvent() + "'");
                        builder.setTitle(view.getContext().getResources().getString(R.string.repeating_dialog_title));
                        builder.setCancelable(true);
                        // The preselected row is the event's repeating value itself, so a value of
                        // 1 highlights the second choice. Tapping a row acts at once, with no
                        // confirm button; rows other than 0 and 1 only close the dialog.
                        builder.setSingleChoiceItems(repeatingArray, myEvent.getRepeating(),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int item) {

                                        switch (item) {
                                            case 0:
                                                newCall.delete(myEvent);
                                                break;
                                            case 1:
                                                newCall.delete(myEventMaster);
                                                break;
                                        }

                                        dialog.dismiss();
                                    }

                                });
                        builder.setNegativeButton(view.getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    } else {
                        builder.setTitle(context.getResources().getString(R.string.event_delete_text));
                        builder.setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // si se elige cancelar, no hacemos nada.
                            }
                        });
                        // Only the positive button deletes; the neutral button just closes the
                        // dialog.
                        builder.setPositiveButton(context.getResources().getString(R.string.deleteevent), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                newCall.delete(myEvent);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert12 = builder.create();
                        alert12.show();
                    }
                    break;
            }
        }
    };

    /**
     * Passes success on to the quick-action listener when one is set, then shows a fixed toast
     * using the stored context.
     */
    public void onDeleteDone(String response){
        if (quickActionEventListener != null) {
            quickActionEventListener.onEventQuickActionDone();
        }

        Toast.makeText(this.context, "BORRADO", Toast.LENGTH_SHORT).show();
    }

    public void onDeleteError(VolleyError error){
        Toast.makeText(this.context, "ERROR BORRANDO", Toast.LENGTH_SHORT).show();
    }

    /**
     * Callback for screens that need to know a quick action finished; only onEventQuickActionDone
     * is called in this class.
     */
    public interface QuickActionEventListener{
        public void onEventQuickActionDone();
        public void onEventQuickActionError();
    }
}
