/*
 * Stand-in for the library ru.egslava:MaskedEditText (br.com.sapereaude.maskedEditText), which no
 * reachable registry serves. It lays typed characters into a mask as the user types: in the mask
 * '#' is a slot for one typed letter or digit, any other character is a literal shown as is.
 * getText() holds the masked text, getRawText() only the typed characters. While a hint is set,
 * the unfilled slots show the hint's characters in the hint colour (as the library's keep_hint),
 * so the text of an incomplete number still contains them. The mask comes from setMask(String)
 * or from the XML attribute app:mask.
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ru.dalnedor.otf.R;

public class MaskedEditText extends AppCompatEditText {

    private static final char SLOT = '#';

    private String mask;
    /** Positions of the mask's slots in the masked text */
    private int[] slots = new int[0];
    private final StringBuilder raw = new StringBuilder();
    private boolean selfChange;
    private int rawCursor;

    public MaskedEditText(Context context) {
        super(context);
        init(null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        addTextChangedListener(new MaskWatcher());
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
            String xmlMask = a.getString(R.styleable.MaskedEditText_mask);
            a.recycle();
            if (xmlMask != null) setMask(xmlMask);
        }
    }

    public void setMask(String mask) {
        String current = getText() == null ? "" : getText().toString();
        String typed = this.mask == null ? lettersAndDigits(current) : raw.toString();
        this.mask = mask;
        int count = 0;
        for (int i = 0; i < mask.length(); i++) if (mask.charAt(i) == SLOT) count++;
        slots = new int[count];
        for (int i = 0, s = 0; i < mask.length(); i++) if (mask.charAt(i) == SLOT) slots[s++] = i;
        raw.setLength(0);
        raw.append(typed.length() > slots.length ? typed.substring(0, slots.length) : typed);
        rawCursor = raw.length();
        applyMask(getText());
    }

    public String getMask() {
        return mask;
    }

    /** Only the typed characters, without the mask's literals */
    public String getRawText() {
        return mask == null ? (getText() == null ? "" : getText().toString()) : raw.toString();
    }

    private static String lettersAndDigits(CharSequence s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetterOrDigit(s.charAt(i))) sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    /** Number of slots in the masked text before position pos */
    private int slotsBefore(int pos) {
        int n = 0;
        while (n < slots.length && slots[n] < pos) n++;
        return n;
    }

    /** Typed characters of an inserted text: the slot characters if it is laid out as the mask */
    private String extractTyped(CharSequence inserted, boolean atStart) {
        if (atStart && inserted.length() > 1 && inserted.length() <= mask.length()) {
            boolean laidOut = true;
            for (int i = 0; i < inserted.length() && laidOut; i++) {
                laidOut = mask.charAt(i) == SLOT || mask.charAt(i) == inserted.charAt(i);
            }
            if (laidOut) {
                StringBuilder sb = new StringBuilder();
                for (int slot : slots) {
                    if (slot >= inserted.length()) break;
                    char c = inserted.charAt(slot);
                    if (!Character.isLetterOrDigit(c)) break;
                    sb.append(c);
                }
                return sb.toString();
            }
        }
        return lettersAndDigits(inserted);
    }

    private void applyMask(Editable editable) {
        if (editable == null || mask == null) return;
        CharSequence hint = getHint();
        boolean withHint = hint != null && hint.length() > 0;
        SpannableStringBuilder text = new SpannableStringBuilder();
        int end = raw.length() < slots.length ? slots[raw.length()] : mask.length();
        for (int i = 0, s = 0; i < mask.length(); i++) {
            if (mask.charAt(i) != SLOT) {
                if (!withHint && i >= end) break;
                text.append(mask.charAt(i));
            } else if (s < raw.length()) {
                text.append(raw.charAt(s++));
            } else if (withHint) {
                text.append(s < hint.length() ? hint.charAt(s) : ' ');
                text.setSpan(new ForegroundColorSpan(getCurrentHintTextColor()),
                        i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s++;
            } else {
                break;
            }
        }
        selfChange = true;
        // Past the editable's filters, as the library's setText: inputType phone's key listener drops the mask's "–"
        InputFilter[] filters = editable.getFilters();
        editable.setFilters(new InputFilter[0]);
        editable.replace(0, editable.length(), text);
        editable.setFilters(filters);
        int cursor = rawCursor < slots.length ? slots[rawCursor] : mask.length();
        setSelection(Math.min(cursor, editable.length()));
        selfChange = false;
    }

    private class MaskWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (selfChange || mask == null) return;
            int rawStart = Math.min(slotsBefore(start), raw.length());
            int rawEnd = Math.min(slotsBefore(start + before), raw.length());
            if (before > 0 && count == 0 && rawStart == rawEnd && rawStart > 0) {
                // Only a literal was erased: erase the typed character before it
                rawStart--;
            }
            raw.delete(rawStart, rawEnd);
            String typed = extractTyped(s.subSequence(start, start + count), start == 0);
            int room = slots.length - raw.length();
            if (typed.length() > room) typed = typed.substring(0, room);
            raw.insert(rawStart, typed);
            rawCursor = rawStart + typed.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (selfChange || mask == null) return;
            applyMask(s);
        }
    }
}
