/*
 * Builds a horizontal row of single-digit EditText boxes for entering a numeric code, and reports
 * the joined digits once the last box is filled. The constructor reads XML attributes before
 * initViews creates one box per letterCount, so the sizes and colors are settled before any box
 * exists. A TextWatcher on each box moves focus forward on entry and back on deletion, and the
 * last box triggers dispatchCompleteCode. Borders are swapped between normal, active, error and
 * success GradientDrawables, and errorState stops focus changes from restyling boxes until an edit
 * or setErrorState(false) clears it.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sd.quantum.ble.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScreenUtils;
import unnamed.ScreenUtils;

public class CodeInputView extends LinearLayout {

    /**
     * Sizes start as dp defaults. readAttributes turns itemWidth, itemHeight and itemSpacing into
     * pixels, while textSize stays in sp, and strokeWidth and cornerRadius are used as pixels
     * without conversion.
     */
    public int letterCount = 4;
    public int itemWidth = 60;
    public int itemHeight = 60;
    public int itemSpacing = 12;
    public float textSize = 22;
    public int textColor = Color.BLACK;
    public int normalStrokeColor = Color.LTGRAY;
    public int activeStrokeColor = Color.LTGRAY;
    public int errorStrokeColor = Color.RED;
    public int successStrokeColor = Color.BLUE;
    public float strokeWidth = 1;
    public float cornerRadius = 20;
    public boolean passwordMode = false;
    /**
     * While true, focus moves leave the error outline in place; any text change resets it.
     */
    public boolean errorState = false;

    public List<EditText> editTexts = new ArrayList<>();
    public OnCodeCompleteListener listener;

    public interface OnCodeCompleteListener {
        void onCodeComplete(String code);
    }

    private GradientDrawable getNormalShapeDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(Math.round(strokeWidth), normalStrokeColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    private GradientDrawable getActiveShapeDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(Math.round(strokeWidth), activeStrokeColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    private GradientDrawable getErrorShapeDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(Math.round(strokeWidth), errorStrokeColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    private GradientDrawable getSuccessShapeDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(Math.round(strokeWidth), successStrokeColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    private StateListDrawable getSelectorDrawable() {
        StateListDrawable selectorDrawable = new StateListDrawable();
        selectorDrawable.addState(new int[]{android.R.attr.state_focused}, getActiveShapeDrawable());
        selectorDrawable.addState(new int[]{}, getNormalShapeDrawable());
        return selectorDrawable;
    }

    public CodeInputView(Context context) {
        this(context, null);
    }

    public CodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initViews();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation, e.g. 10dp at density 2.75 is
     * 27.5 and becomes 28.
     */
    public final int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public final void readAttributes(AttributeSet attrs) {
        // Attributes are read by styleable index position, so each index must match the order of
        // the CodeInputView styleable entries; each default is the field's current value.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CodeInputView);
        letterCount = ta.getInt(7, letterCount);
        itemWidth = ta.getDimensionPixelSize(11, (int) dpToPx(itemWidth));
        itemHeight = ta.getDimensionPixelSize(5, (int) dpToPx(itemHeight));
        itemSpacing = ta.getDimensionPixelSize(8, (int) dpToPx(itemSpacing));
        // The dimension arrives in pixels, so the sp default is scaled up for the lookup and the
        // result is divided back by scaledDensity, because EditText.setTextSize(float) expects sp.
        textSize = ta.getDimension(10, textSize * getResources().getDisplayMetrics().scaledDensity) / getResources().getDisplayMetrics().scaledDensity;
        textColor = ta.getColor(9, textColor);
        normalStrokeColor = ta.getColor(0, normalStrokeColor);
        activeStrokeColor = ta.getColor(2, activeStrokeColor);
        errorStrokeColor = ta.getColor(1, errorStrokeColor);
        strokeWidth = ta.getDimension(3, strokeWidth);
        cornerRadius = ta.getDimension(4, cornerRadius);
        passwordMode = ta.getBoolean(6, passwordMode);
        ta.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (parentWidth > 0 && letterCount > 0) {
            // Recomputes itemWidth from the width the parent offers, e.g. 300px with 12px spacing
            // and 4 boxes gives (300 - 36) / 4 = 66.
            this.itemWidth = (parentWidth - (itemSpacing * (letterCount - 1))) / letterCount;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Split the screen width minus a 90dp margin evenly across all boxes
        itemWidth = (ScreenUtils.getScreenWidth(getContext()) - dpToPx(90) - itemSpacing * (letterCount - 1)) / letterCount;
        // With a 1080px screen at density 3 and 36px spacing, the width above is (1080 - 270 -
        // 108) / 4 = 175px per box; each pass builds one box and adds it to editTexts in
        // left-to-right order.
        for (int i = 0; i < letterCount; i++) {
            final EditText editText = new EditText(getContext());
            // The box height is itemHeight minus ScreenUtils.dpToPx(getContext(), 8); only boxes
            // after the first get a left margin, so spacing falls between boxes only.
            LayoutParams params = new LayoutParams(itemWidth, itemHeight - ScreenUtils.dpToPx(getContext(), 8));
            if (i > 0) {
                params.leftMargin = itemSpacing;
            }
            editText.setLayoutParams(params);
            editText.setBackground(getNormalShapeDrawable());
            editText.setGravity(Gravity.CENTER);
            editText.setCursorVisible(true);
            editText.setTextColor(textColor);
            editText.setTextSize(textSize);
            editText.setMaxLines(1);
            // The length filter caps each box at one character, which lets the TextWatcher treat a
            // one-character result as a finished entry.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            int inputType = InputType.TYPE_CLASS_NUMBER;
            editText.setInputType(inputType);
            if (passwordMode) {
                // Password mode ORs the numeric password variation into the number class, so
                // digits are masked and input stays numeric.
                editText.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | inputType);
            }
            final int position = i;
            editText.addTextChangedListener(new TextWatcher() {
                private String previousText;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // The text before the edit is kept so afterTextChanged can tell an entry
                    // (empty to one character) from a deletion (non-empty to empty).
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (errorState) {
                        setErrorState(false);
                    }
                    String currentText = s.toString();
                    // Only the empty-to-one transition advances focus; replacing an existing digit
                    // leaves previousText non-empty, so focus stays put. On the last box
                    // dispatchCompleteCode runs instead, and it still checks every box.
                    if (currentText.length() == 1 && previousText.isEmpty()) {
                        if (position < letterCount - 1) {
                            editTexts.get(position + 1).requestFocus();
                        } else {
                            dispatchCompleteCode();
                        }
                    } else if (currentText.isEmpty() && !previousText.isEmpty()) {
                        if (position > 0) {
                            editTexts.get(position - 1).requestFocus();
                        }
                    }
                }
            });
            editText.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(editText, v, hasFocus));
            editTexts.add(editText);
            addView(editText);
        }
        if (!editTexts.isEmpty()) {
            editTexts.get(0).requestFocus();
        }
    }

    private void onFocusChanged(EditText editText, View v, boolean hasFocus) {
        // Returning early while errorState is set keeps focus changes from replacing the red
        // outline.
        if (errorState) {
            return;
        }
        editText.setBackground(hasFocus ? getActiveShapeDrawable() : getNormalShapeDrawable());
    }

    /**
     * Concatenates the boxes in order, e.g. 1, 2, 3, 4 gives 1234, and returns without calling the
     * listener if any box is empty; with no listener set, nothing is reported.
     */
    public final void dispatchCompleteCode() {
        StringBuilder completeCode = new StringBuilder();
        for (EditText editText : editTexts) {
            if (editText.getText().length() == 0) {
                return;
            }
            completeCode.append(editText.getText().toString());
        }
        if (listener != null) {
            listener.onCodeComplete(completeCode.toString());
        }
    }

    public void setOnCodeCompleteListener(OnCodeCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * State 2 gives every box the success stroke, 3 the error stroke, and any other value restores
     * focus-based borders; errorState is left unchanged, so later focus changes still restyle the
     * boxes.
     */
    public void setState(int state) {
        if (state == 2) {
            for (EditText editText : editTexts) {
                editText.setBackground(getSuccessShapeDrawable());
            }
        } else if (state == 3) {
            for (EditText editText : editTexts) {
                editText.setBackground(getErrorShapeDrawable());
            }
        } else {
            for (EditText editText : editTexts) {
                editText.setBackground(editText.isFocused() ? getActiveShapeDrawable() : getNormalShapeDrawable());
            }
        }
    }

    /**
     * The flag is set before restyling so the focus listener sees the new value; when clearing,
     * each box gets the active or normal border according to its current focus.
     */
    public void setErrorState(boolean isError) {
        this.errorState = isError;
        for (EditText editText : editTexts) {
            if (isError) {
                editText.setBackground(getErrorShapeDrawable());
            } else {
                editText.setBackground(editText.isFocused() ? getActiveShapeDrawable() : getNormalShapeDrawable());
            }
        }
    }

    /**
     * Emptying each box fires its TextWatcher as a deletion, which pulls focus back box by box, so
     * focus is put on the first box explicitly at the end.
     */
    public void clearCode() {
        setErrorState(false);
        for (EditText editText : editTexts) {
            editText.setText("");
        }
        editTexts.get(0).requestFocus();
    }
}
