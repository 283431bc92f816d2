package com.cysario.oms;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import standin.StandIn;

/**
 * The OMS message dialog: the content (HTML, or an http(s) address to load) in a web view, an
 * action button shown once it has a text, and a close button. Built in code with the ids of the
 * layout oms_message_dialog (AppResources.ViewId web_view, action_button_wrapper, action_button,
 * close_button).
 */
public class MessageDialog extends Dialog
{
	private final Button actionButton;

	public MessageDialog(Activity activity, String content)
	{
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);

		WebView web = new WebView(activity);
		web.setId(AppResources.ViewId.web_view);
		if (content != null && (content.startsWith("http://") || content.startsWith("https://")))
		{
			web.loadUrl(StandIn.rewrite(content));
		}
		else
		{
			web.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
		}
		root.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setId(AppResources.ViewId.action_button_wrapper);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		actionButton = new Button(activity);
		actionButton.setId(AppResources.ViewId.action_button);
		actionButton.setVisibility(View.GONE);
		buttons.addView(actionButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		Button close = new Button(activity);
		close.setId(AppResources.ViewId.close_button);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		buttons.addView(close, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/** Shows the action button with this text; an empty text hides it. */
	public void setButtonText(String text)
	{
		actionButton.setText(text);
		actionButton.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setOnButtonClickListener(View.OnClickListener listener)
	{
		actionButton.setOnClickListener(listener);
	}
}
