/*
 * Binds a list of account maps to rows that show an account name and a delete button, and reports
 * taps to a RefreshList callback. Each row takes its text from the map's "ACCOUNT" value and uses
 * its "STATE" value to decide whether the delete button is shown. A tap on the name calls
 * delete(false, position), and a tap on the button calls delete(true, position), so the caller
 * tells selection from deletion by the flag. callBack must be called before any row is tapped,
 * because the listeners read refreshList only when clicked.
 */
package mc.obd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mc.obd.bangtu.R;
import mc.obd.interfas.RefreshList;

public class AccountAdapter extends BaseAdapter{
	private List<Map<String, String>> listAccount = null;
	private LayoutInflater inflater = null;
	private ViewHolder holder;
	private RefreshList refreshList;
	
	public AccountAdapter(Context context, List<Map<String, String>> listAccount){
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listAccount = listAccount;
	}

	public void callBack(RefreshList refreshList){
		this.refreshList = refreshList;
	}
	
	@Override
	public int getCount() {
		return listAccount.size();
	}

	@Override
	public Object getItem(int position) {
		return listAccount.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup vg){
		
		View view;
		//优化
		if(convertView == null)
		{
			// A row is inflated only when there is no recycled view. Its holder is stored in the
			// tag, so reused rows skip the findViewById lookups.
			view = inflater.inflate(R.layout.list_accountitem, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, String> account = (Map<String, String>) getItem(position);
		
		holder.textViewAccount.setText(account.get("ACCOUNT"));
		holder.textViewAccount.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The listener is replaced on every bind, so a recycled row reports the position
				// it was last bound to, not its first one.
				refreshList.delete(false, position);
			}
			
		});
		
		// Every map must hold a "STATE" value, because equals is called on it. A placeholder row
		// gets blank text and a background color of 0, which is fully transparent, but its
		// listener is still attached below.
		if(account.get("STATE").equals("NULL")){
			holder.textViewDelete.setText("");
			holder.textViewDelete.setBackgroundColor(0);
		}else{
			// A recycled placeholder row gets its delete button back.
			holder.textViewDelete.setText("删除");
			holder.textViewDelete.setBackgroundResource(R.color.red);
		}
		
		holder.textViewDelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				refreshList.delete(true, position);
			}
			
		});
		
		return view;
	}
		
	class ViewHolder {
				
		public ViewHolder(View view) {
			
			textViewAccount = (TextView) view.findViewById(R.id.list_accountitem_textview_account);
			textViewDelete = (TextView) view.findViewById(R.id.list_accountitem_textview_delete);
		}
				
		TextView textViewAccount;
		TextView textViewDelete;
	}			
}
