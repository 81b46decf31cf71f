package com.renvibex.dz.brainwaver;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Key listener for unsigned decimal numbers that caps the digits after the point at 2, unless
 * setDigits changes the limit.
 */
public class TwoDecimalFilter extends DigitsKeyListener {
    private int digits = 2;
    public TwoDecimalFilter() {
        // No sign is accepted; a decimal point is.
        super(false, true);
    }

    public void setDigits (int digits){
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        // When the parent filter rewrote the text, the checks below run on its result.
        if(out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;

        // Deletions pass through unchanged.
        if (len == 0) {
            return source;
        }
        int destLength = dest.length();
        // a decimal point already before the insertion: limit the digits after it
        for (int i = 0; i < dstart; i++) {
            if(dest.charAt(i) == '.'){
                // This counts every character after the existing point plus the insertion, less
                // the selection it replaces. With "12.3" and "4" typed at the end, 4-3+1 = 2
                // passes; one more digit makes 3 and returns "", which rejects it.
                return destLength-(i+1)+len-(dend-dstart) <= digits?
                        new SpannableStringBuilder ( source, start, end):"";
            }
        }

        // a decimal point in the inserted text: limit the digits that would follow it
        for (int i=start; i<end; ++i)
            if (source.charAt(i) == '.')
            {
                // Pasting ".567" at the end of "1" gives 1-1+3 = 3 digits after the point, which
                // is over 2, so it is rejected.
                if(destLength-dend+(end-(i+1)) > digits)
                    return "";
                else
                    break;
            }
        return new SpannableStringBuilder ( source, start, end);
    }
}
