package mc.obd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import mc.obd.AppTest;
import mc.obd.bangtu.R;
import mc.obd.resource.StringResource;

public class InfoScreensTest extends AppTest {

	/** The guide lists its help texts. */
	@Test
	public void guideListsItsTexts() {
		click(login("demo", "123456"), R.id.activity_main_textview_guide);
		GuideActivity guide = next(GuideActivity.class);
		assertEquals("欢迎您使用", text(guide, R.id.activity_guide_textview_title));
		ListView list = guide.findViewById(R.id.activity_guide_listview);
		assertEquals(18, list.getAdapter().getCount());
		assertTrue(((Map<?, ?>) list.getAdapter().getItem(1)).get("TITLE").toString().startsWith("1：实时信息"));
	}

	/** Help shows the company of the login reply and dials AssistTel and ServerTel. */
	@Test
	public void helpShowsTheCompanyAndDials() {
		HelpActivity help = start(HelpActivity.class);
		click(help, R.id.activity_help_textview_order1);
		assertEquals("未设置号码", ShadowToast.getTextOfLatestToast());

		login("demo", "123456");
		help = start(HelpActivity.class);
		assertEquals("示例汽车4S店", text(help, R.id.activity_help_textview_shopname));
		assertEquals("烟台市示例区示例路88号", text(help, R.id.activity_help_textview_address));
		assertTrue(text(help, R.id.activity_help_textview_instruction).startsWith("简介:示例汽车4S店提供"));
		click(help, R.id.activity_help_textview_order1);
		assertEquals("tel:4000000004", nextCall());
		click(help, R.id.activity_help_textview_order2);
		assertEquals("tel:4000000005", nextCall());
	}

	/**
	 * The company page loads the reply's web address, or the code's default page before any
	 * login. (Robolectric's WebView is never laid out, so the wait dialog, which waits for its
	 * width, does not show here; the finished page must come before the 11 s failure.)
	 */
	@Test
	public void companyPageLoadsTheWebAddress() {
		CompanyActivity before = start(CompanyActivity.class);
		assertEquals("http://www.company.example", shadowOf((WebView) before.findViewById(R.id.activity_company_webview)).getLastLoadedUrl());
		destroy(before);

		login("demo", "123456");
		CompanyActivity company = start(CompanyActivity.class);
		WebView web = company.findViewById(R.id.activity_company_webview);
		assertEquals("http://www.company.example/4s", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.company.example/4s");
		destroy(company);

		StringResource.listCompany.get(0).put("WEBADDRESS", "https://www.company.example/4s"); // a reply with a secure address
		CompanyActivity secure = start(CompanyActivity.class);
		WebView page = secure.findViewById(R.id.activity_company_webview);
		assertEquals("https://www.company.example/4s", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onPageFinished(page, "https://www.company.example/4s");
	}
}
