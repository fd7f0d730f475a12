/*
 * Puts a single subFEgewgt fragment in as the whole content view and offers it each key press
 * before the activity handles it.
 */
package meldavik.zuowen02;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

public class TabActdsswegt extends FragmentActivity
{
	private subFEgewgt fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fragment = new subFEgewgt();
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// When the fragment returns true, the activity's default key handling, such as finishing
		// on back, is skipped.
		return fragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
