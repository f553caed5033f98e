/*
 * Colours the first case-insensitive occurrence of a keyword inside the view's text. Every setText
 * call stores the plain string in text and shows a span-built copy instead, so changing the
 * keyword or its colour re-applies the stored string to redraw. Keyword and colour are read from
 * styled attributes in the XML constructor; both fall back to no keyword and the current text
 * colour.
 */
package com.sd.quantum.ble.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import com.sd.quantum.ble.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignKeyWordTextView extends AppCompatTextView {
    public int keywordColor;
    public String keyword;

    public String text;
    public SignKeyWordTextView(Context context) {
        super(context);
        // Without attributes the keyword stays null, so the text shows unhighlighted until
        // setSignText supplies one.
        keywordColor = getTextColors().getDefaultColor();
    }

    public SignKeyWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        // The super constructor already sent any XML text through the overridden setText while
        // keyword was still null; re-applying the stored text here adds the highlight.
        setText(this.text);
    }

    public final void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SignKeyWordTextView);
        // Indices 0 and 1 follow the attribute order of the SignKeyWordTextView styleable.
        keyword = typedArray.getString(0);
        keywordColor = typedArray.getColor(1, getTextColors().getDefaultColor());
        typedArray.recycle();
    }

    public final SpannableStringBuilder buildHighlightedText() {
        if (TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder("");
        }
        if (TextUtils.isEmpty(keyword)) {
            return new SpannableStringBuilder(text);
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(keywordColor);
        // The keyword is quoted, so characters like "." or "(" match literally.
        Pattern pattern = Pattern.compile(Pattern.quote(keyword.toLowerCase(Locale.CHINESE)));
        // Both strings are lowercased in the same locale, so case is ignored: text "Hello World"
        // with keyword "WOR" matches at 6..9 and those three characters of the original text are
        // coloured.
        Matcher matcher = pattern.matcher(text.toLowerCase(Locale.CHINESE));
        // find is called once, so only the first occurrence is coloured.
        if (matcher.find()) {
            // The span covers exactly the matched chars.
            spannable.setSpan(colorSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public void setSignText(String text) {
        // The argument becomes the keyword, not the shown text; re-setting the stored text
        // rebuilds the spans with it.
        this.keyword = text;
        setText(this.text);
    }

    public void setSignTextColor(@ColorInt int color) {
        this.keywordColor = color;
        setText(this.text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null becomes "", which buildHighlightedText turns into an empty builder.
        this.text = (text == null) ? "" : text.toString();
        super.setText(buildHighlightedText(), type);
    }
}
