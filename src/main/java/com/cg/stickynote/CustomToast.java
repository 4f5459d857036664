/*
 * Shows a short toast built from the toast_view layout, putting the message in its text view over
 * a white background.
 */
package com.cg.stickynote;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
	
	
	public static void showToast(Context context,String msg,int theme)
	{
		Toast t = new Toast(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		 // Inflated with no parent, because the toast holds the view once setView is called.
		 View view = inflater.inflate(R.layout.toast_view, null);
		 
		RelativeLayout rltToastView = (RelativeLayout) view.findViewById(R.id.rltToastView);
		  TextView text = (TextView) view.findViewById(R.id.textViewMsg);  
		 rltToastView.setBackgroundColor(Color.parseColor("#ffffff"));
		  
		  text.setText(msg);
		  
		  t.setView(view);
		  t.setDuration(Toast.LENGTH_SHORT);
		  t.show();
		 
	}

}
