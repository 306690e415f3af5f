/*
 * Inflates its own layout, then lets the screen add a home button and action buttons at run time.
 * Each button stores its Action as its tag and uses this bar as its click listener, so onClick
 * only reads the tag back and calls performAction. Action buttons are appended in call order, so a
 * button's child index in the actions row follows the order of the addAction calls.
 */
package com.app.adhanalarm.actionbar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.adhanalarm.R;

/**
 * The app's own action bar, placed in each layout: a title, a home button and a row of action
 * buttons. Each button performs the action kept in its tag.
 */
public class ActionBar extends RelativeLayout implements View.OnClickListener {

    private LayoutInflater inflater;
    private LinearLayout actions;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        // Attaches the layout's views to this bar so the findViewById calls below can find them;
        // this must come before those calls.
        inflater.inflate(R.layout.actionbar, this);
        actions = (LinearLayout) findViewById(R.id.actionbar_actions);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
        ((TextView) findViewById(R.id.actionbar_title)).setText(a.getString(R.styleable.ActionBar_title));
        // The TypedArray is recycled once the title is read and must not be used after this.
        a.recycle();
    }

    public void setHomeAction(Action action) {
        ImageButton home = (ImageButton) findViewById(R.id.actionbar_home_btn);
        home.setImageResource(action.getDrawable());
        home.setTag(action);
        home.setOnClickListener(this);
        // Calling this again reuses the same button and replaces its image and action.
        findViewById(R.id.actionbar_home).setVisibility(View.VISIBLE);
    }

    public void addAction(Action action) {
        // Inflating against the actions row gives the button that row's layout params; not
        // attaching makes the call return the button itself, which is added below.
        ImageButton button = (ImageButton) inflater.inflate(R.layout.actionbar_item, actions, false);
        button.setImageResource(action.getDrawable());
        button.setTag(action);
        button.setOnClickListener(this);
        actions.addView(button);
    }

    /**
     * Every view given this listener had its tag set to an Action first, so the cast holds.
     */
    @Override
    public void onClick(View view) {
        ((Action) view.getTag()).performAction(view);
    }

    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    public static abstract class AbstractAction implements Action {

        private final int drawable;

        public AbstractAction(int drawable) {
            this.drawable = drawable;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }
    }

    /**
     * Starts its intent, or tells the user that no activity answers it.
     */
    public static class IntentAction extends AbstractAction {

        private final Context context;
        private final Intent intent;

        public IntentAction(Context context, Intent intent, int drawable) {
            super(drawable);
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void performAction(View view) {
            try {
                // When no activity handles the intent this throws, and a short toast is shown
                // instead of the app stopping.
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.actionbar_activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
