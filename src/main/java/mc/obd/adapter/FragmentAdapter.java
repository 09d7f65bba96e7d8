/*
 * Pages a fixed list of fragments in a ViewPager. Every attach, add and detach the pager asks for
 * goes into one shared transaction, which finishUpdate commits. setPrimaryItem only records the
 * page about to be shown. finishUpdate then calls onPause on the page being left and onResume on
 * the new one, so switching pages acts like leaving one screen and returning to another.
 */
package mc.obd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 页面适配器:按顺序显示各Fragment,选中页面时暂停离开的页面并恢复选中的页面.
 * 页面的事务提交后不立即执行,因为页面里还可以有页面(如健康诊断),它们共用一个FragmentManager
 */
public class FragmentAdapter extends PagerAdapter {

	private FragmentManager fragmentManager;
	private List<Fragment> fragments;
	/**
	 * Opened lazily by instantiateItem or destroyItem and set back to null once committed, so each
	 * update cycle commits at most one transaction.
	 */
	private FragmentTransaction transaction;
	//当前页面及将要切换到的页面
	private Fragment current, primary;

	public FragmentAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		viewPager.setAdapter(this);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		// A fragment the manager already knows is attached again, so its instance and state are
		// reused. Only the first showing adds it, tagged with the container id and the position.
		if (fragment.isAdded() || fragment.isDetached()) {
			transaction.attach(fragment);
		} else {
			transaction.add(container.getId(), fragment, "android:switcher:" + container.getId() + ":" + position);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		// Detaching keeps the fragment in the manager, which lets instantiateItem attach it again
		// later.
		transaction.detach((Fragment) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		primary = (Fragment) object;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
		}
		if (primary != current) {
			// On the first cycle current is null, so the first page is only recorded and gets no
			// extra onResume.
			if (current != null) {
				current.onPause();
				primary.onResume();
			}
			current = primary;
		}
	}
}
