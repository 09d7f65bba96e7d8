package mc.obd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.List;

/**
 * 页面适配器:按顺序显示各Fragment,选中页面时暂停离开的页面并恢复选中的页面
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	//当前页面及将要切换到的页面
	private Fragment current, primary;

	public FragmentAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
		viewPager.setAdapter(this);
	}

	@Override
	public Fragment getItem(int index) {
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		primary = (Fragment) object;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		if (primary != current) {
			if (current != null) {
				current.onPause();
				primary.onResume();
			}
			current = primary;
		}
	}
}
