/*
 * Shows a list of chat conversations in a fragment and lets the user open or delete one. The host
 * supplies the rows through the public listGroup field and the page callback through callBack, and
 * both must be in place before the view is created or a row is tapped. onCreateView wires a
 * SimpleAdapter over listGroup, and onResume refreshes it so changes made to that list while the
 * fragment was hidden appear. A tap hands the row position to the callback, while a long press
 * opens a confirmation dialog that deletes the conversation from the database and from the list.
 */
package mc.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import mc.obd.activity.ChatActivity;
import mc.obd.bangtu.R;
import mc.obd.database.Query;
import mc.obd.tools.LogSwitch;

/***
 * Chat Group
 */
public class ChatGroup extends Fragment implements View.OnClickListener {
    protected final String TAG = "ChatGroup";
    private Context context;

    // Chat Group
    public List<Map<String, String>> listGroup;
    private SimpleAdapter adapter;
    private ListView listViewChatGroup;

    // dialog
    private AlertDialog ad;
    private AlertDialog.Builder builder;

    // callback
    private ChatActivity.ViewPage viewPage;

    //////////////////////////FRAGMENT OVER///////////////////////////
    public void callBack(ChatActivity.ViewPage viewPage) {
        // Must be called before any row is tapped, because the item click listener calls viewPage
        // directly.
        this.viewPage = viewPage;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogSwitch.w(TAG, "onAttach", "...");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogSwitch.w(TAG, "onCreate", "...");

        // The application context is used for the adapter, the database query and the dialog,
        // which is why the dialog needs the system-alert window type.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        LogSwitch.w(TAG, "onCreateView", "...");
        View view = layoutInflater.inflate(R.layout.fragment_chatgroup, container, false);
        initWidget(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogSwitch.w(TAG, "onActivityCreated", "...");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogSwitch.w(TAG, "onStart", "...");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogSwitch.w(TAG, "onResume", "...");

        // Redraws the rows from the current contents of listGroup, picking up additions or
        // removals made while the fragment was paused.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogSwitch.w(TAG, "onPause", "...");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogSwitch.w(TAG, "onStop", "...");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogSwitch.w(TAG, "onDestroyView", "...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogSwitch.w(TAG, "onDestroy", "...");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogSwitch.w(TAG, "onDetach", "...");
    }


    //////////////////////////////EVENT//////////////////////////////
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }
    }

    /**
     * 初始化界面
     */
    private void initWidget(View view) {

        listViewChatGroup = (ListView) view.findViewById(R.id.fragment_chatgroup_listview);
        listViewChatGroup.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Must run after the ListView is found, since it attaches the adapter and listeners to it.
        initWidgetData();

    }

    private void initWidgetData() {
        // TITLE, DATE and CONTENT bind in that order to the three text views of layout_chatgroup;
        // a row missing a key shows empty text there.
        adapter = new SimpleAdapter(context, listGroup, R.layout.layout_chatgroup,
                new String[]{"TITLE", "DATE", "CONTENT"},
                new int[]{R.id.layout_chatgroup_textview_title, R.id.layout_chatgroup_textview_date,
                        R.id.layout_chatgroup_textview_content});

        listViewChatGroup.setAdapter(adapter);
        listViewChatGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped row's position, with the fixed first argument 1, to the host's
                // page callback.
                viewPage.setIndex(1, position);
            }
        });
        listViewChatGroup.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showAlert(position);
                // Returning true consumes the long press so it does not also fire the item click
                // and switch pages.
                return true;
            }
        });

    }

    /**
     * Builds a fresh confirmation dialog for the row at index, which is fixed when the long press
     * happens.
     */
    private void showAlert(final int index) {
        // Skips while a dialog is already showing, so repeated long presses do not stack dialogs
        // for different rows.
        if (ad == null || !ad.isShowing()) {
            builder = new AlertDialog.Builder(context);
            builder.setTitle("确定删除此会话吗?");
            // The positive button's handler is empty, so it only dismisses the dialog; the
            // deletion runs from the negative button.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }

            }).setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes the stored conversation by the row's ID before removing the row, so
                    // the database and the list shrink together; removal shifts every later row up
                    // by one position.
                    new Query(context).deleteGroupContent(listGroup.get(index).get("ID"));
                    listGroup.remove(index);
                    adapter.notifyDataSetChanged();
                }
            });
            ad = builder.create();
            // The system-alert window type lets the dialog show although it was built from the
            // application context, which has no activity window to attach to.
            ad.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // Only the buttons close the dialog; touches outside it are ignored.
            ad.setCanceledOnTouchOutside(false);
            ad.show();
        }
    }

}
