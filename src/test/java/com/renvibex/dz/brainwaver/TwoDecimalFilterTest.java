/*
 * Checks under Robolectric that TwoDecimalFilter, as an EditText's only filter, keeps at most two
 * digits after a single point and drops signs and letters, whether the text is set, appended,
 * replaced or deleted.
 */
package com.renvibex.dz.brainwaver;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwoDecimalFilterTest {

    private static EditText field(TwoDecimalFilter filter) {
        EditText field = new EditText(Phone.context());
        field.setFilters(new InputFilter[] {filter});
        return field;
    }

    @Test
    public void digitsAfterThePointAreCappedAtTwo() {
        EditText field = field(new TwoDecimalFilter());
        field.setText("12.3");
        field.append("4");
        assertEquals("12.34", field.getText().toString());
        field.append("5");
        assertEquals("12.34", field.getText().toString());
        // Range 4 to 5 is the '4' of 12.34, so swapping it for '5' still leaves two decimals and
        // the edit is kept.
        field.getText().replace(4, 5, "5");
        assertEquals("12.35", field.getText().toString());

        field.setText("1");
        field.append(".567");
        // Appending .567 would give three decimals, so the whole insertion is dropped rather than
        // cut down to .56.
        assertEquals("1", field.getText().toString());
        field.append(".56");
        assertEquals("1.56", field.getText().toString());
    }

    @Test
    public void signsLettersAndASecondPointAreRejected() {
        EditText field = field(new TwoDecimalFilter());
        field.setText("-5");
        assertEquals("5", field.getText().toString());
        field.append("a");
        field.append(".");
        field.append(".");
        assertEquals("5.", field.getText().toString());
        // Deleting the leading 5 leaves a bare point, which the filter still accepts.
        field.getText().delete(0, 1);
        assertEquals(".", field.getText().toString());
    }
}
