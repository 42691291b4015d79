package com.jalleria.android.deals.api;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One instance per email address or phone number of a contact, so one person can yield several
 * models.
 */
public class ContactModel {
    private static String LOG_TAG = "VDLY_REBATE::ContactModel";
    private String name;
    private String data;
    private String dataType;
    protected String autoSearchKey;
    private String shareType;

    protected ContactModel(String name, String shareType, String dataType, String data) {
        this.name = name;
        this.data = data;
        this.dataType = dataType;
        this.shareType = shareType;
        this.autoSearchKey = name + " " + data;
    }

    /**
     * @return the data
     */
    protected String getData() {
        return data;
    }

    /**
     * @return the dataType
     */
    protected String getDataType() {
        return dataType;
    }

    /**
     * ContactView lets code holding a row view get back to its model. The state-list background
     * set last replaces the black background colour.
     */
    protected View getView(Context context) {

        ContactView view = new ContactView(context);
        view.setPadding(5, 5, 5, 5);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.BLACK);

        TextView nameTextView = new TextView(context);
        TextView dataTypeTextView = new TextView(context);
        nameTextView.setTextColor(Color.WHITE);
        dataTypeTextView.setTextColor(Color.GRAY);

        // Transparent, so the row's state-list background shows through the text views.
        nameTextView.setBackgroundColor(Color.TRANSPARENT);
        dataTypeTextView.setBackgroundColor(Color.TRANSPARENT);

        view.addView(nameTextView);
        view.addView(dataTypeTextView);

        nameTextView.setText(name);
        nameTextView.setTextSize(16);
        dataTypeTextView.setText(subHeading());
        dataTypeTextView.setTextSize(10);

        view.setBackgroundDrawable(getStateListDrawable());

        return view;
    }

    protected String getShareType() {
        return shareType;
    }

    /**
     * A StateListDrawable uses the first state that matches, so the pressed state must stay ahead
     * of the enabled ones.
     */
    private static Drawable getStateListDrawable() {
        StateListDrawable stateList = new StateListDrawable();

        stateList.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.GREEN));
        stateList.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(
                Resources.getSystem().getColor(android.R.color.background_dark)));
        stateList.addState(new int[] { android.R.attr.state_window_focused, android.R.attr.state_enabled },
                new ColorDrawable(
                        Resources.getSystem().getColor(android.R.color.background_dark)));

        return stateList;
    }

    /**
     * @return the autoSearchKey
     */
    protected String getKey() {
        return autoSearchKey;
    }

    /**
     * @return the name
     */
    protected String getName() {
        return name;
    }

    protected String subHeading() {
        return String.format("%s - %s", dataType, data);
    }

    /**
     * Returns the search key, so anything that shows or filters by toString sees "name data".
     */
    @Override
    public String toString() {
        return this.getKey();
    }

    /**
     * Row view that knows the contact it shows.
     */
    public class ContactView extends LinearLayout {

        /**
         * @param context
         */
        public ContactView(Context context) {
            super(context);
        }

        /**
         * @return the model
         */
        public ContactModel getModel() {
            return ContactModel.this;
        }
    }

}
