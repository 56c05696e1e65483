/*
 * Robolectric tests for TextViewWatcher on an EditText. The first constructor argument caps digits
 * after the point, and the second caps total length, with a negative value applying no length cap.
 */
package com.wellebex.business.utils.textwatcher;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewWatcherTest {

    @Test
    public void digitsAfterThePointAndCharactersPastTheLengthAreDropped() {
        EditText price = new EditText(RuntimeEnvironment.getApplication());
        price.addTextChangedListener(new TextViewWatcher(2, 8));

        price.setText("3150.256");
        // Three decimals are cut to two, so 3150.256 becomes 3150.25. Nine characters are cut to
        // eight, so 123456789 becomes 12345678.
        assertEquals("3150.25", price.getText().toString());
        price.setText("123456789");
        assertEquals("12345678", price.getText().toString());
    }

    @Test
    public void aNegativeLimitIsNoLimit() {
        EditText price = new EditText(RuntimeEnvironment.getApplication());
        price.addTextChangedListener(new TextViewWatcher(10, -1));

        price.setText("31502563.123456789012");
        // Twelve decimals are cut to ten. The 19-character result shows that -1 applied no length
        // cap.
        assertEquals("31502563.1234567890", price.getText().toString());
    }
}
