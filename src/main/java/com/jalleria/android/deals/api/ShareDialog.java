/*
 * Builds, entirely in code, the dialog shown once a code is accepted. It holds the server's
 * message, a share prompt, a contact search field and a bottom frame that stacks a contacts list
 * over a hidden share-confirmation panel, followed by a Skip/Done button. Views are package
 * fields, so the listeners and tasks created here (text watcher, contact selection, share and
 * cancel clicks) can read and change them. Search results and share completions return through
 * mUIHandler. When ContactsAccessor has no instance, the sharing controls are hidden.
 */
package com.jalleria.android.deals.api;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareDialog extends AlertDialog {

	protected ShareDialog( Context context, String responseMessage ) {
		super( context );
		mContext = context;
		mSuppressNextTextChange = new AtomicBoolean(false);
		// Handler() binds to the Looper of the thread running this constructor. Background tasks
		// post their view updates through it, so construct the dialog on the UI thread.
		mUIHandler = new Handler();
		
		
		LinearLayout topLevelLayout = new LinearLayout(mContext);
		
		// Set up the top level dialog
		setTitle(Strings.SUCCESS_TITLE);
		setView(topLevelLayout);
		topLevelLayout.setPadding(20, 20, 20, 10);
		topLevelLayout.setOrientation(LinearLayout.VERTICAL);
		topLevelLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// First show the server response
		mResponseMessage = new TextView(mContext);
		topLevelLayout.addView(mResponseMessage);
		mResponseMessage.setPadding(0, 0, 0, 25);
		mResponseMessage.setText(responseMessage);
		
		// Then add the "Share with a Friend" Text
		mShareText = new TextView(mContext);
		topLevelLayout.addView(mShareText);
		mShareText.setPadding(0, 0, 0, 25);
		mShareText.setText(Strings.SUCCESS_SHARE_MESSAGE);
		
		// Add the search field
		mSearchField = new EditText(mContext);
		topLevelLayout.addView(mSearchField);
		mSearchField.setHint(Strings.SUCCESS_SHARE_HINT);
		mSearchField.setHintTextColor(Color.GRAY);
		mSearchField.addTextChangedListener(getTextWatcher());
		mSearchField.setOnClickListener(getSearchFieldOnClickListener());
		
		// Now add a frame to hold the list (we may choose to cover it via
		// this frame)
		mBottomFrame = new FrameLayout(mContext);
		topLevelLayout.addView(mBottomFrame);
		mBottomFrame.setPadding(0, 0, 0, 0);
		// getLayoutParams() is only non-null once the view has a parent, which is why each view is
		// added before its params are changed here and below.
		mBottomFrame.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
		
		// Now add the Share Done Layout
		mShareDone = new LinearLayout(mContext);
		// In a FrameLayout, later children draw on top, so the list added afterwards covers this
		// panel when both are visible.
		mBottomFrame.addView(mShareDone);
		mShareDone.setGravity(Gravity.CENTER_HORIZONTAL);
		mShareDone.setOrientation(LinearLayout.VERTICAL);
		// ShareSuccessRunnable hides this panel again and shows the list after a share has been
		// sent.
		mShareDone.setVisibility(View.GONE);
		
		// Add a text View to the Share Done Layout
		mConfirmationText = new TextView(mContext);
		mShareDone.addView(mConfirmationText);
		mConfirmationText.setPadding(20, 10, 20, 20);
		mConfirmationText.setTextSize(14);
		
		// Add a "Share" button to the Share Done Layout
		mShareButton = new Button(mContext);
		mShareDone.addView(mShareButton);
		mShareButton.setText("Share");
		mShareButton.setOnClickListener(getShareButtonListener());
		
		// Set up the adapter for the contacts list
		mContactsListAdapter = getNewShareDialogListAdapter(mContext);
		
		// Now add a listView to the main frame
		mContactsListView = new ListView(mContext);
		mBottomFrame.addView(mContactsListView);
		
		// Styling...
		mContactsListView.setScrollContainer(true);
		mContactsListView.setSmoothScrollbarEnabled(true);
		mContactsListView.setCacheColorHint(Color.TRANSPARENT);
		mContactsListView.setPadding(10, 0, 10, 0);
		// Must follow the creation of mContactsListView, because it looks up a method on that view
		// by reflection.
		attemptToStopScrollbarFading();
		mContactsListView.setBackgroundResource(android.R.color.background_dark);
		// Set up the adapter to look for the list results
		mContactsListView.setAdapter(mContactsListAdapter);
		mContactsListView.setOnItemClickListener(getOnItemClickListener());
		// ShareSuccessRunnable makes the list visible again; ContactSearchResultsRunnable changes
		// only its height, to 200 px above three matches and otherwise WRAP_CONTENT.
		mContactsListView.setVisibility(View.GONE);
		mContactsListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		// Add the done button
		mDoneButton = new Button(mContext);
		topLevelLayout.addView(mDoneButton);
		mDoneButton.setOnClickListener(getDoneButtonClickListener());
		mDoneButton.setText("Skip");
		
		// The cast holds because the parent is a LinearLayout, whose params extend
		// MarginLayoutParams. The 20 px top margin separates the button from the frame.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDoneButton.getLayoutParams();
		params.setMargins(0, 20, 0, 0);
		
		// Now, if the contacts API is not supported, just hide the search field and the share text
		// and change the done button text to "Done"
		if (ContactsAccessor.getInstance() == null) {
			// With no contacts accessor the search cannot run, so the prompt and field are hidden
			// and the button reads Done, with a smaller 5 px top margin.
			Log.d(LOG_TAG, "Client doesn't support modern contacts contract, skipping sharing.");
			mSearchField.setVisibility(View.GONE);
			mDoneButton.setText("Done");
			mShareText.setVisibility(View.GONE);
			((ViewGroup.MarginLayoutParams) mDoneButton.getLayoutParams()).setMargins(0, 5, 0, 0);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d(LOG_TAG, "Creating ShareDialog");
		
		// Stretches the dialog window to the full width, with a height that fits its content.
		getWindow().setLayout(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		
		// These params exist now because the field was added to the layout in the constructor.
		mSearchField.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
	}
	
	Context mContext;
	TextView mResponseMessage;
	TextView mShareText;
	EditText mSearchField;
	ListView mContactsListView;
	TextView mConfirmationText;
	Button mDoneButton;
	Button mShareButton;
	ContactListAdapter mContactsListAdapter;
	LinearLayout mShareDone;
	FrameLayout mBottomFrame;
	ContactModel mSelectedModel;
	AtomicBoolean mSuppressNextTextChange;
	Handler mUIHandler;
	CancellableAsyncTask mCurrentUpdateTask;
	
	/**
	 * Each getter creates a new listener or adapter that holds this dialog, so it can reach the
	 * dialog's views and fields.
	 */
	private View.OnClickListener getDoneButtonClickListener() {
		return new ShareCancelClickListener(this);
	}

	private View.OnClickListener getSearchFieldOnClickListener() {
		return new SearchFieldClickListener(this);
	}
	
	private View.OnClickListener getShareButtonListener() {
		return new ShareSendClickListener(this);
	}
	
	private AdapterView.OnItemClickListener getOnItemClickListener() {
		return new ContactSelectListener(this);
	}
	
	private TextWatcher getTextWatcher() {
		return new ShareSearchTextWatcher(this);
	}
	
	private ContactListAdapter getNewShareDialogListAdapter(Context context) {
		return new ContactListAdapter(this, mContext);
	}
	
	/**
	 * Above API level DONUT (4), it calls setScrollbarFadingEnabled(false) by reflection so the
	 * list's scrollbar stays visible. Any lookup or invoke failure is rethrown as
	 * IllegalStateException, which aborts the constructor. At DONUT or below it only logs.
	 */
	private void attemptToStopScrollbarFading() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			Method setScrollbarFadingEnabled = null;
			// A signature of one boolean parameter, used to find the method by name.
			Class<?> paramTypes[] = new Class[1];
			paramTypes[0] = boolean.class;
			
			try {
				setScrollbarFadingEnabled = mContactsListView.getClass().getMethod(
						"setScrollbarFadingEnabled", paramTypes);
				setScrollbarFadingEnabled.invoke(mContactsListView, false);
				
			} catch (Throwable t) {
				throw new IllegalStateException(t);
			}
		}
		else {
			Log.d(LOG_TAG, "Not fading scroll bars, api level too low.");
		}
	}
	
	private static final String LOG_TAG = "ASHQ_REBATE::ShareDialog";
	/**
	 * The height in pixels that ContactSearchResultsRunnable gives the list when there are more
	 * than three matches; with fewer, the list wraps its content.
	 */
	static final int sContactsListViewMaxHeight = 200;
}
