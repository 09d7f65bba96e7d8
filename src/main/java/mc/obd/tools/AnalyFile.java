/*
 * Reads the bundled asset UpdateNote.txt as UTF-8 and turns it into a list of maps, one per dated
 * entry, each holding a TITLE and a CONTENT string. getNotes joins the file's lines with "@" as a
 * separator, then addToBean splits that text on the "日期:" marker and on "@" to rebuild each entry.
 * Parsed entries go into the listNotes field, which is kept for the object's lifetime and is not
 * cleared between calls.
 */
package mc.obd.tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新日志解析类
 * 
 */
public class AnalyFile {

	protected final String TAG = "AnalyFile";

	// 存放解析好的数据
	private List<Map<String, String>> listNotes = new ArrayList<Map<String, String>>();

	// 读取出来的原始数据
	private String resultNotes;

	private Context context;

	public AnalyFile(Context context) {
		this.context = context;
	}

	/**
	 * 获取文本数据
	 * 
	 * @return
	 */
	public List<Map<String, String>> getNotes() {
		try {
			InputStream in = context.getResources().getAssets().open("UpdateNote.txt");
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			resultNotes = "";
			String line;
			while ((line = bufferReader.readLine()) != null) {
				// "@" stands in for the line break, so addToBean can split the joined text back
				// into lines.
				resultNotes += line + "@";
			}
			addToBean(resultNotes); // 解析
		} catch (Exception e) {
			// On any read failure the error is logged and whatever listNotes already holds is
			// returned, which may be an empty list.
			LogSwitch.e(TAG, "getAssetsFile", "Error", e);
		}
		return listNotes;
	}

	/**
	 * 将字符串解析到bean
	 * 
	 * @param mystring
	 */
	private void addToBean(String mystring) {
		if (mystring == null || mystring.length() == 0) {
			return;
		}
		
		String[] textNotes = mystring.split("日期:"); // 按照日期分组,第一个是空的,自动放弃

		String[] child;
		for (int i = 0; i < textNotes.length; i++) { // TITLE,CONTENT都存放在Map中,并且被listNote加载

			Map<String, String> items = new HashMap<String, String>();

			String TITLE = "";
			String CONTENT = "";
			// After the split, piece 0 is the text right after "日期:" on the marker's line, and the
			// later pieces are the following lines. For example "日期:v2@fix@add@" gives TITLE "v2"
			// and CONTENT "fix\nadd\n".
			child = textNotes[i].split("@");

			for (int j = 0; j < child.length; j++) {
				if (j == 0) {
					TITLE = child[j];
				} else {
					CONTENT += child[j] + "\n";
				}
			}
			
			// A group whose title has one character or none is skipped, so a blank chunk produces
			// no map.
			if (TITLE.length() > 1) {
				items.put("TITLE", TITLE);
				items.put("CONTENT", CONTENT);
				listNotes.add(items);
			}
			
		}

		for (Map<String, String> imtes : listNotes) {
			LogSwitch.v(TAG, "addToBean", (String) imtes.get("TITLE") + "  " + imtes.get("CONTENT"));
		}
	}

}
