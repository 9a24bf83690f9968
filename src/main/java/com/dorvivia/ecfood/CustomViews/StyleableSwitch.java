/*
 * A two-state switch: a background container and a StyleableSwitchDraLayout are stacked in one
 * RelativeLayout, with a row of two equal-width labels laid over them. The drag layout reports
 * sections back through SectionChanged, which sets the background drawable and label colors and,
 * outside a finger press, moves selectedSection and notifies the onSwitchPositionChanged listener.
 * A short tap on the drag layout toggles it, setChecked drives it from code, and the drag layout's
 * current section is saved and restored across instance state.
 */
package com.dorvivia.ecfood.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivia.ecfood.R;

public class StyleableSwitch extends RelativeLayout implements StyleableSwitchDraLayout.onSectionChanged {

    public StyleableSwitch(Context context) {
        super(context);
        init(context, null);
    }

    public StyleableSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public StyleableSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private RelativeLayout backContainer;
    private StyleableSwitchDraLayout dragLayout;
    private onSwitchPositionChanged onSwitchPositionChangedListener;


    private TextView tv_left, tv_right;
    private String sOnText, sOffText;

    /**
     * Default to Color.BLUE when attributes exist, but stay 0 when the view is built without
     * attributes.
     */
    private int onColor, offColor;

    /**
     * Section 1 counts as checked, section 0 as not.
     */
    public boolean getChecked() {
        return this.selectedSection == 1;
    }

    public TextView getOnTextView(){
        return tv_left;
    }

    public TextView getOffTextView(){
        return tv_right;
    }

    public RelativeLayout getBackContainer(){
        return backContainer;
    }

    public void setChecked(final boolean checked){

        // The slide is posted to run later on the UI thread, while the state, background and label
        // colors change at once.
        this.dragLayout.post(new Runnable() {
            @Override public void run() {
                dragLayout.slideTo(checked ? 1 : 0);
            }
        });

        this.selectedSection = checked ? 1 : 0;
        if(!checked)
            backContainer.setBackground(getResources().getDrawable(R.drawable.switch_back_off));
        else
            backContainer.setBackground(getResources().getDrawable(R.drawable.switch_back_on));
        tv_left.setTextColor(checked ? offColor : onColor);
        tv_right.setTextColor(checked ? onColor : offColor);
    }

    public void setOnSwitchPositionChangedListener(onSwitchPositionChanged onSwitchPositionChangedListener) {
        this.onSwitchPositionChangedListener = onSwitchPositionChangedListener;
    }

    /**
     * generateContent must run before anything touching dragLayout or backContainer, since both
     * are created there; the label row is added after it so it draws above the drag layout.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attribute indices: 0 background, 1 on text, 2 off text, 3 off color, 4 on color, 5
            // selector background.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StyleableSwitch);
            sOnText = a.getString(1);
            sOffText = a.getString(2);
            background = a.getDrawable(0);
            selectorBackground = a.getDrawable(5);
            onColor = a.getColor(4, Color.BLUE);
            offColor = a.getColor(3, Color.BLUE);

            a.recycle();
        }

        generateContent(context);


        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setWeightSum(1f);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        tv_left = new TextView(context);
        tv_left.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramstv = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        tv_left.setLayoutParams(paramstv);

        tv_right = new TextView(context);
        tv_right.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramstvd = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        tv_right.setLayoutParams(paramstvd);

        ll.addView(tv_left);
        ll.addView(tv_right);

        // touchListener is already set here because field initializers run before the constructor
        // body calls init.
        dragLayout.setOnTouchListener(touchListener);
        addView(ll);


        setDefaults();
    }

    /**
     * Carries the drag layout's section across instance state; the int is written after the
     * superclass state and read back in the same order.
     */
    static class SavedState extends BaseSavedState {
        int stateToSave;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.stateToSave = in .readInt();
        }

        @Override public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.stateToSave);
        }
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Saves the drag layout's section rather than selectedSection.
        ss.stateToSave = this.dragLayout.getCurrentSection();
        return ss;
    }


    @Override protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Posted so the slide runs on the UI thread after restoration; it sets selectedSection and
        // label colors but not the background, and does not call the listener.
        dragLayout.post(new Runnable() {
            @Override public void run() {
                dragLayout.slideTo(ss.stateToSave);
                selectedSection = ss.stateToSave;

                tv_left.setTextColor(ss.stateToSave == 0 ? onColor : offColor);
                tv_right.setTextColor(ss.stateToSave == 1 ? onColor : offColor);
            }
        });
    }

    /**
     * False between a press and its release on the drag layout, so sections reported while a
     * finger is down update visuals without moving selectedSection or calling the listener.
     */
    boolean shouldCallListener = true;

    /**
     * Labels fall back to "On" and "Off"; the drag view is grey unless a selector background is
     * given, and backContainer keeps its own background unless one is.
     */
    private void setDefaults() {
        dragLayout.getDragView().setBackgroundColor(Color.GRAY);


        if (sOnText != null) {
            tv_left.setText(sOnText);
        } else {
            tv_left.setText("On");
        }

        if (sOffText != null) {
            tv_right.setText(sOffText);
        } else {
            tv_right.setText("Off");
        }

        if (background != null) {
            backContainer.setBackgroundDrawable(background);
        }

        if (selectorBackground != null) {
            dragLayout.getDragView().setBackground(selectorBackground);
        } else {
            dragLayout.getDragView().setBackgroundColor(Color.GRAY);
        }


        tv_left.setTextColor(onColor);
        tv_right.setTextColor(offColor);


    }

    private void handleClick(View v, float startX, float endX) {
        boolean isInLeft = ((startX + endX) / 2) < (getWidth() / 2);

        if (isInLeft)
        {
            if (dragLayout.getCurrentSection() != 0)
                dragLayout.scrollToPosition(0);
        }
        else if (dragLayout.getCurrentSection() != 1)
            dragLayout.scrollToPosition(1);
    }


    /**
     * Set by setChecked, restore and SectionChanged; getChecked is true only for 1.
     */
    int selectedSection = 0;

    /**
     * Attached to the drag layout; returning false lets the event continue to the drag layout's
     * own handling, so a drag still works while taps are detected here.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private float startX;
        private float startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getAction is compared unmasked, so only the primary pointer's down and up match.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:

                    shouldCallListener = false;
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    shouldCallListener = true;
                    float endX = event.getX();
                    float endY = event.getY();
                    // A tap that moves no more than THRESHOLD on either axis toggles the switch.
                    if (isAClick(startX, endX, startY, endY))
                        togglePosition();
                    break;
            }
            return false;
        }
    };

    /**
     * Does nothing while the helper is dragging; otherwise asks the drag layout to go to the other
     * section, 0 becoming 1 and anything else becoming 0.
     */
    public void togglePosition(){
        if (!dragLayout.getmDragHelper().isDragging())
        {
            dragLayout.scrollToPosition(dragLayout.getCurrentSection() == 0 ? 1 : 0);
        }
    }

    private View.OnTouchListener touchSwitchListener = new View.OnTouchListener() {
        private float startX;
        private float startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:

                    float endX = event.getX();
                    float endY = event.getY();
                    if (isAClick(startX, endX, startY, endY))
                    {
                        handleClick(v, startX, endX);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * In raw touch coordinates, which are pixels, so the tap tolerance does not scale with
     * density.
     */
    private float THRESHOLD = 10;

    /**
     * Inclusive: a press at (5, 5) released at (15, 12) moves 10 and 7, still a click; released at
     * (16, 5) it moves 11 and is not.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > THRESHOLD || differenceY > THRESHOLD)
        {
            return false;
        }
        return true;
    }


    /**
     * Assigned in field order before init runs, so the drawables init reads from attributes are
     * not reset afterwards.
     */
    private Drawable background = null;
    private Drawable selectorBackground = null;

    @Override
    public void SectionChanged(final int seccionNumber) {

        // selectedSection moves, and the listener if set is called, only when a section reported
        // outside a press differs from it.
        if (shouldCallListener)
        {
            if (selectedSection != seccionNumber)
            {
                // A section of 1 is passed as checked, any other value as unchecked.
                if (onSwitchPositionChangedListener != null)
                    this.onSwitchPositionChangedListener.onChanged(seccionNumber == 1);
                // Updated after the listener call, so getChecked inside the listener still returns
                // the previous state.
                selectedSection = seccionNumber;
            }
        }

        // The background and the label colors follow every reported section, even when the
        // listener is suppressed.
        if(seccionNumber == 0)
            backContainer.setBackground(getResources().getDrawable(R.drawable.switch_back_off));
        else
            backContainer.setBackground(getResources().getDrawable(R.drawable.switch_back_on));
        // Section 0 colors the left label with onColor, section 1 the right one; any other section
        // gives both offColor and the on background.
        tv_left.setTextColor(seccionNumber == 0 ? onColor : offColor);
        tv_right.setTextColor(seccionNumber == 1 ? onColor : offColor);
    }


    /**
     * backContainer is added before the drag layout, so the drag layout draws over it; the whole
     * stack goes in as this view's first child.
     */
    void generateContent(Context context){

        RelativeLayout bigContent = new RelativeLayout(context);
        bigContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        backContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams backContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backContainer.setLayoutParams(backContainerParams);
        bigContent.addView(backContainer);

        dragLayout = new StyleableSwitchDraLayout(context);
        // Routes the drag layout's section reports to SectionChanged.
        dragLayout.sectionChangedListener = this;
        dragLayout.setDragCapture(true);
        bigContent.addView(dragLayout);

        this.addView(bigContent);
    }

    /**
     * Receives true when section 1 is reported outside a press and differs from the current state.
     */
    public interface onSwitchPositionChanged {
        void onChanged(boolean isChecked);
    }
}
