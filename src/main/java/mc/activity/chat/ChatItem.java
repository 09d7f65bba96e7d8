/*
 * Shows the messages of one conversation and sends a typed reply to the server. The host fills the
 * public listItem field; the list view only gets an adapter when that list has rows, and onResume
 * rebuilds it and moves to the end. Pressing send packs the text, the latest MSGID and the first
 * row's user into JSON and sends it through a SocketServer. Only when the callback reports success
 * is the reply stored through QueryMsg, appended as a new row and the list rebuilt, so a failed
 * send leaves the list unchanged.
 */
package mc.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.database.QueryMsg;
import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.socket.FormaterByte;
import mc.obd.socket.MakePackage;
import mc.obd.socket.SocketServer;
import mc.obd.tools.DateManager;
import mc.obd.tools.LogSwitch;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Chat Item
 */
public class ChatItem extends Fragment implements View.OnClickListener {
    protected final String TAG = "ChatItem";
    private Context context;

    // chat item
    public List<Map<String, String>> listItem;
    private SimpleAdapter adapter;
    private ListView listViewChatItem;
    private EditText editTextMsgContent;
    private TextView textViewSend;
    private InputMethodManager keyboard;

    // Socket
    private SocketServer socketServer;

    //////////////////////////FRAGMENT OVER///////////////////////////

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogSwitch.w(TAG, "onAttach", "...");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogSwitch.w(TAG, "onCreate", "...");

        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        LogSwitch.w(TAG, "onCreateView", "...");
        View view = layoutInflater.inflate(R.layout.fragment_chatitem, container, false);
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

        // A fresh adapter is built rather than notified because listItem is public and may have
        // been replaced by another list while paused; a null or empty list leaves any earlier
        // adapter in place.
        if (listItem != null && listItem.size() != 0) {
            adapter = new SimpleAdapter(context, listItem, R.layout.layout_chatitem,
                    new String[]{"TITLE", "DATE", "CONTENT"},
                    new int[]{R.id.layout_chatgroup_textview_title, R.id.layout_chatgroup_textview_date,
                            R.id.layout_chatgroup_textview_content});
            listViewChatItem.setAdapter(adapter);
            // Passes getCount(), one past the last index (5 for five rows), to move the list
            // toward its newest rows.
            listViewChatItem.setSelection(adapter.getCount());
        }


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

    //////////////////////////EVENT//////////////////////////////
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_chatitem_button_send:
                // Held as final so the callback can compare it with the field's text when the
                // result comes back.
                final String content = editTextMsgContent.getText().toString();
                // An empty field sends nothing and shows no notice.
                if (content.length() != 0) {
                    // A new SocketServer is created on each send, replacing the one held in the
                    // field.
                    socketServer = new SocketServer(StringResource.addressServer, context,
                            2000, new SocketResult() {
                        @Override
                        public void result(int what, String data) {
                            // Only what equal to 1 counts as success; any other value just shows
                            // the failure notice and leaves the text in the field for another try.
                            if (what == 1) {
                                Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                                // Saves the text that was sent, and clears the field unless a new
                                // draft has been typed since.
                                saveAndRefreshListView(content);
                                if (editTextMsgContent.getText().toString().equals(content)) {
                                    editTextMsgContent.setText("");
                                }
                                // toggleSoftInput flips the keyboard state, so it is guarded by
                                // isActive to act only while an input method is active.
                                if (keyboard.isActive()) {
                                    keyboard.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            } else {
                                Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // These reads need at least one row in listItem; with an empty list get
                        // throws here, and that exception is not the JSONException caught below.
                        jsonObject.put("MsgID", listItem.get(listItem.size() - 1).get("MSGID"));
                        jsonObject.put("Msg", content);
                        jsonObject.put("UserID", listItem.get(0).get("USERID"));
                        jsonObject.put("UserName", listItem.get(0).get("USERNAME"));
                        new FormaterByte().toString("",
                                new MakePackage().makeMessageReturn(jsonObject.toString()));
                        // The package built from the JSON text is what the socket sends; the
                        // outcome is reported through the SocketResult callback above.
                        socketServer.sendPackage(new MakePackage().makeMessageReturn(jsonObject.toString()));

                    } catch (JSONException e) {
                        LogSwitch.e(TAG, "onClick", "添加JSON数据", e);
                    }
                    // Shown once sendPackage returns or the JSON step fails, independent of the
                    // result the callback reports.
                    Toast.makeText(context, "正在发送,请稍后", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化界面
     */
    private void initWidget(View view) {

        listViewChatItem = (ListView) view.findViewById(R.id.fragment_chatitem_listview);
        listViewChatItem.setOverScrollMode(View.OVER_SCROLL_NEVER);
        editTextMsgContent = (EditText) view.findViewById(R.id.fragment_chatitem_edittext_msg);
        textViewSend = (TextView) view.findViewById(R.id.fragment_chatitem_button_send);
        textViewSend.setOnClickListener(this);
        keyboard = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Runs after the views are found, since it sets the hint and attaches the adapter to them.
        initWidgetData();

    }

    private void initWidgetData() {
        editTextMsgContent.setHint("加入聊天吧,赶快赶快...");
        // With no rows no adapter is created, so adapter stays null until onResume or a successful
        // send builds one.
        if (listItem != null && listItem.size() != 0) {
            adapter = new SimpleAdapter(context, listItem, R.layout.layout_chatitem,
                    new String[]{"TITLE", "DATE", "CONTENT"},
                    new int[]{R.id.layout_chatgroup_textview_title, R.id.layout_chatgroup_textview_date,
                            R.id.layout_chatgroup_textview_content});
            listViewChatItem.setAdapter(adapter);
        }
    }

    /**
     * 保存回复到数据库和刷新回复列表
     */
    private void saveAndRefreshListView(String msgContent) {

        // Stores the reply with the first row's USERID and the last row's USERID; after an earlier
        // successful send the last row is the appended reply, whose USERID is vehicleNumber.
        new QueryMsg(context).insert("0", "1",
                listItem.get(0).get("USERID"), "我",
                StringResource.vehicleNumber, "我",
                listItem.get(listItem.size() - 1).get("USERID"),
                msgContent,
                new DateManager().getNormalDateAndTime());
        // The new row carries every key the send path reads, so it can serve as the last row for
        // the next send.
        Map<String, String> item = new HashMap<String, String>();
        item.put("TITLE", "我");
        item.put("DATE", new DateManager().getNormalDateAndTime());
        item.put("CONTENT", msgContent);
        item.put("USERID", StringResource.vehicleNumber);
        // 如果是新人则默认为0;
        if (listItem == null || listItem.size() == 0) {
            item.put("MSGID", "0");
        } else {
            // Copies the last row's MSGID, so when the rows end with MSGID 7 the reply row also
            // gets 7 and the next send reports 7 again.
            item.put("MSGID", listItem.get(listItem.size() - 1).get("MSGID"));
        }
        item.put("USERNAME", "我");
        listItem.add(item);
        // A new adapter is bound instead of notifying the old one, which also covers the case
        // where initWidgetData never created an adapter.
        adapter = new SimpleAdapter(context, listItem, R.layout.layout_chatitem,
                new String[]{"TITLE", "DATE", "CONTENT"},
                new int[]{R.id.layout_chatgroup_textview_title, R.id.layout_chatgroup_textview_date,
                        R.id.layout_chatgroup_textview_content});
        listViewChatItem.setAdapter(adapter);
    }
}
