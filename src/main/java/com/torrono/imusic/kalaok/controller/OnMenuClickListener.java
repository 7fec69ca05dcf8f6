/*
 * Routes taps on the menu views to screen changes, taking the hosting Activity from the clicked
 * view's tag and picking the action by the view's resource id. Each navigation entry first
 * collapses the expanded menu through hideMenuPop, then asks the Home singleton's home view to
 * show the target activity class; the personal space entry uses the login-checking variant
 * instead. The popup toggle keeps its expanded or collapsed state in the view's own id, swapping
 * between id_menu_popup and id_menu_popdown and showing or hiding the menu buttons to match.
 */
package com.torrono.imusic.kalaok.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.activity.ActivityHomeActivity;
import com.torrono.imusic.kalaok.activity.CrbtHomeNewActivity;
import com.torrono.imusic.kalaok.activity.HomeActivity;
import com.torrono.imusic.kalaok.activity.KaLaXiuHomeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.SingHomeNewActivity;
import com.torrono.imusic.kalaok.activity.SpaceHomeActivity;
import com.torrono.imusic.kalaok.tools.Home;

public class OnMenuClickListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		// Views without an Activity as their tag are ignored, so every view this listener is
		// attached to must carry its hosting Activity as the tag.
		if(v.getTag() == null || !(v.getTag() instanceof Activity)){
			return;
		}
		Activity activity = (Activity) v.getTag();
		switch (v.getId()) {
		case R.id.id_menu_home:
			hideMenuPop(activity);
			Home.getInstance(activity).getHomeView().appShowWindow(activity, HomeActivity.class);
			break;
			
		case R.id.id_menu_sing:
			hideMenuPop(activity);
			Home.getInstance(activity).getHomeView().appShowWindow(activity, SingHomeNewActivity.class);
			break;
			
		case R.id.id_menu_my:
			hideMenuPop(activity);
			Home.getInstance(activity).getHomeView().appShowWindowOnLogin(activity, SpaceHomeActivity.class);
			break;
			
		case R.id.id_menu_show:
			hideMenuPop(activity);
			Home.getInstance(activity).getHomeView().appShowWindow(activity, KaLaXiuHomeActivity.class);
			break;
			
		case R.id.id_menu_program:
			hideMenuPop(activity);
			Home.getInstance(activity).getHomeView().appShowWindow(activity, ActivityHomeActivity.class);
			break;
			
		case R.id.id_menu_crbt:
			hideMenuPop(activity);
			Home.getInstance(activity).getHomeView().appShowWindow(activity, CrbtHomeNewActivity.class);
			break;
			
		case R.id.id_menu_more:
			hideMenuPop(activity);
			// the "more" page is MainActivity's menu entry n_menu_10
			Bundle more = new Bundle();
			more.putInt(MainActivity.MENU_KEY, R.drawable.n_menu_10);
			Home.getInstance(activity).getHomeView().appShowWindow(activity, MainActivity.class, more);
			break;
			
		case R.id.id_menu_popup:
			// Changing the id sends the next tap on this same view to the popdown case, so the one
			// button alternates between expanding and collapsing.
			v.setId(R.id.id_menu_popdown);
			AppTools.showMenuButton(activity, true);
			break;
			
		case R.id.id_menu_popdown:
			v.setId(R.id.id_menu_popup);
			AppTools.showMenuButton(activity, false);
			break;
			
		}
	}
	
	/**
	 * Collapses the menu only when it is expanded, which is detected by a view with the popdown id
	 * existing in the activity; restoring the popup id keeps the toggle in step with the hidden
	 * buttons.
	 */
	private void hideMenuPop(Activity activity){
		View popDownView = activity.findViewById(R.id.id_menu_popdown);
		if(popDownView != null){
			popDownView.setId(R.id.id_menu_popup);
			AppTools.showMenuButton(activity, false);
		}
	}
}
