/*
 * Shows a read-only summary of the member data passed in the "jsonstring" extra, and lets the user
 * go back to edit it or submit it. onCreate reads the "type" extra before init runs. init parses
 * the JSON into jb, which send later reads again to build the request and the locally saved
 * profile. With type "yes" the submit button forwards the same JSON string to the SMS activity.
 * Any other type posts the registration directly, and on a success reply it stores the profile,
 * marks the user as logged in and registered, and returns to the news screen.
 */
package com.raltaza.add_Member_v7;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.news.ViewNews;
import tools.API_Post;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.rensavan.ltn.obj.MemberInfo;
import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.Pub;
import tw.com.rensavan.ltn.util.UserDataManager;

public class Activity_add_member_check_v7 extends Activity{
	/**
	 * Parsed form data from the "jsonstring" extra. init fills it and send and its response
	 * handler read it again, so send relies on init having run first.
	 */
	JSONObject jb = new JSONObject();
	
	ImageView ivBackPress;
	LinearLayout phone_ll;
	TextView tvPhone,tvGender,tvAge,tvAddress;
	Button btnModify,btnSend;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member_check);
		// The extras "type" and "jsonstring" are both expected here. "no" hides the phone row, and
		// any value other than "yes" takes the direct registration path on submit.
		type = getIntent().getExtras().getString("type");
		init();
	}

	public void init(){
		ivBackPress 	= (ImageView)findViewById(R.id.ivBackPress);
		ivBackPress.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}		
		});
		
		ivBackPress 	= (ImageView)findViewById(R.id.ivBackPress);
		phone_ll = (LinearLayout)findViewById(R.id.phone_ll);
		
		tvPhone		= (TextView)findViewById(R.id.tvPhone);
		
		if(type.equals("no")){
			phone_ll.setVisibility(View.GONE);
		}
		
		tvGender	= (TextView)findViewById(R.id.tvGender);
		tvAge		= (TextView)findViewById(R.id.tvAge);
		tvAddress	= (TextView)findViewById(R.id.tvAddress);
		// Final so that the submit listener below can forward the unparsed string unchanged.
		final String jsonString = this.getIntent().getExtras().getString("jsonstring");
	    try {
			jb = new JSONObject(jsonString);
			if(!type.equals("no")){
				tvPhone.setText(jb.getString("phone"));
			}else{
				phone_ll.setVisibility(View.GONE);
			}
			
			// The form stores sex as the number 0 for male and 1 for female, and getString coerces
			// it to text, so "0" shows 男 and any other value shows 女.
			tvGender.setText(jb.getString("sex").equals("0")?"男":"女");
			tvAge.setText(jb.getString("age"));
			tvAddress.setText(jb.getString("local"));
		} catch (JSONException e) {
			// A missing key skips the remaining setText calls, but the buttons below are still
			// wired.
			e.printStackTrace();
		}
		btnModify	= (Button)findViewById(R.id.btnModify);
		btnModify.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Editing just closes this screen and returns to the activity that started it.
				finish();
			}		
		});
		
		btnSend		= (Button)findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Only "yes" goes through phone verification, so the unchanged JSON string is
				// handed to the SMS step. Every other type registers right away.
				if(type.equals("yes")){
					Intent intent = new Intent(Activity_add_member_check_v7.this,Activity_add_member_sms_v7.class);
					intent.putExtra("jsonstring", jsonString);
					startActivity(intent);
				}else{
					send();
				}
				
			}		
		});
	}
	
	 /**
	  * Builds the registration body from jb, the stored API token, the device GUID and the auth
	  * pair keyed by "API_U008_CHECK_USER_BY_GUID", then posts it to the U009 endpoint
	  * asynchronously.
	  */
	 public void send(){
		JSONObject jsonBody = new JSONObject();
		
		try {
				jsonBody.put("token", Pub.getInstance().getItem("API_TOKEN"));
				jsonBody.put("device_token", NewsApp.setting().getGUID());
				jsonBody.put("sex",jb.getString("sex"));
				jsonBody.put("user_age_group", jb.getString("age"));
				jsonBody.put("user_location", jb.getString("local"));
				jsonBody.put("auth_key", Config.getTokens("API_U008_CHECK_USER_BY_GUID"));			
				jsonBody.put("auth_data", Config.getDecode("API_U008_CHECK_USER_BY_GUID"));			
			
			} catch (JSONException e) {
				e.printStackTrace();
			}	
	
	      API_Post request = new API_Post(Activity_add_member_check_v7.this, Config.getconfig("API_HOST")+Config.getconfig("API_U009_INSERT_APP_USER_GUID"),jsonBody){
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					 try {
						JSONObject Jobj = new JSONObject(result);
						
						// Only a "success" value of "1" changes anything. Any other reply leaves
						// the screen as it is.
						if (Jobj.getString("success").equals("1")){
							
							// The profile is saved twice, through UserDataManager and through
							// NewsApp, both times with sex converted to 男 or 女.
							String sex = jb.getString("sex").equals("0")?"男":"女";
	        	     	 	String age =  jb.getString("age");
	        	     	 	String address = jb.getString("local");
	        	     	 	MemberInfo member = new MemberInfo("", sex, age, address, "");
							UserDataManager.saveUserInfo(Activity_add_member_check_v7.this,member,"");
							
							String local = jb.getString("local");
							String new_sex = jb.getString("sex").equals("0") ? "男" : "女";
							String age_group =jb.getString("age");
							NewsApp.set_member_info(Activity_add_member_check_v7.this, local, new_sex, age_group);
							
							UserDataManager.saveIsLogin(Activity_add_member_check_v7.this, true);
							UserDataManager.saveIsRegister(Activity_add_member_check_v7.this, "Done");
							Intent intent1 = new Intent(Activity_add_member_check_v7.this,ViewNews.class);
							intent1.putExtra("ChannelNo", 0);
							// If a news screen already exists in the task, CLEAR_TOP drops the
							// registration screens stacked above it.
							intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent1);
	        	     	 }
						
						}catch(JSONException e) {
							e.printStackTrace();
						}
					}
	    };
	    // Starts the asynchronous post, and the reply is handled in onPostExecute above.
	    request.execute("");
	}

}
